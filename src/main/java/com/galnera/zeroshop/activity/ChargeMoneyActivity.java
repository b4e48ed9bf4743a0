/*
 * Runs a recharge screen where the user picks a preset amount or types one, then picks a payment
 * channel from a list the server supplies, and submits. getPayData fills the channel list during
 * initData, and setSelectedCharge keeps the highlighted amount view and the chargeMoney string in
 * step. On submit, onClick routes by the chosen channel's type to a server-created Alipay or
 * WeChat order, a signed message handed to BramelioPlugin, a PribetraPlugin order, or a web page.
 * onActivityResult turns returned response codes into messages. The right title button opens a
 * points page in CreditActivity, with the user's id and token in its url.
 */
package com.galnera.zeroshop.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.activity.duiba.CreditActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.adapter.PayAdapter;
import com.galnera.zeroshop.alipay.SignUtils;
import com.galnera.zeroshop.alipay.ZFBHandler;
import com.galnera.zeroshop.alipay.ZFBUtils;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.PayEntity;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.services.UserInforService;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.CommonUtils;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.SettingUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.utils.WXUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribetra.plugin.api.PribetraPlugin;
import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.utils.MerchantTools;
import com.bramelio.plugin.utils.PreSignMessageUtil;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements both click listeners itself; the view fields are bound by ViewInject, and click or
 * itemClick routes their events to onClick or onItemClick.
 */
public class ChargeMoneyActivity extends BaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {
    @ViewInject(id = R.id.btn_submit, click = true) Button mBtnSubmit;
    /**
     * Row around the largest preset; tapping it is handled as a tap on mTvThoustant, and it is
     * what mTvChoosedCharge holds once that preset is chosen.
     */
    @ViewInject(id = R.id.rl_thoustant, click = true) private RelativeLayout mRlThoustant;
    @ViewInject(id = R.id.tv_ten, click = true) private TextView mTvTen;
    @ViewInject(id = R.id.tv_twenty, click = true) private TextView mTvTwenty;
    @ViewInject(id = R.id.tv_thirty, click = true) private TextView mTvThirty;
    @ViewInject(id = R.id.tv_fifty, click = true) private TextView mTvFifty;
    @ViewInject(id = R.id.tv_thoustant, click = true) private TextView mTvThoustant;
    @ViewInject(id = R.id.mTVPayNotice) private TextView mTVPayNotice;
    @ViewInject(id = R.id.tv_centre, click = true) private TextView mTvCentre;
    @ViewInject(id = R.id.tv_left, click = true) private TextView mTvLeft;
    @ViewInject(id = R.id.tv_right, click = true) private TextView mTvRight;
    /**
     * Custom-amount box; its text becomes chargeMoney only at submit time, and only when it is the
     * chosen amount view.
     */
    @ViewInject(id = R.id.ed_num, click = true) EditText medChargeNum;
    @ViewInject(id = R.id.mListPay, itemClick = true) private ListView mListPay;
    private PayAdapter mPayAdapter;
    /**
     * Payment channels from the server, shared with mPayAdapter; each entry's type decides which
     * branch of the submit code runs.
     */
    private ArrayList<PayEntity> mPatList;
    /**
     * The currently highlighted amount view: a preset TextView, mRlThoustant for the largest
     * preset, or medChargeNum. It starts as mTvTen and is never null once initData has run.
     */
    private View mTvChoosedCharge;

    /**
     * Amount in whole units as a string, default matching the preselected mTvTen; prePayMessage
     * multiplies it by 100, so it must parse as an integer on those paths.
     */
    private String chargeMoney = "10";

    /**
     * Last message generated by goNowPay; its response callback reads this field to build the
     * string passed to BramelioPlugin.
     */
    private String preSignStr = "";
    /**
     * Reused for every submit; prePayMessage overwrites each field it sets before goNowPay
     * generates the message.
     */
    private PreSignMessageUtil preSign = new PreSignMessageUtil();

