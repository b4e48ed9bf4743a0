/*
 * Shows either the signed-in user's profile card or a sign-in prompt, along with a nine-cell menu
 * grid, and sends taps to other screens. setUserInfo reads the user from mApplication and redraws
 * the card. It runs on every resume and whenever the user-info update broadcast reaches the
 * receiver that initData registers on the activity. A pull on the header starts UserInforService
 * after half a second. Several taps check mApplication.getUserInfo() first and send a missing user
 * to the login flow instead.
 */
package com.galnera.zeroshop.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.ChargeMoneyActivity;
import com.galnera.zeroshop.activity.LoginActivity;
import com.galnera.zeroshop.activity.MyCommissionActivity;
import com.galnera.zeroshop.activity.MyCountActivity;
import com.galnera.zeroshop.activity.MyInformationActivity;
import com.galnera.zeroshop.activity.RegistInputPhoneActivity;
import com.galnera.zeroshop.activity.SettingActivity;
import com.galnera.zeroshop.activity.SingInActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.adapter.WDMenuGridviewAdapter;
import com.galnera.zeroshop.base.BaseFragment;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.model.WDGridviewEntity;
import com.galnera.zeroshop.services.UserInforService;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.widget.GridviewForScrollView;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WDFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshView.OnHeaderRefreshListener {

    @ViewInject(id = R.id.layout_wd_bg,click = true)
    private FrameLayout mLayoutLogin;//有用户的时候
    @ViewInject(id = R.id.layout_no_login)
    private LinearLayout mLayoutNoLogin;//无用户的时候
    //user信息
    @ViewInject(id = R.id.tv_name)
    private TextView mTvName;
    @ViewInject(id = R.id.tv_id)
    private TextView mTvId;
    @ViewInject(id = R.id.tv_level,click = true)
    private TextView mTvLevel;
    @ViewInject(id = R.id.tv_balance)
    private TextView mTvMoney;
    @ViewInject(id = R.id.tv_singnature)
    private TextView mTvSingnature;
    @ViewInject(id = R.id.iv_vip_status)
    private ImageView mIvIsVip;
    @ViewInject(id = R.id.tv_yj)
    private TextView mCommission;

    @ViewInject(id = R.id.wd_gridview,itemClick = true)
    private GridviewForScrollView mGridview;
    private WDMenuGridviewAdapter mAdapter;

    @ViewInject(id = R.id.pullTorefreshView)
    private PullToRefreshView mRreshview;

    @ViewInject(id = R.id.login,click = true)
    private Button mBtnlogin;

    @ViewInject(id = R.id.regist,click = true)
    private Button mBtnRegist;

    @ViewInject(click = true,id = R.id.layout_chargemoney)
    private LinearLayout mLayoutChargeMoney;
    @ViewInject(click = true,id = R.id.layout_qiandao)
    private LinearLayout mLayoutSingin;

    @ViewInject(click = true,id = R.id.layout_user)
    private LinearLayout mLayoutUser;
    @ViewInject(click = true,id = R.id.layot_my_acount)
    private LinearLayout mLayoutMoney;
    @ViewInject(click = true,id = R.id.iv_my_information)
    private ImageView mIvHeader;

    @ViewInject(click = true,id = R.id.layout_yj)
    private LinearLayout mLayoutYJ;

    @ViewInject(click = true,id = R.id.iv_setting)
    private ImageView mIvSetting;
    @ViewInject(click = true,id = R.id.iv_setting_no_login)
    private ImageView mIvNoLoginSetting;


    private UserInfoEntity mUserInfo;
    private List<WDGridviewEntity> mList;

    private UpdateUserInfo receiver;



    /**
     * Inflates fragment_wd without attaching it to container, leaving the attaching to the
     * fragment host.
     */
    @Override
    public View init(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wd,container,false);
    }

    /**
     * Sets up refresh, the grid and the broadcast receiver. It runs before any tap or refresh can
     * reach this fragment, because those callbacks use the objects built here.
     */
    @Override
    public void initData() {
        mRreshview.setOnHeaderRefreshListener(this);
        // Only a header pull triggers a refresh here, so onHeaderRefresh is the sole refresh
        // callback this class implements.
        mRreshview.setHeadRefresh(true);
        mRreshview.setFooterRefresh(false);
        mList = new ArrayList<WDGridviewEntity>();
        // The adapter gets nine default-constructed entries, so grid positions run from 0 to 8,
        // which covers the 6 and 7 that onItemClick checks.
        for (int i = 0; i < 9; i++) {
            mList.add(new WDGridviewEntity());
        }
        mAdapter = new WDMenuGridviewAdapter(mList, mActivity);
        mGridview.setAdapter(mAdapter);

        receiver = new UpdateUserInfo();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.update.userinfo");
        // The receiver is registered on the host activity, so it keeps getting broadcasts until
        // onDestroy unregisters it from that same activity.
        mActivity.registerReceiver(receiver,filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData. Unregistering a receiver the activity never
        // registered throws IllegalArgumentException.
        mActivity.unregisterReceiver(receiver);
    }

    /**
     * Login, register and both settings icons open directly. Charge and sign-in go to the login
     * flow when no user is stored. Account, profile and commission open without a check.
     */
    @Override
    public void onClick(View v) {
        if(v == mBtnlogin){
            startActivity(new Intent(mActivity, LoginActivity.class));
        }else if(v == mBtnRegist){
            startActivity(new Intent(mActivity, RegistInputPhoneActivity.class));

        }else if(v == mIvSetting || v == mIvNoLoginSetting){
            startActivity(new Intent(mActivity,SettingActivity.class));
        }else if(v == mLayoutChargeMoney){
            // The user is read fresh from mApplication instead of mUserInfo, so a login or logout
            // since the last redraw is already reflected.
            if(mApplication.getUserInfo() == null){
                IntentUtils.Login(mActivity);
            }else {
                startActivity(new Intent(mActivity, ChargeMoneyActivity.class));
            }
        }
        else if(v == mLayoutSingin){
            if(mApplication.getUserInfo() == null){
                IntentUtils.Login(mActivity);
            }else {
                startActivity(new Intent(mActivity, SingInActivity.class));
            }
        }else if(v == mLayoutMoney){
            startActivity(new Intent(mActivity,MyCountActivity.class));
        }else if(v == mIvHeader || v == mLayoutUser){
            startActivity(new Intent(mActivity,MyInformationActivity.class));
        }else if(v == mLayoutYJ){
            startActivity(new Intent(mActivity,MyCommissionActivity.class));
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 7 opens the web page with no login check, and position 6 opens CLASS[6] with no
        // login check. Every other position needs a stored user.
        if(position == 7) {
            Intent intentWeb = new Intent(mActivity, WebViewOnlineActivity.class);
            intentWeb.putExtra("loadUrl", "http://shop.example/app/normal.html");
            mActivity.startActivity(intentWeb);
        }else if(position==6){
            // This goes through the activity's startActivityForResult with request code 5, so the
            // result comes back to the activity's onActivityResult and not to this fragment.
            mActivity.startActivityForResult(new Intent(mActivity,WDGridviewEntity.CLASS[position]),5);
        }else {
            if(mApplication.getUserInfo() == null){
                IntentUtils.Login(mActivity);
            }else{
                mActivity.startActivityForResult(new Intent(mActivity,WDGridviewEntity.CLASS[position]),5);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        setUserInfo();
    }

    /**
     * Picks a layout from the stored user: null shows the no-login panel, and anything else fills
     * the profile card. It is public and called from onResume and from the receiver, so every
     * later change goes through here.
     */
    public void setUserInfo(){
        mUserInfo = mApplication.getUserInfo();
        if(mUserInfo == null){
            mLayoutLogin.setVisibility(View.GONE);
            mLayoutNoLogin.setVisibility(View.VISIBLE);
        }else {
            mLayoutLogin.setVisibility(View.VISIBLE);
            mLayoutNoLogin.setVisibility(View.GONE);
            mTvName.setText(mUserInfo.nickName);
            // Appending "" turns each value into a String, so setText shows it as text. An int
            // passed on its own would pick the resource-id overload instead.
            mTvId.setText(mUserInfo.id + "");
            mTvMoney.setText(mUserInfo.balance + "");
            // The level number is both printed and used as an index. For example, level 2 gives
            // "LV.2" followed by LEVEL[2].
            mTvLevel.setText("LV." + mUserInfo.level + UserInfoEntity.LEVEL[mUserInfo.level]);
            // An empty signature clears the text view, so an earlier user's text does not stay.
            if (StringUtil.isEmpty(mUserInfo.signature)) {
                mTvSingnature.setText("");
            }else {
                mTvSingnature.setText(mUserInfo.signature);
            }
            mCommission.setText(mUserInfo.commission + "");
            // Loads the head picture into the header image, using the default head icon from the
            // given options.
            mImageLoader.displayImage(mUserInfo.headPic, mIvHeader, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));
            // Any vip value above zero shows the VIP mark, and zero or below shows the normal-user
            // mark.
            if (mUserInfo.vip > 0) {
                mIvIsVip.setImageResource(R.mipmap.icon_vip_user_mark);
            } else {
                mIvIsVip.setImageResource(R.mipmap.icon_normal_user_mark);
            }



            if (mUserInfo != null) {
                // Sets the push alias to the user id as text, with tags passed as null. The
                // callback ignores the response code, so the outcome is not checked.
                JPushInterface.setAliasAndTags(mApplication, mUserInfo.id + "", null, new TagAliasCallback() {
                    @Override
                    public void gotResult(int responseCode, String alias, Set<String> tags) {

                    }
                });
            }
        }
    }

    /**
     * Redraws the card each time the update broadcast arrives, by calling setUserInfo on the
     * fragment that owns it.
     */
    class UpdateUserInfo extends BroadcastReceiver{


        @Override
        public void onReceive(Context context, Intent intent) {
            LUtils.i("receiver");
            setUserInfo();
        }
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After a 500 ms delay it starts UserInforService and ends the header animation at once,
        // so the spinner does not wait for the service to finish. The card changes only when
        // setUserInfo runs again.
        MessageUtils.alertMessageCENTER("正在为您刷新");
        mRreshview.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.startService(new Intent(mActivity,UserInforService.class));
                mRreshview.onHeaderRefreshComplete();
            }
        },500);
    }
}
