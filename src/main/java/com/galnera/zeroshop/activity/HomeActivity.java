/*
 * Hosts five fragments in a ViewPager and keeps the pager and the bottom RadioGroup in step: a
 * page change checks its button, and a button check moves the pager. At startup it fetches an
 * online config from "/common/olconfig", stores each value through SettingUtils, and may show an
 * update dialog whose buttons close the activity when the update is mandatory. Every resume hands
 * off to IntentUtils.GoNewUserIntroduceActivity. The back key needs two presses within two seconds
 * to finish.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request.Method;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.HomeMenuPagerAdapter;
import com.galnera.zeroshop.base.BaseFragmentActivity;
import com.galnera.zeroshop.dialog.ASKDialogHolder;
import com.galnera.zeroshop.fragment.FXFragment;
import com.galnera.zeroshop.fragment.LQGFragment;
import com.galnera.zeroshop.fragment.SDFragment;
import com.galnera.zeroshop.fragment.WDFragment;
import com.galnera.zeroshop.fragment.ZXJXFragment2;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.SettingUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Request code checked in onActivityResult; a result code of 1 for it sends the pager back to
     * the first page.
     */
    public final int WD_FRAGMENT_REQUEST = 5;
    @ViewInject(id = R.id.content_viewpager)
    private ViewPager mContentViewpager;
    @ViewInject(id = R.id.rg_homemenu)
    private RadioGroup mRgHomeMenu;
    @ViewInject(id = R.id.rb_homemenu_lqg, click = true)
    private RadioButton mRbHomeMenuLQG;
    @ViewInject(id = R.id.rb_homemenu_zxjx, click = true)
    private RadioButton mRbHomeMenuZXJX;
    @ViewInject(id = R.id.rb_homemenu_sd, click = true)
    private RadioButton mRbHomeMenuSD;
    @ViewInject(id = R.id.rb_homemenu_fx, click = true)
    private RadioButton mRbHomeMenuFX;
    @ViewInject(id = R.id.rb_homemenu_wd, click = true)
    private RadioButton mRbHomeMenuWD;
    /**
     * List order fixes each fragment's page index 0 to 4, which onPageSelected and
     * onCheckedChanged both hard-code.
     */
    private List<Fragment> mFragments;
    private HomeMenuPagerAdapter mHomeMenuPagerAdapter;
    private LQGFragment mLQGFragment;
    private ZXJXFragment2 mZXJXFragment;
    private SDFragment mSDFragment;
    private FXFragment mFXFragment;
    private WDFragment mWDFragment;

    /**
     * Set by the config response; while true, either dialog button finishes the activity after
     * dismissing the dialog.
     */
    private boolean isMustUpdate = false;
    private ASKDialogHolder mDialog;
    /**
     * Taken from "updateurl" in the config response; it stays null unless update is 1 or 2, which
     * are also the only cases that show the dialog.
     */
    private String updateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void initData() {
        isShowShopCart = true;
        mFragments = new ArrayList<Fragment>();
        mLQGFragment = new LQGFragment();
        // Add order must match the indices used in onPageSelected and onCheckedChanged; reordering
        // these lines desyncs buttons and pages.
        mFragments.add(mLQGFragment);
        mZXJXFragment = new ZXJXFragment2();
        mFragments.add(mZXJXFragment);
        mSDFragment = new SDFragment();
        mFragments.add(mSDFragment);
        mFXFragment = new FXFragment();
        mFragments.add(mFXFragment);
        mWDFragment = new WDFragment();
        mFragments.add(mWDFragment);
        mHomeMenuPagerAdapter = new HomeMenuPagerAdapter(getSupportFragmentManager(), mFragments);
        mContentViewpager.setOnPageChangeListener(this);
        // With five pages, a limit of 5 covers the four non-visible neighbours, so no fragment is
        // torn down when switching tabs.
        mContentViewpager.setOffscreenPageLimit(5);
        mContentViewpager.setAdapter(mHomeMenuPagerAdapter);
        mContentViewpager.setCurrentItem(0);
        mRgHomeMenu.setOnCheckedChangeListener(this);
        // 初始化Diloag
        mDialog = new ASKDialogHolder(mActivity);
        mDialog.mTvTitle.setText("升级提示");
        // Both dialog buttons report to this activity's onClick, which tells them apart by view
        // identity.
        mDialog.mBtnSure.setOnClickListener(this);
        mDialog.mBtnCancel.setOnClickListener(this);
        // Must run after mDialog is built, because the response handler writes to the dialog and
        // shows it.
        getOnlieInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String type = intent.getStringExtra("type");
        // An intent carrying type "shopping" returns to the first page; any other or missing type
        // leaves the current page unchanged.
        if ("shopping".equals(type)) {
            mContentViewpager.setCurrentItem(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the two dialog buttons are handled here; any other view falls through with no
        // action, and tab switching is driven by onCheckedChanged.
        if (v == mDialog.mBtnCancel) {
            mDialog.mDialog.dismiss();
            if (isMustUpdate) {
                mActivity.finish();
            }
        } else if (v == mDialog.mBtnSure) {
            mDialog.mDialog.dismiss();
            // A failure to parse the URL or start the viewer is only printed; the dialog is
            // already dismissed either way.
            try {
                Uri uri = Uri.parse(updateUrl);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // For a mandatory update the activity closes whether or not the viewer opened.
            if (isMustUpdate) {
                mActivity.finish();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        LUtils.i("选择位置:", position + "");
        // Checking the matching button fires onCheckedChanged, which asks the pager for the page
        // it already shows.
        switch (position) {
            case 0:
                LUtils.i("零钱购");
                mRbHomeMenuLQG.setChecked(true);
                break;
            case 1:
                LUtils.i("最新揭晓");
                mRbHomeMenuZXJX.setChecked(true);
                break;
            case 2:
                LUtils.i("晒单");
                mRbHomeMenuSD.setChecked(true);
                break;
            case 3:
                mRbHomeMenuFX.setChecked(true);
                break;
            case 4:
                LUtils.i("我的");
                mRbHomeMenuWD.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Inverse of onPageSelected: each button id maps to the same index its page has in
        // mFragments.
        switch (checkedId) {
            case R.id.rb_homemenu_lqg:
                mContentViewpager.setCurrentItem(0);
                break;
            case R.id.rb_homemenu_zxjx:
                mContentViewpager.setCurrentItem(1);
                break;
            case R.id.rb_homemenu_sd:
                mContentViewpager.setCurrentItem(2);
                break;
            case R.id.rb_homemenu_fx:
                mContentViewpager.setCurrentItem(3);
                break;
            case R.id.rb_homemenu_wd:
                mContentViewpager.setCurrentItem(4);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request with the shared parameters from ParamUtils; the result arrives in the
     * onResponse override below.
     */
    public void getOnlieInfo() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        new JsonObjectRequest(mActivity, Method.GET, "/common/olconfig", params) {

            @Override
            public void onResponse(JSONObject json) {
                super.onResponse(json);
                try {
                    LUtils.i("在线参数数据", json.toString());
                    LUtils.i(json.toString());
                    // Only code 200 is treated as success; any other code shows the server's
                    // "detail" text.
                    if (200 == json.optInt("code")) {
                        LUtils.i(json.toString());
                        JSONObject jsonData = json.optJSONObject("data");
                        // A missing "data" object leaves every stored setting unchanged and shows
                        // no dialog.
                        if (jsonData != null) {
                            // optString and optInt yield an empty string or 0 for absent keys, so
                            // a key missing from the response overwrites its stored value with
                            // that default.
                            SettingUtils.setPulltorefrsh(mActivity, jsonData.optString("sxbj")); // 是否开启下拉刷新
                            SettingUtils.setQQ(mActivity, jsonData.optString("qqqun"));         // 绑定QQ的群号
                            SettingUtils.savePayDescribe(mActivity, jsonData.optString("paynotice")); // 支付说明
                            SettingUtils.setQQKEY(mActivity, jsonData.optString("qqsecret"));    // 绑定QQ的群号的后缀key
                            SettingUtils.setExpress(mActivity, jsonData.optString("kuaidi"));    // 物流单号查询地址的规则
                            SettingUtils.setLottery(mActivity, jsonData.optString("LotteryUrl")); // 验证获奖结果链接
                            SettingUtils.saveThirdOpen(mActivity, jsonData.optInt("isThreeOpen"));
                            SettingUtils.saveHDCOICON(mActivity, jsonData.optString("comicon"));
                            SettingUtils.saveHDURL(mActivity, jsonData.optString("comurl"));
                            SettingUtils.saveHDTITLE(mActivity, jsonData.optString("comtitle"));
                            // update 1 is mandatory and update 2 optional, with each "@" in the
                            // message turned into a line break; for example, "a@b" shows as two
                            // lines. Any other value, including 0 when the key is absent, shows
                            // nothing.
                            if (jsonData.optInt("update") == 1) {
                                isMustUpdate = true;
                                mDialog.mTvMessage.setText(jsonData.optString("message"));
                                updateUrl = jsonData.optString("updateurl");
                                mDialog.mDialog.show();
                            } else if (jsonData.optInt("update") == 2) {
                                isMustUpdate = false;
                                mDialog.mTvMessage.setText(jsonData.optString("message").replaceAll("@", "\n"));
                                updateUrl = jsonData.optString("updateurl");
                                mDialog.mDialog.show();
                            }
                        }
                    } else {
                        MessageUtils.alertMessageCENTER(json.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation.
        IntentUtils.GoNewUserIntroduceActivity(mActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and a result code of exactly 1 must match; other results keep the
        // current page.
        if (requestCode == WD_FRAGMENT_REQUEST && resultCode == 1) {
            mContentViewpager.setCurrentItem(0);
        }
    }

    @Override
    public void internetCanUse(boolean isConn, NetworkInfo info) {
        super.internetCanUse(isConn, info);
        // mFXFragment is null until initData runs, so a status report arriving earlier is skipped
        // rather than throwing.
        if (mFXFragment != null) {
            mFXFragment.setInternetStatus(isConn);
        }
    }

    /**
     * Time of the last back press that showed the hint; it starts at 0, so the first press always
     * shows the hint.
     */
    private long mExitTime;
    private final long EXIT_TIME = 2000;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // With a hint at t=10000 ms, a press at 11500 (gap 1500) finishes, while one at 12500
            // (gap 2500) shows the hint again and resets the timestamp.
            if ((System.currentTimeMillis() - mExitTime) > EXIT_TIME) {
                MessageUtils.alertMessageCENTER("再按一次退出程序");
                mExitTime = System.currentTimeMillis();

            } else {
                finish();
            }
            // Consuming the event stops the default back handling from finishing the activity on
            // the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