    private ZFBHandler zfbHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_money);
    }

    @Override
    public void initData() {
        // Created with no app id; getWXCharge registers the app id returned by the server before
        // each payment request.
        msgApi = WXAPIFactory.createWXAPI(mActivity, null);
        // 设置标题和返回键
        mTvCentre.setText("充值");
        mTvLeft.setText("返回");
        // 选择优惠券
        mTvRight.setText("优惠券");
        mTvRight.setVisibility(View.VISIBLE);

        mTVPayNotice.setText(SettingUtils.getPayescribe(mActivity));

        // Preselects the first preset so that the highlight, mTvChoosedCharge and the default
        // chargeMoney agree before any tap.
        mTvTen.setSelected(true);
        mTvChoosedCharge = mTvTen;
        // 将光标移到输入框最后
        medChargeNum.setSelection(medChargeNum.length());

        zfbHandler = new ZFBHandler();

        // The list starts empty and is filled by getPayData's response; until then, submit finds
        // no channel to use.
        mPatList = new ArrayList<PayEntity>();
        mPayAdapter = new PayAdapter(mPatList, mActivity, mApplication.getImageLoader());
        mListPay.setAdapter(mPayAdapter);

        getPayData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Starts UserInforService each time the screen is paused, including when the user leaves
        // for a payment app or browser, and hides the keyboard.
        mActivity.startService(new Intent(mActivity, UserInforService.class));
        imm.hideSoftInputFromWindow(medChargeNum.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) mActivity.finish();
        else if (v == mTvTen || v == mTvTwenty || v == mTvThirty || v == mTvFifty || v == mTvThoustant
            || v == medChargeNum) setSelectedCharge(v);
        else if (v == mRlThoustant) setSelectedCharge(mTvThoustant);
        else if (v == mBtnSubmit) {
            Map<String, String> map = new HashMap<String, String>();
            // Logs an analytics event with an empty map and value 0 on every submit tap, before
            // any validation.
            MobclickAgent.onEventValue(mActivity, "10002", map, 0);
            // A preset amount was already copied into chargeMoney by setSelectedCharge; only a
            // custom amount is read here. Empty input stops the submit with a prompt.
            if (mTvChoosedCharge == medChargeNum) {
                if (StringUtil.isEmpty(medChargeNum.getText().toString()))
                {
                    MessageUtils.alertMessageCENTER("请输入充值金额");
                    return;
                }
                chargeMoney = medChargeNum.getText().toString();
            }
            if (mPayAdapter.selectPosition == -1) {
                MessageUtils.alertMessageCENTER("选择充值方式");
            }
            else if (mPatList.get(mPayAdapter.selectPosition).type == 0) {
                MessageUtils.alertMessageCENTER("正在创建支付订单");
                getZFBCharge();
            }
            else if (mPatList.get(mPayAdapter.selectPosition).type == 1) {
                MessageUtils.alertMessageCENTER("正在创建支付订单");
                getWXCharge();
            }
            else if (mPatList.get(mPayAdapter.selectPosition).type == 2) {
                String url = mPatList.get(mPayAdapter.selectPosition).url;
                // The extra parameters are joined with "&", so the channel url from the server is
                // expected to already carry a query part; the page opens in an external browser.
                url = url + "&uid=" + mApplication.getUserInfo().id + "&amount="
                    + chargeMoney + "&app=" + mActivity.getString(R.string.APP_NAME)
                    + "&version=" + mActivity.getString(R.string.VERSION) + "&zgid="
                    + CommonUtils.getIMEI(mActivity) + "&os=android";
                LUtils.i("网页地址" + url);
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
            else if (mPatList.get(mPayAdapter.selectPosition).type == 3) {
                // Types 3 to 6 differ only in the channel code stored in payChannelType; type 6
                // leaves it empty.
                prePayMessage(chargeMoney, "12");
                goNowPay();
            }
            else if (mPatList.get(mPayAdapter.selectPosition).type == 4) {
                prePayMessage(chargeMoney, "11");
                goNowPay();
            }
            else if (mPatList.get(mPayAdapter.selectPosition).type == 5) {
                prePayMessage(chargeMoney, "25");
                goNowPay();
            }
            else if (mPatList.get(mPayAdapter.selectPosition).type == 6) {
                prePayMessage(chargeMoney, "");
                goNowPay();
            }
            else if (mPatList.get(mPayAdapter.selectPosition).type == 7) {
                goHFBPay("22");
            }
            else if (mPatList.get(mPayAdapter.selectPosition).type == 8) {
                // Same query parameters as type 2, but the page is shown inside the app's own
                // WebViewOnlineActivity.
                String url = mPatList.get(mPayAdapter.selectPosition).url;
                url = url + "&uid=" + mApplication.getUserInfo().id + "&amount=" + chargeMoney
                    + "&app=" + mActivity.getString(R.string.APP_NAME) + "&version="
                    + mActivity.getString(R.string.VERSION) + "&zgid=" + CommonUtils.getIMEI(mActivity)
                    + "&os=android";
                Intent intentWeb = new Intent(mActivity, WebViewOnlineActivity.class);
                intentWeb.putExtra("loadUrl", url);
                mActivity.startActivity(intentWeb);
            }
        }
        else if (v == mTvRight) {
            // Builds the points login url; if the package lookup for the channel meta-data throws,
            // "&os=android" and the channel are skipped but the user parameters below are still
            // appended.
            StringBuffer creditUrl = new StringBuffer(mActivity
                .getString(R.string.HOST)
                + "/duiba/login?");
            try {
                creditUrl.append("app=").append(mActivity.getString(R.string.APP_NAME));
                creditUrl.append("&version=").append(mActivity.getString(R.string.VERSION));
                creditUrl.append("&zgid=").append(CommonUtils.getIMEI(mActivity));
                creditUrl
                    .append("&channel=")
                    .append(mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL"));
                creditUrl.append("&os=android");

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            UserInfoEntity infoEntity = ((ZeroShopApplication) mActivity.getApplicationContext()).getUserInfo();
            // User id (sent as both uid and uid2) and token are added only when user info exists;
            // otherwise the page opens without them.
            if (infoEntity != null) {
                creditUrl.append("&uid=").append(infoEntity.id + "").append("&uid2=")
                    .append(infoEntity.id + "").append("&token=").append(infoEntity.token + "");
            }
            Intent intent = new Intent();
            intent.setClass(mActivity, CreditActivity.class);
            intent.putExtra("navColor", "#ee0a3b");
            intent.putExtra("titleColor", "#ffffff");
            intent.putExtra("url", creditUrl.toString());
            startActivity(intent);

            // Assigns the static callback that CreditActivity uses; each dialog's buttons have no
            // handler, so they only close the dialog.
            CreditActivity.creditsListener = new CreditActivity.CreditsListener() {

                @Override
                public void onShareClick(WebView webView, String shareUrl, String shareThumbnail,
                    String shareTitle, String shareSubtitle) {

                    new AlertDialog.Builder(webView.getContext())

                    .setTitle("分享信息")

                    .setItems(

                    new String[] { "标题：" + shareTitle, "副标题：" + shareSubtitle, "缩略图地址：" + shareThumbnail,
                        "链接：" + shareUrl },
                    null)

                    .setNegativeButton("确定", null)

                    .show();

                }

                @Override
                public void onLoginClick(WebView webView, String currentUrl) {

                    new AlertDialog.Builder(webView.getContext())

                    .setTitle("跳转登录")

                    .setMessage("跳转到登录页面？")

                    .setPositiveButton("是", null)

                    .setNegativeButton("否", null)

                    .show();

                }

                @Override
                public void onCopyCode(WebView webView, String code) {

                    new AlertDialog.Builder(webView.getContext())

                    .setTitle("复制券码")

                    .setMessage("已复制，券码为：" + code)

                    .setPositiveButton("是", null)

                    .setNegativeButton("否", null)

                    .show();

                }

                @Override
                public void onLocalRefresh(WebView mWebView, String credits) {
                    Toast.makeText(getApplicationContext(), "触发本地刷新积分：" + credits, Toast.LENGTH_SHORT).show();
                }

            };
        }
    }

    /**
     * 选择充值金额
     */
    private void setSelectedCharge(View v) {
        // The cursor is hidden first and shown again only when the custom box itself is the new
        // selection.
        medChargeNum.setCursorVisible(false);
        // Tapping a view that is already selected leaves the highlight as it is but still
        // recomputes chargeMoney below.
        if (!v.isSelected()) {
            mTvChoosedCharge.setSelected(false);
            v.setSelected(true);
            mTvChoosedCharge = v;
            // For the largest preset, the surrounding row is highlighted and stored instead of the
            // label, so mTvChoosedCharge is not a TextView in that case.
            if (v == mTvThoustant) {
                mRlThoustant.setSelected(true);
                mTvChoosedCharge = mRlThoustant;
            }
        }

        if (v == medChargeNum) {
            medChargeNum.setCursorVisible(true);
            // Clears the box each time it is chosen, so any earlier custom amount is discarded and
            // must be typed again.
            medChargeNum.setText("");
            medChargeNum.setFocusable(true);
            medChargeNum.setFocusableInTouchMode(true);
            medChargeNum.requestFocus();
            // The keyboard is shown only once the window has a token, since it can be requested
            // before the window is attached.
            if (mActivity.getWindow().getDecorView().getWindowToken() != null) imm.showSoftInput(
                medChargeNum, InputMethodManager.SHOW_FORCED);
        }
        else {
            // Choosing a preset empties the custom box, so the submit code does not see a stale
            // custom amount.
            medChargeNum.setText("");
            if (v == mRlThoustant || v == mTvThoustant) {
                // The amount is the label text without its last character, so a label such as
                // "50元" gives "50". The row is read through mTvThoustant because mTvChoosedCharge
                // holds the RelativeLayout, not a TextView.
                chargeMoney = mTvThoustant.getText().toString()
                    .substring(0, mTvThoustant.length() - 1);
            }
            else chargeMoney = ((TextView) mTvChoosedCharge).getText().toString()
                .substring(0, ((TextView) mTvChoosedCharge).length() - 1);
            if (mActivity.getWindow().getDecorView().getWindowToken() != null) imm
                .hideSoftInputFromWindow(medChargeNum.getWindowToken(), 0); // 隐藏键盘
        }
    }

    /**
     * 构造支付的字符串
     * @param totalFee
     */
    private void prePayMessage(String totalFee, String payType) {
        preSign.payChannelType = payType;
        // Order number is the user id, then a 14-digit timestamp, then the current milliseconds
        // modulo 10000 (0 to 9999). For example, id 42 with extra 1234 gives "42", the timestamp,
        // then "1234".
        preSign.mhtOrderNo = mApplication.getUserInfo().id
            + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
            + (System.currentTimeMillis() % 10000);
        // Amount in hundredths: "10" becomes "1000". A value that is not an integer, such as
        // "10.5", makes Integer.parseInt throw NumberFormatException.
        preSign.mhtOrderAmt = "" + Integer.parseInt(totalFee) * 100;
        preSign.appId = "YOUR_BRAMELIO_APP_ID";
        preSign.mhtOrderName = "零钱购充值";
        preSign.mhtOrderType = "01";
        preSign.mhtCurrencyType = "156";
        preSign.mhtOrderDetail = "零钱购充值";
        preSign.mhtOrderTimeOut = "3600";
        preSign.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        // The server's notify endpoint is built from the same HOST string that the requests use.
        preSign.notifyUrl = getResources().getString(R.string.HOST) + "/payment/paynownotify";
        preSign.mhtCharset = "UTF-8";
        // The user id goes both into the reserved field and into the consumer id.
        preSign.mhtReserved = "" + mApplication.getUserInfo().id;
        preSign.consumerId = "" + mApplication.getUserInfo().id;
        preSign.consumerName = "" + mApplication.getUserInfo().nickName;

        LUtils.i("构造支付数成功");
    }

    private void goNowPay() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // The message is generated and sent only when an active connection exists; otherwise the
        // user is only asked to retry.
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            preSignStr = preSign.generatePreSignMessage();
            HashMap<String, String> map = ParamUtils.getParams(mApplication);
            // The generated message is URL-encoded before being posted as the msg parameter.
            map.put("msg", MerchantTools.urlEncode(preSignStr));
            new JsonObjectRequest(mActivity, Method.POST, "/payment/paynowcharge", map) {
                @Override
                public void onResponse(JSONObject response) {
                    super.onResponse(response);
                    if (response.optInt("code") == 200) {
                        LUtils.i("支付数据:", preSignStr + "&"
                            + response.optJSONObject("data").optString("needcheckmsg"));
                        // Passes the plugin the message sent to the server, followed by "&" and
                        // the needcheckmsg the server returns, so both halves must come from the
                        // same submit.
                        BramelioPlugin.pay(ChargeMoneyActivity.this.mActivity, preSignStr + "&"
                            + response.optJSONObject("data").optString("needcheckmsg"));
                    }
                    else MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
            };

        }
        else {
            MessageUtils.alertMessageCENTER("获取支付数据失败,请重试");
        }
    }

    /**
     * @param type 支付类型
     */
    private void goHFBPay(final String type) {
        // Common parameters plus amount and payType; the sign is computed last over the map and
        // the app key, so any parameter added after it would not be covered.
        HashMap hashMap = ParamUtils.getParams(mApplication);
        hashMap.put("amount", chargeMoney);
        hashMap.put("payType", type);
        hashMap.put("sign",
            MD5Utils.MD5(CommonEncode.getEncode(hashMap, mActivity.getString(R.string.APP_KEY))));
        new JsonObjectRequest(mActivity, Method.POST, "/payment/heepaycharge", hashMap) {
            public void onStart() {
                super.onStart();
            };

            public void onResponse(org.json.JSONObject response) {
                super.onResponse(response);

                LUtils.i("微信汇付宝数据:", response.toString());
                if (200 == response.optInt("code")) {
                    JSONObject json = response.optJSONObject("data");
                    // The plugin receives token_id, agent_id, agent_bill_id and the pay type
                    // joined by commas, in that order, for example "t,a,b,22".
                    PribetraPlugin.pay(
                        ChargeMoneyActivity.this.mActivity,
                        json.optString("token_id") + "," + json.optString("agent_id") + ","
                            + json.optString("agent_bill_id") + "," + type);
                }
                else MessageUtils.alertMessageCENTER(response.optString("detail"));
                // The submit button is re-enabled after both success and failure responses, and on
                // network errors.
                mBtnSubmit.setEnabled(true);

            };

            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mBtnSubmit.setEnabled(true);
            };
        };
    }

    IWXAPI msgApi;

    public void getWXCharge() {
        // Same signing scheme as goHFBPay: amount and subject are added before the MD5 sign is
        // computed over the map and the app key.
        HashMap hashMap = ParamUtils.getParams(mApplication);
        hashMap.put("amount", chargeMoney);
        hashMap.put("subject", "微信充值");
        hashMap.put("sign",
            MD5Utils.MD5(CommonEncode.getEncode(hashMap, mActivity.getString(R.string.APP_KEY))));
        new JsonObjectRequest(mActivity, Method.POST, "/payment/wxcharge", hashMap) {
            public void onStart() {
                super.onStart();
            };

            public void onResponse(org.json.JSONObject response) {
                super.onResponse(response);

                LUtils.i("微信支付返回数据:", response.toString());
                mBtnSubmit.setEnabled(true);
                if (200 == response.optInt("code")) {
                    JSONObject jsonData = response.optJSONObject("data");
                    PayReq request = new PayReq();
                    // Registers the app id from the response, since msgApi was created without
                    // one, then copies each payment field from the response into the request.
                    msgApi.registerApp(jsonData.optString("appid"));
                    request.appId = jsonData.optString("appid");
                    request.partnerId = jsonData.optString("partnerid");
                    request.prepayId = jsonData.optString("prepayid");
                    request.packageValue = jsonData.optString("package");
                    request.nonceStr = jsonData.optString("noncestr");
                    request.timeStamp = jsonData.optString("timestamp");
                    request.sign = jsonData.optString("sign");
                    // The request is sent only if WXUtils reports WeChat as present; otherwise
                    // nothing further happens after the button is re-enabled.
                    if (WXUtils.isExitsWx(msgApi)) {
                        MessageUtils.alertMessageCENTER("正在唤起微信");
                        msgApi.sendReq(request);
                    }
                }
                else {
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
            };

            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mBtnSubmit.setEnabled(true);
            };
        };
    }

    public void getZFBCharge() {
        // Same signing scheme as the other server orders; the response's preStr is the complete
        // order string passed to PayTask.
        HashMap hashMap = ParamUtils.getParams(mApplication);
        hashMap.put("amount", chargeMoney);
        hashMap.put("subject", "支付宝充值");
        hashMap.put("sign",
            MD5Utils.MD5(CommonEncode.getEncode(hashMap, mActivity.getString(R.string.APP_KEY))));
        new JsonObjectRequest(mActivity, Method.POST, "/payment/alicharge", hashMap) {
            public void onStart() {
                super.onStart();
            };

            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mBtnSubmit.setEnabled(true);
            };

            public void onResponse(final org.json.JSONObject response) {
                super.onResponse(response);
                mBtnSubmit.setEnabled(true);
                LUtils.i("支付宝支付返回数据:", response.toString());
                if (200 == response.optInt("code")) {
                    final JSONObject jsonData = response.optJSONObject("data");

                    /**
                     * 完整的符合支付宝参数规范的订单信息
                     */
                    LUtils.i("sign", jsonData.optString("preStr"));
                    // PayTask.pay blocks until the payment finishes, so it runs off the main
                    // thread. The result reaches the UI through zfbHandler as an SDK_PAY_FLAG message.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(ChargeMoneyActivity.this.mActivity);
                            // 调用支付接口
                            String result = alipay.pay(jsonData.optString("preStr"));
                            Message msg = new Message();
                            msg.what = ZFBHandler.SDK_PAY_FLAG;
                            msg.obj = result;
                            zfbHandler.sendMessage(msg);
                        }
                    };

                    // 在子线程中调用支付
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    MessageUtils.alertMessageCENTER("正在唤起支付宝");
                }
                else MessageUtils.alertMessageCENTER(response.optString("detail"));

            };
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results carrying this result code read respCode as "01" success, "00" processing and
        // "-1" failure; other values show nothing.
        if (resultCode == 4128) {
            String respCode = data.getExtras().getString("respCode");
            if ("01".equals(respCode)) {
                Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
            }
            if ("00".equals(respCode)) {
                Toast.makeText(getApplicationContext(), "处理中...", Toast.LENGTH_SHORT).show();
            }
            if ("-1".equals(respCode)) {
                Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // A null intent on any other result code is ignored.
            if (data == null) {
            }
            else {
                LUtils.d("dataresult", data.getExtras().toString());
                // extras中为payRequest回传的数据
                Bundle extras = data.getExtras();
                String respCode = extras.getString("respCode");
                // In this branch "00" means success and fires analytics event "10003", unlike the
                // branch above, where "00" means processing. "01", "02" and "04" show failure,
                // cancel and unknown messages, and "01" and "04" include respMsg.
                if ("00".equals(respCode)) {
                    MessageUtils.alertMessageCENTER("支付成功");
                    Map<String, String> map = new HashMap<String, String>();
                    MobclickAgent.onEventValue(mActivity, "10003", map, 0);
                }
                if ("01".equals(respCode)) {
                    MessageUtils.alertMessageCENTER("交易失败," + extras.getString("respMsg"));
                }
                if ("02".equals(respCode)) {
                    MessageUtils.alertMessageCENTER("交易已取消");
                }
                if ("04".equals(respCode)) {
                    MessageUtils.alertMessageCENTER("未知错误," + extras.getString("respMsg"));
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the adapter's selection changes here; the channel is read from it at submit time.
        mPayAdapter.setSelect(position);
    }

    /**
     * 获取支付数据
     */
    public void getPayData() {
        // Fetches the channel list with the common parameters; the progress dialog is shown on
        // start and dismissed on both error and response.
        HashMap params = ParamUtils.getParams(mApplication);
        new JsonObjectRequest(mActivity, Method.GET, "/common/chargechannels", params) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ChargeMoneyActivity.this.mProgressDialog.dissmissProgressDialog();
            }

            public void onStart() {
                super.onStart();
                ChargeMoneyActivity.this.mProgressDialog.showProgressDialog();
            };

            @Override
            public void onResponse(org.json.JSONObject response) {
                super.onResponse(response);
                LUtils.i("获取支付数据", response.toString());
                if (200 == response.optInt("code")) {
                    // Parses data.pays into PayEntity objects with Gson, then replaces the list
                    // contents in place, so the adapter keeps the same list instance.
                    List<PayEntity> list = new Gson().fromJson(response.optJSONObject("data")
                        .optJSONArray("pays").toString(), new TypeToken<List<PayEntity>>() {
                    }.getType());
                    mPatList.clear();
                    mPatList.addAll(list);
                    // Selects the first channel whenever the list is non-empty; an empty list
                    // leaves the selection as it was.
                    if (mPatList.size() > 0) mPayAdapter.setSelect(0);
                    mPayAdapter.notifyDataSetChanged();
                }
                else MessageUtils.alertMessageCENTER(response.optString("detail"));
                ChargeMoneyActivity.this.mProgressDialog.dissmissProgressDialog();
            }
        };
    }
}
