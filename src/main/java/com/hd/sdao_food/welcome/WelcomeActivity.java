/*
 * Shows the first-run introduction as a swipeable pager with three fragments: two image pages and
 * a last page with the enter button. The adapter serves fixed fragment instances from a list built
 * in onCreate. finish is overridden so that every way of leaving records, through
 * Setting.setFirstRoot, that the introduction has been seen.
 */
package com.hd.sdao_food.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hd.sdao_food.R;
import com.hd.sdao_food.Setting;
import com.hd.sdao_food.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页：首次启动时翻看介绍图片，离开后不再显示。
 */
public class WelcomeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        final List<Fragment> pages = new ArrayList<Fragment>();
        pages.add(new Page(R.drawable.welcome1));
        pages.add(new Page(R.drawable.welcome2));
        pages.add(new LastPage());

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The same instances are returned every time; FragmentPagerAdapter calls getItem
                // only when its manager does not already hold the fragment for that position.
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
    }

    //立即体验
    public void onEnter(View v) {
        // "right" picks the forward animation, so the screen slides on to what comes next rather
        // than back.
        Util.finishActivity(this, "right");
    }

    /**
     * 不管是点击进入还是按返回离开，都记录欢迎页已看过，以后启动显示闪屏广告。
     */
    @Override
    public void finish() {
        // The default back key handling also ends in finish, so the flag is stored whether the
        // user taps enter or presses back.
        Setting.create(getApplicationContext()).setFirstRoot();
        super.finish();
    }

    /**
     * 最后一页，按钮 android:onClick="onEnter"。
     */
    public static class LastPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.welcome_page_last, container, false);
        }
    }
}
