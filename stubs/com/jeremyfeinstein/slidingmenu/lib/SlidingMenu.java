// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, not served by any registry):
// a small working replacement. The content lies on top of a left menu and a right (secondary) menu;
// showing a menu makes it visible and moves the content aside by the menu's width. No dragging and
// no animation: a tap on the moved content closes the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final View mShadow;
	private final View mSecondaryShadow;
	private final FrameLayout mContent;

	private int mMode = LEFT;
	/** Menu width in pixels, or -1 when the width comes from the offset. */
	private int mBehindWidth = -1;
	/** Space the content keeps on screen while a menu shows, in pixels (used when no width is set). */
	private int mBehindOffset = 0;
	/** The menu frame that shows, or null when only the content shows. */
	private FrameLayout mShowing = null;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mShadow = new View(context);
		mMenu.addView(mShadow, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		mMenu.setVisibility(View.GONE);
		addView(mMenu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));

		mSecondaryMenu = new FrameLayout(context);
		mSecondaryShadow = new View(context);
		mSecondaryMenu.addView(mSecondaryShadow,
				new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		mSecondaryMenu.setVisibility(View.GONE);
		addView(mSecondaryMenu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));

		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The activity's content view (SlidingFragmentActivity routes setContentView here). */
	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view);
	}

	/** The left menu's view (SlidingFragmentActivity.setBehindContentView). */
	public void setMenu(View view) {
		setMenuView(mMenu, view);
	}

	public void setSecondaryMenu(int layoutResId) {
		setMenuView(mSecondaryMenu, LayoutInflater.from(getContext()).inflate(layoutResId, mSecondaryMenu, false));
	}

	private void setMenuView(FrameLayout frame, View view) {
		// keep the shadow (the last child) above the menu's view
		while (frame.getChildCount() > 1) {
			frame.removeViewAt(0);
		}
		frame.addView(view, 0);
	}

	/** LEFT, RIGHT or LEFT_RIGHT; the secondary (right) menu shows only with LEFT_RIGHT. */
	public void setMode(int mode) {
		mMode = mode;
	}

	/** Without dragging, the touch mode changes nothing. */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		int width = getResources().getDimensionPixelSize(resId);
		mShadow.getLayoutParams().width = width;
		mSecondaryShadow.getLayoutParams().width = width;
		mShadow.requestLayout();
		mSecondaryShadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		mBehindWidth = -1;
		requestLayout();
	}

	public void setBehindWidthRes(int resId) {
		mBehindWidth = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** A menu shows fully or not at all, so there is nothing to fade. */
	public void setFadeDegree(float degree) {
	}

	/**
	 * Shows at once, unlike the library, whose showMenu() slides the menu in with an animation.
	 */
	public void showMenu() {
		show(mMenu);
	}

	public void showSecondaryMenu() {
		if (mMode == LEFT_RIGHT) {
			show(mSecondaryMenu);
		}
	}

	/**
	 * Closes at once; the library animates this too.
	 */
	public void showContent() {
		show(null);
	}

	/**
	 * True only for the left menu; the library's isMenuShowing also answers true while the
	 * secondary menu shows.
	 */
	public boolean isMenuShowing() {
		return mShowing == mMenu;
	}

	private void show(FrameLayout menu) {
		mShowing = menu;
		mMenu.setVisibility(menu == mMenu ? View.VISIBLE : View.GONE);
		mSecondaryMenu.setVisibility(menu == mSecondaryMenu ? View.VISIBLE : View.GONE);
		placeContent();
	}

	private int menuWidth(int totalWidth) {
		int width = mBehindWidth >= 0 ? mBehindWidth : totalWidth - mBehindOffset;
		return Math.max(0, Math.min(width, totalWidth));
	}

	private void placeContent() {
		int width = menuWidth(getWidth());
		if (mShowing == mMenu) {
			mContent.setTranslationX(width);
		} else if (mShowing == mSecondaryMenu) {
			mContent.setTranslationX(-width);
		} else {
			mContent.setTranslationX(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = menuWidth(MeasureSpec.getSize(widthMeasureSpec));
		mMenu.getLayoutParams().width = width;
		mSecondaryMenu.getLayoutParams().width = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeContent();
	}

	private boolean isOnContent(MotionEvent ev) {
		float x = ev.getX() - mContent.getTranslationX();
		return x >= mContent.getLeft() && x < mContent.getRight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mShowing != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnContent(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mShowing != null) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOnContent(ev)) {
				show(null);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
