/*
 * Navigation side menu with up to 18 items whose views, icons and addresses are found by building
 * resource names from an item number, e.g. menu_nav_item3, menu_nav_item3_icon and nav_icon3_en.
 * enNav highlights one item, resets the previous one held in mNavEnTag, shows the content, saves
 * the number through Setting and asks MainActivity's main page to load it. The saved number is
 * reapplied when the view is first built. NavItem objects are built on demand and need mView to be
 * inflated.
 */
package com.hd.sdao_food.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd.Util.CPResourceUtil;
import com.hd.Util.Debug;
import com.hd.sdao_food.MainActivity;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Setting;
import com.hd.sdao_food.Url;

public class MenuNavFragment extends Fragment implements View.OnClickListener {
    private View mView;
    /**
     * Number of the highlighted item; 0 means none, since item numbers start at 1.
     */
    private int mNavEnTag=0;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is reused, so initView and the restore of the saved item run only on
        // the first onCreateView for this instance.
        if (mView == null) {
            initView(inflater,container);
        }
        return mView;
    }
    private void initView(LayoutInflater inflater,ViewGroup container){
        mView = inflater.inflate(R.layout.menu_nav, container, false);
        // Numbers 1 to 18 are tried; a number whose id is missing from the layout is skipped and
        // gets no click listener.
        for(int i=0;i<18;i++) {
            NavItem itemFor=new NavItem(i+1);
            if(itemFor.isHas()){
                LinearLayout layout=itemFor.getLayout();
                if(layout!=null){
                    layout.setOnClickListener(this);
                }
            }
        }
        // getNavTag passes 1 as its default, so a saved value of 0 or less skips the restore.
        int tag=Setting.create(getActivity()).getNavTag();
        if(tag>0) {
            enNav(tag);
        }
    }

    @Override
    public void onClick(View v) {
        // The view's tag must hold the item number as an Integer or numeric text; otherwise it
        // becomes 0, fails isHas, and enNav returns false after already resetting the previous
        // item, with mNavEnTag keeping the old number.
        enNav(v.getTag());
    }
    public boolean enNav(Object tag) {
        // The previous item is reset before the new one is checked, so clicking the current item
        // resets it and then highlights it again.
        if (mNavEnTag > 0) {
            NavItem item = new NavItem(mNavEnTag);
            if (item.isHas()) {
                item.unItem();
            }
        }
        Debug.log("tag:"+tag);
        NavItem item = new NavItem(tag);
        boolean result;
        if (item.isHas() && item.enItem()) {
            // tag parses here because isHas returned true, which needs a successfully parsed
            // positive number.
            mNavEnTag = Integer.parseInt(""+tag);
            ((MainActivity) getActivity()).getSlidingMenu().showContent();
            Setting.create(getActivity()).setNavTag(mNavEnTag);
            ((MainActivity) getActivity()).getMainPage().loadNav(tag);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns null when no item is highlighted, because NavItem(0) has no layout.
     */
    public String getEnUrl(){
        return new NavItem(mNavEnTag).getUrl();
    }


    public class NavItem{
        private int mNavTag=0;
        /**
         * An Integer, numeric String or any object whose text parses as an int is accepted; null
         * and other input give 0, which every lookup below treats as absent.
         */
        public NavItem(Object tag){
            try{
                mNavTag=Integer.parseInt(""+tag);
            }
            catch (Exception e){
                mNavTag=0;
            }

        }
        public boolean isHas(){
            boolean res=false;
            if(mNavTag>0){
                try{
                    // Exceptions from the lookup, such as when mView is still null, are caught and
                    // reported as absent.
                    int itemID=CPResourceUtil.getId(mView.getContext(),"menu_nav_item"+mNavTag);
                    if(itemID>0)
                        res=true;
                }
                catch (Exception e){

                }
            }
            return res;
        }

        public LinearLayout getLayout(){
            LinearLayout layout=null;
            if(mNavTag>0) {
                // Unlike isHas, nothing is caught here, so it relies on mView having been
                // inflated.
                int itemID = CPResourceUtil.getId(mView.getContext(), "menu_nav_item" + mNavTag);
                if (itemID > 0) {
                    layout = (LinearLayout) mView.findViewById(itemID);
                }
            }
            return layout;
        }

        public ImageView getIconView(){
            LinearLayout layout=getLayout();
            if(layout==null)
                return null;
            else{
                ImageView res=null;
                // Example: item 4 looks for an id named menu_nav_item4_icon inside that item's
                // layout, not the whole view.
                int imgViewID=CPResourceUtil.getId(mView.getContext(),"menu_nav_item"+mNavTag+"_icon");
                if(imgViewID>0){
                    res=(ImageView)layout.findViewById(imgViewID);
                }
                return res;
            }
        }

        public TextView getTextView(){
            LinearLayout layout=getLayout();
            if(layout==null){
                return null;
            }
            else{
                TextView res=null;
                int textViewID=CPResourceUtil.getId(mView.getContext(),"menu_nav_item"+mNavTag+"_text");
                if(textViewID>0){
                    res=(TextView)layout.findViewById(textViewID);
                }
                return res;
            }
        }

        public int getUnIconID(){
            // Drawable ids for the normal and highlighted icon, such as nav_icon4 and
            // nav_icon4_en; enItem and unItem treat a zero result as missing.
            return CPResourceUtil.getDrawableId(mView.getContext(),"nav_icon"+mNavTag);
        }

        public int getEnIconID(){
            return CPResourceUtil.getDrawableId(mView.getContext(), "nav_icon"+mNavTag+"_en");
        }

        public boolean enItem(){
            ImageView imgView=getIconView();
            TextView textView=getTextView();
            int resID=getEnIconID();
            boolean result;
            // Nothing changes unless the icon view, text view and drawable are all found, so an
            // item is never left with only one of icon or color changed.
            if(imgView==null||textView==null||resID==0){
                result = false;
            }
            else {
                imgView.setImageResource(resID);
                textView.setTextColor(mView.getResources().getColor(R.color.menu_nav_item_text_en));
                result=true;
            }
            return result;
        }
        public boolean unItem(){
            ImageView imgView=getIconView();
            TextView textView=getTextView();
            int resID=getUnIconID();

            boolean result;
            if(imgView==null||textView==null||resID==0){
                result = false;
            }
            else {
                imgView.setImageResource(resID);
                textView.setTextColor(mView.getResources().getColor(R.color.menu_nav_item_text));
                result=true;
            }
            return result;
        }
        public String getUrl(){
            // An address is returned only when the item's layout exists; the key matches the Url
            // field of the same name, e.g. menu_nav_item2 gives the list.aspx entry with class=1.
            LinearLayout layout=getLayout();
            if(layout==null)
                return null;
            else
                return Url.get("menu_nav_item"+mNavTag);
        }
    }

}
