package com.hd.sdao_food.menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd.sdao_food.MainActivity;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;
import com.hd.sdao_food.search.SearchActivity;
import com.hd.sdao_food.setting.SettingActivity;
import com.hd.sdao_food.user.User;
import com.hd.sdao_food.user.UserActivity;
import com.hd.sdao_food.user.login.LoginActivity;
import com.hd.sdao_food.view.ViewActivity;

import java.util.Map;

public class MenuAppFragment extends Fragment implements View.OnClickListener {
    private View mView;
    private LinearLayout mUserLayout=null;
    private LinearLayout mSearchLayout=null;
    private LinearLayout mCopyRightLayout=null;
    private LinearLayout mSettingLayout=null;
    TextView mNameText=null;
    TextView mDescText=null;
    ImageView mHeadImage=null;
    private final int HANDLER_HEADER=1;
    /**
     * The Handler binds to the looper of the thread that creates the fragment, so its messages run
     * there and can touch views.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        public synchronized boolean handleMessage(Message msg) {
            switch(msg.what){
                case HANDLER_HEADER:
                    // Reads the Bitmap stored under the key "header", the same key passed to
                    // loadHeader in updateUI; with a different key this yields null and
                    // setImageBitmap clears the image.
                    Bitmap b= (Bitmap) msg.getData().get("header");
                    mHeadImage.setImageBitmap(b);
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run, which does nothing
            // for a plain Handler.
            return false;
        }
    });
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so the lookups and listeners below rebind to
        // the same views each time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.menu_app, container,
                false);
        }
        mSearchLayout = (LinearLayout) mView.findViewById(R.id.menu_app_search);
        mSearchLayout.setOnClickListener(this);
        mUserLayout = (LinearLayout) mView.findViewById(R.id.menu_app_user);
        mUserLayout.setOnClickListener(this);
        mCopyRightLayout = (LinearLayout) mView.findViewById(R.id.menu_app_copyright);
        mCopyRightLayout.setOnClickListener(this);
        mSettingLayout = (LinearLayout) mView.findViewById(R.id.menu_app_setting);
        mSettingLayout.setOnClickListener(this);
        mNameText = (TextView) mUserLayout.findViewById(R.id.menu_app_user_name);
        mDescText = (TextView) mUserLayout.findViewById(R.id.menu_app_user_desc);
        mHeadImage = (ImageView) mUserLayout.findViewById(R.id.menu_app_user_header);
        // Refreshes the name, description and avatar from the current login state each time the
        // view is created.
        updateUI();
        return mView;
    }

    public void updateUI(){
        // A null map from get means no user is logged in; the guest strings and default header are
        // shown then.
        User loginInfo = User.create(getActivity());
        Map<String,String> map= loginInfo.get();
        if(map==null){
            mNameText.setText(R.string.menu_app_user_login_name);
            mDescText.setText(R.string.menu_app_user_login_desc_un);
            mHeadImage.setImageResource(R.drawable.header);
        }
        else{
            String username= map.get("UserName");
            mNameText.setText(username);
            mDescText.setText(R.string.menu_app_user_login_desc_en);
            // The default header is set first, so the old avatar does not stay visible until the
            // header message arrives.
            mHeadImage.setImageResource(R.drawable.header);
            // HANDLER_HEADER becomes the message's what, matching the case in mHandler.
            loginInfo.loadHeader(mHandler,HANDLER_HEADER,"header");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menu_app_user:{
                // Login state is read again at click time, not taken from updateUI, so the choice
                // matches the current state.
                Map<String,String> map=User.create(getActivity()).get();
                if(map==null){
                    Intent i=new Intent();
                    i.setClass(getActivity(), LoginActivity.class);
                    // The request codes let MainActivity tell which screen returned; no extra
                    // options are passed.
                    Util.startActivityForResult(getActivity(), i, MainActivity.REQUEST_LOGIN, null);
                }
                else{
                    Intent i=new Intent();
                    i.setClass(getActivity(), UserActivity.class);
                    Util.startActivityForResult(getActivity(), i, MainActivity.REQUEST_USER, null);
                }
                break;
            }
            case R.id.menu_app_search:{
                Intent i=new Intent();
                i.setClass(getActivity(),SearchActivity.class);
                Util.startActivity(getActivity(), i);
                break;
            }
            case R.id.menu_app_setting:{
                Intent i=new Intent(getActivity(),SettingActivity.class);
                Util.startActivityForResult(getActivity(),i,MainActivity.REQUEST_SETTING,null);
                break;
            }
            case R.id.menu_app_copyright:{
                Intent i=new Intent();
                i.putExtra("url",Url.get(Url.menu_app_copyright));
                i.setClass(getActivity(),ViewActivity.class);
                Util.startActivity(getActivity(),i);
                break;
            }
        }
    }
}
