/*
 * Keeps two app preferences, the selected navigation item number and a first-root flag, behind one
 * shared instance that reads and writes them through SharedEdit.
 */
package com.hd.sdao_food;

import android.content.Context;

import file.SharedEdit;

public class Setting {
    public static final String NAV_TAG="navTag";
    public static final String FIRST_ROOT="firstRoot";
    private Context mContext;
    private SharedEdit mSharedEdit;
    private static Setting mSetting;
    private Setting(Context context){
        mContext=context;
        mSharedEdit=new SharedEdit(context);
    }
    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized Setting create(Context context){
        if(mSetting==null)
            mSetting=new Setting(context);

        return mSetting;
    }
    public int getNavTag(){
        return (Integer)mSharedEdit.getValue(NAV_TAG, 1, SharedEdit.ValueType.INT);
    }
    public void setNavTag(Object tag){
        // Input that does not parse as an int, such as null (which becomes the text "null") or
        // "abc", is stored as 1, the same default getNavTag passes.
        int t=1;
        try{
            t=Integer.parseInt(""+tag);
        }
        catch(Exception e){
        }
        mSharedEdit.setValue(NAV_TAG,t);
    }
    public boolean isFirstRoot(){
        return (Boolean)mSharedEdit.getValue(FIRST_ROOT,false,SharedEdit.ValueType.BOOL);
    }
    public void setFirstRoot(){
        mSharedEdit.setValue(FIRST_ROOT, true);
    }
}
