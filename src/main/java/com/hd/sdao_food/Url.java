/*
 * Maps string keys to full server addresses for pages and service endpoints. Each key field holds
 * its own name as text, and init fills a static HashMap once with SERVER joined to a relative
 * path; get calls init lazily, so callers may skip it. SERVER is built from HOST when the class
 * loads, so reassigning HOST later leaves SERVER and every stored address unchanged.
 */
package com.hd.sdao_food;

import java.util.HashMap;

public class Url {
    /**
     * Stays null until the first init or get; after that it is never replaced, so entries keep the
     * SERVER value from that moment.
     */
    static HashMap<String,String> urls;
    public static String HOST="wap.foodportal.example";
    /**
     * Ends in a slash, so every entry below appends a relative path directly to this prefix.
     */
    public static String SERVER="https://"+Url.HOST+"/app/";
    public static String menu_nav_item1 = "menu_nav_item1";
    public static String menu_nav_item2 = "menu_nav_item2";
    public static String menu_nav_item3 = "menu_nav_item3";
    public static String menu_nav_item4 = "menu_nav_item4";
    public static String menu_nav_item5 = "menu_nav_item5";
    public static String menu_nav_item6 = "menu_nav_item6";
    public static String menu_nav_item7 = "menu_nav_item7";
    public static String menu_nav_item8 = "menu_nav_item8";
    public static String menu_nav_item9 = "menu_nav_item9";
    public static String menu_nav_item10 = "menu_nav_item10";
    public static String menu_nav_item11 = "menu_nav_item11";
    public static String menu_nav_item12 = "menu_nav_item12";
    public static String menu_nav_item13 = "menu_nav_item13";
    public static String menu_nav_item14 = "menu_nav_item14";
    public static String menu_nav_item15 = "menu_nav_item15";
    public static String menu_nav_item16 = "menu_nav_item16";
    public static String menu_nav_item17 = "menu_nav_item17";
    public static String menu_nav_item18 = "menu_nav_item18";
    public static String menu_app_search = "menu_app_search";
    public static String menu_app_copyright = "menu_app_copyright";
    public static String user_reg_verifcode = "user_reg_verifcode";
    public static String user_reg_info = "user_reg_info";
    public static String user_login = "user_login";
    public static String user_account_exist = "user_account_exist";
    public static String user_auth_reg = "user_auth_reg";
    public static String user_upload_header = "user_upload_header";
    public static String user_info = "user_info";
    public static String user_info_update = "user_info_update";
    public static String view_comment = "view_comment";
    public static String view_info = "view_info";
    public static String setting_about = "setting_about";
    public static String intro = "intro";
    public static String share_integral_add="share_integral_add";
    public static String share_integral_get="share_integral_get";
    public static String hasCollect="hasCollect";
    public static String	toCollect="toCollect";
    public static String collectList="collectList";
    public static String dv_update="dv_update";
    public static void init(){
        // The null check makes repeated calls harmless: the map is built only on the first call,
        // and later changes to SERVER do not rebuild it.
        if(urls==null){
            urls=new HashMap<String, String>();
            urls.put(menu_nav_item1,SERVER+"index.aspx");
            // The list entries differ only in the class query value, and that value does not
            // follow the item numbers, e.g. item2 maps to class=1 and item3 to class=4.
            urls.put(menu_nav_item2,SERVER+"list.aspx?class=1");
            urls.put(menu_nav_item3,SERVER+"list.aspx?class=4");
            urls.put(menu_nav_item4,SERVER+"list.aspx?class=3");
            urls.put(menu_nav_item5,SERVER+"list.aspx?class=13");
            urls.put(menu_nav_item6,SERVER+"list.aspx?class=18");
            urls.put(menu_nav_item7,SERVER+"list.aspx?class=20");
            urls.put(menu_nav_item8,SERVER+"list.aspx?class=6");
            urls.put(menu_nav_item9,SERVER+"list.aspx?class=5");
            urls.put(menu_nav_item10,SERVER+"list.aspx?class=19");
            urls.put(menu_nav_item11,SERVER+"list.aspx?class=14");
            urls.put(menu_nav_item12,SERVER+"list.aspx?class=21");
            urls.put(menu_nav_item13,SERVER+"list.aspx?class=9");
            urls.put(menu_nav_item14,SERVER+"list.aspx?class=10");
            urls.put(menu_nav_item15,SERVER+"list.aspx?class=12");
            urls.put(menu_nav_item16,SERVER+"list.aspx?class=22");
            urls.put(menu_nav_item17,SERVER+"list.aspx?class=17");
            urls.put(menu_nav_item18,SERVER+"list.aspx?class=8");
            // Ends with keyword= and an empty value, ready for the search text to be appended.
            urls.put(menu_app_search,SERVER+"search.aspx?keyword=");
            urls.put(menu_app_copyright,SERVER+"copyright.aspx");
            urls.put(user_reg_verifcode, SERVER+"user.ashx?op=sendMsg");
            urls.put(user_reg_info, SERVER+"user.ashx?op=reg");
            urls.put(user_login, SERVER+"user.ashx?op=login");
            urls.put(user_account_exist, SERVER+"user.ashx?op=exist");
            urls.put(user_auth_reg, SERVER+"user.ashx?op=regAuth");
            // Unlike the user.ashx entries, this one carries no op parameter.
            urls.put(view_comment, SERVER+"comment.ashx");
            // Ends with an open id= parameter that a caller completes with the item id.
            urls.put(view_info, SERVER+"view.aspx?id=");
            urls.put(user_upload_header, SERVER+"user.ashx?op=uploadHeader");
            urls.put(user_info, SERVER+"user.ashx?op=info");
            urls.put(user_info_update, SERVER+"user.ashx?op=updateInfo");
            urls.put(intro, SERVER+"intro.ashx");
            urls.put(setting_about, SERVER+"about.aspx");
            urls.put(share_integral_add, SERVER+"user.ashx?op=addShareIntegral");
            urls.put(share_integral_get, SERVER+"user.ashx?op=getShareIntegral");
            urls.put(toCollect, SERVER+"collect.ashx?op=to");
            urls.put(collectList, SERVER+"collectList.aspx");
            urls.put(hasCollect, SERVER+"collect.ashx?op=has");
            urls.put(dv_update, SERVER+"dvupdate.ashx");
        }
    }
    public static String get(String tag){
        // Lazy init lets get work even when init was never called.
        if(urls==null){
            init();
        }
        // Keys are matched by exact string equality; a tag with no entry returns null.
        // MenuNavFragment builds "menu_nav_item"+n, which matches the field values above.
        return urls.get(tag);

    }
}
