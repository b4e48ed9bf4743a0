/*
 * Runs the commission screen: it loads the signed-in user's earned and remaining commission plus a
 * per-day breakdown, shows a share link tagged with the user id, and walks the user through
 * withdrawing. initData builds the dialogs and the list, then getData fetches from the server and
 * fills allNum, remainNum and the adapter's list. onClick sorts taps by comparing the view with
 * the screen's fields and the dialogs' buttons. A withdrawal goes through the choice dialog to
 * either OutCommissionActivity or a confirm dialog whose confirm button calls getChangeMoney,
 * which refreshes through getData on success.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.webview.WebViewLocationActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.adapter.ThreeYJAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.ASKDialogHolder;
import com.galnera.zeroshop.dialog.DialogNormal;
import com.galnera.zeroshop.dialog.DialogOutMoney;
import com.galnera.zeroshop.dialog.YongJinNoticeDialogHolder;
import com.galnera.zeroshop.model.ThreeYJModel;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.CommonUtils;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.SettingUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要赚钱
 */
public class MyCommissionActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(id = R.id.mTvShareUrl)
    private TextView mTvShareUrl;
    @ViewInject(click = true, id = R.id.mIvHDIcon)
    private ImageView mIvHDIcon;
    @ViewInject(click = true, id = R.id.mTvHDName)
    private TextView mTvHDName;
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvLeft;
    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvRight;

    @ViewInject(id = R.id.mTvYJAll)
    private TextView mTvYJAll;
    @ViewInject(id = R.id.mTvYJRemain)
    private TextView mTvYJRemain;
    @ViewInject(click = true, id = R.id.mIvNotice)
    private ImageView mIvNotice;
    @ViewInject(click = true, id = R.id.mBtnFriends)
    private Button mBtnFriends;
    @ViewInject(click = true, id = R.id.mBtnOutMoney)
    private Button mBtnOutMoney;
    @ViewInject(click = true, id = R.id.mTVCopy)
    private TextView mTVCopy;
    @ViewInject(click = true, id = R.id.mLayoutHDJL)
    private LinearLayout mLayoutHDJL;
    @ViewInject(click = true, id = R.id.mLayoutFXJL)
    private LinearLayout mLayoutFXJL;
    @ViewInject(click = true, id = R.id.mTvAttend)
    private TextView mTvAttend;
    @ViewInject(click = true, id = R.id.mTVshareEXM)
    private TextView mTVshareEXM;
    @ViewInject(click = true, id = R.id.mTVShare)
    private TextView mTVShare;
    @ViewInject(id = R.id.listview)
    private ListView listview;

    /**
     * This is the adapter's backing list, and getData changes it in place before notifying the
     * adapter, so the field must not be pointed at a new list.
     */
    public List<ThreeYJModel> list;
    public ThreeYJAdapter adapter;
    private YongJinNoticeDialogHolder mDialog;
    private ASKDialogHolder mDialogHolder;
    private DialogOutMoney dialogOutMoney;
    private DialogNormal loginDialog;
    /**
     * Set only by getData. remainNum chooses the withdraw path in onClick and is 0 until data
     * arrives, so a confirm before then shows the low-balance text.
     */
    private float allNum;
    private float remainNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission);
    }

    @Override
    public void initData() {
        mTvCentre.setText("我要赚钱");
        mTvLeft.setText("返回");
        mTvRight.setText("");
        // Every dialog button gets this activity as its listener, so onClick must compare v with
        // these buttons as well as with the screen's own views.
        loginDialog = new DialogNormal(mActivity);
        loginDialog.mTVContent.setText("您还没有登录,马上去登录吧.");
        loginDialog.mTVLeft.setOnClickListener(this);
        loginDialog.mTVRight.setOnClickListener(this);
        dialogOutMoney = new DialogOutMoney(mActivity);
        dialogOutMoney.mTVSure.setOnClickListener(this);
        //提现提示
        mDialogHolder = new ASKDialogHolder(mActivity);
        mDialogHolder.mBtnCancel.setOnClickListener(this);
        mDialogHolder.mBtnSure.setOnClickListener(this);
        // Four blank rows fill the list until getData replaces them; when nobody is signed in no
        // request is made and the blanks stay.
        list = new ArrayList<ThreeYJModel>();
        for (int i = 0; i < 4; i++) {
            list.add(new ThreeYJModel());
        }
        adapter = new ThreeYJAdapter(list, mActivity);
        listview.setAdapter(adapter);
        if (mApplication.getUserInfo() != null)
            getData();
        mTvShareUrl.setText("http://shop.example/");
        // When signed in, the user's id is added as a uid query parameter; copy and share both
        // read this TextView, so they pass on the tagged link.
        if (mApplication.getUserInfo() != null) {
            mTvShareUrl.setText("http://shop.example/?uid=" + mApplication.getUserInfo().id);
        }
        // setTextIsSelectable exists only from API 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mTvShareUrl.setTextIsSelectable(true);
        }
        // The event title, icon and the URL opened by mTvAttend all come from values stored
        // through SettingUtils.
        mTvHDName.setText(SettingUtils.getHDTITLE(mActivity));
        mImageLoader.displayImage(SettingUtils.getHDICONL(mActivity), mIvHDIcon);
        mDialog = new YongJinNoticeDialogHolder(mActivity);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v == mTvLeft) {
            mActivity.finish();
        } else if (v == mBtnFriends) {//我的朋友
            // A null user means nobody is signed in; this check, the one on the withdraw button
            // and the one on mTVshareEXM show the login prompt instead of acting.
            if (mApplication.getUserInfo() == null)
                loginDialog.mDialog.show();
            else
                startActivity(new Intent(mActivity, FriendsActivity.class));
        } else if (v == mBtnOutMoney) {//提取佣金
            if (mApplication.getUserInfo() == null)
                loginDialog.mDialog.show();
            else
                dialogOutMoney.mDialog.show();
        } else if (v == dialogOutMoney.mTVSure) {
            // Dismissed first so only one dialog is on screen. The mCBZFB checkbox picks the
            // route: checked passes the float balance to OutCommissionActivity, unchecked uses the
            // in-app confirm flow below.
            dialogOutMoney.mDialog.dismiss();
            if (dialogOutMoney.mCBZFB.isChecked()) {
                intent = new Intent(mActivity, OutCommissionActivity.class);
                intent.putExtra(OutCommissionActivity.EXTRA_OUT_MONEY, remainNum);
                startActivity(intent);
            } else {
                // Below 1 the dialog only explains that the balance is too low. Its confirm button
                // then opens the invite page instead of withdrawing (see the mBtnSure check).
                if (remainNum < 1) {
                    mDialogHolder.mTvMessage.setText("您当前提取的佣金少于1零钱币，暂时无法提取，赶快去看看[如何快速获得奖励]吧！");
                } else {
                    // The cast truncates toward zero, so a balance of 3.7 is shown as 3.
                    mDialogHolder.mTvMessage.setText("您将提取" + (int) remainNum + "佣金到您的零钱购账户，是否确认？");
                }
                mDialogHolder.mDialog.show();
            }
        } else if (v == mDialogHolder.mBtnCancel) {
            mDialogHolder.mDialog.dismiss();
        } else if (v == mDialogHolder.mBtnSure) {//确定兑换
            mDialogHolder.mDialog.dismiss();
            // This must match the mTVSure check. The dialog text was chosen by that check, so the
            // action here has to agree with what the user was told.
            if (remainNum < 1) {
                intent = new Intent(mActivity, WebViewLocationActivity.class);
                intent.putExtra("loadUrl", "http://shop.example/app/yaoqing.html");
                startActivity(intent);
            } else {
                // remainNum is whatever the last getData stored; it is not fetched again before
                // the POST.
                getChangeMoney();
            }
        } else if (v == mLayoutHDJL) {//活动奖励
            intent = new Intent(mActivity, WebViewLocationActivity.class);
            intent.putExtra("loadUrl", "http://shop.example/app/yaoqing.html");
            startActivity(intent);
        } else if (v == mLayoutFXJL) {//分享奖励
            intent = new Intent(mActivity, WebViewLocationActivity.class);
            intent.putExtra("loadUrl", "http://shop.example/app/yongjin.html");
            startActivity(intent);
        } else if (v == mTVCopy) {
            // Copies the displayed text, so the uid is included only if the user was signed in
            // when initData ran.
            CommonUtils.copyString(mActivity, mTvShareUrl.getText().toString());
            MessageUtils.alertMessageCENTER("复制成功");
        } else if (v == mTvAttend) {
            startActivity(new Intent(mActivity, WebViewOnlineActivity.class).putExtra("loadUrl", SettingUtils.getHDURL(mActivity)));
        } else if (v == mTVShare) {
            intent = new Intent(mActivity, ShareActivity.class);
            intent.putExtra("shareUrl", mTvShareUrl.getText().toString());
            startActivity(intent);
        } else if (v == mTVshareEXM) {
            if (mApplication.getUserInfo() == null)
                loginDialog.mDialog.show();
            else
                startActivity(new Intent(mActivity, MyBarCodeActivity.class));
        } else if (v == mIvNotice) {
            mDialog.mDialog.show();
        } else if (v == loginDialog.mTVRight) {
            loginDialog.mDialog.dismiss();
            startActivity(new Intent(mActivity, LoginActivity.class));
        } else if (v == loginDialog.mTVLeft) {
            loginDialog.mDialog.dismiss();
        }
    }


    Bitmap bitmap;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap's pixel memory once the screen is gone; nothing may draw it after
        // recycle.
        if (bitmap != null)
            bitmap.recycle();
    }

    //获取数据
    public void getData() {
        // This GET is sent without a sign parameter, unlike the POST in getChangeMoney.
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        new JsonObjectRequest(mActivity, Request.Method.GET, "/rank/mycommission", params) {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // onStart shows the progress dialog and both onResponse and onErrorResponse hide
                // it, so each request pairs one show with one hide.
                mProgressDialog.dissmissProgressDialog();
                try {
                    // Any code other than 200 shows the server's detail text and leaves the totals
                    // and the list as they were.
                    if (200 == response.optInt("code")) {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if (jsonObject != null) {
                            JSONArray jsonday = jsonObject.optJSONArray("day");
                            JSONArray jsonamount = jsonObject.optJSONArray("amount");
                            // The totals are parsed as floats for the withdraw logic, while the
                            // TextViews get the values as optString renders them.
                            allNum = (float) jsonObject.optDouble("earnamount");
                            remainNum = (float) jsonObject.optDouble("leftamount");
                            mTvYJAll.setText(jsonObject.optString("earnamount"));
                            mTvYJRemain.setText(jsonObject.optString("leftamount"));
                            if (jsonday != null) {
                                // The list is rebuilt only when day is present. It is cleared and
                                // one blank model goes first, so a response with 3 days gives 4
                                // rows with no day at position 0.
                                list.clear();
                                list.add(new ThreeYJModel());
                                for (int i = 0; i < jsonday.length(); i++) {
                                    ThreeYJModel model = new ThreeYJModel();
                                    model.day = jsonday.getString(i);
                                    // day and amount are read as parallel arrays by the same
                                    // index; if amount is shorter, getString throws JSONException,
                                    // the catch prints it, and notifyDataSetChanged is skipped for
                                    // that response.
                                    model.amount = jsonamount.getString(i);
                                    list.add(model);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mProgressDialog.dissmissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }
        };
    }

    public void getChangeMoney() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        // The sign is the MD5 of CommonEncode's encoding of the params with the app key. It is
        // computed before sign is put into the map, so it covers only the other parameters.
        params.put("sign", MD5Utils.MD5(CommonEncode.getEncode(params, mActivity.getString(R.string.APP_KEY))));
        new JsonObjectRequest(mActivity, Request.Method.POST, "/user/commission", params) {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                mProgressDialog.dissmissProgressDialog();
                try {
                    if (200 == response.optInt("code")) {
                        //刷新界面数据
                        getData();
                        MessageUtils.alertMessageCENTER("兑换成功");
                    } else {
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mProgressDialog.dissmissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }
        };
    }
}
