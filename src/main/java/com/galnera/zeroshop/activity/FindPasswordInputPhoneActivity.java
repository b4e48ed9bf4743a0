/*
 * First step of password recovery. The user types a phone number and asks for a captcha, and a
 * successful reply starts a 60-second countdown. A Timer task posts a message each second to a
 * main-thread Handler, which updates the button label and ends the countdown at zero. Text
 * watchers enable the send button only for an 11-character entry while no countdown runs, and the
 * verify button only for a 6-character code. canSend, time, mTimer and mTask are shared by the
 * watcher, startTimer, the handler and stopTimer. A successful check passes the number and code to
 * FindPasswordInputPasswordActivity and closes this screen.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FindPasswordInputPhoneActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvleft;

    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;

    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvright;

    @ViewInject(click = true, id = R.id.tv_regist)
    private TextView tv_regist;

    @ViewInject(click = true, id = R.id.tv_sendphone)
    private TextView tv_sendphone;

    @ViewInject(id = R.id.ed_phone)
    private EditText ed_phone;

    @ViewInject(id = R.id.ed_regist)
    private EditText ed_regist;

    private TimerTask mTask;
    private Timer mTimer;
    /**
     * False from the start of a countdown until stopTimer; while false, the phone watcher will not
     * re-enable the send button even when the number has 11 characters.
     */
    private boolean canSend = true;
    /**
     * Seconds left in the countdown. Each handler tick decrements it, and only stopTimer resets it
     * to 60, so a countdown begun while another is running continues from the current value.
     */
    private int time = 60;

    /**
     * Set from ed_phone only in requestCaptcha, so checkCaptcha sends the number as it was when
     * the code was last requested, not the field's current text. It is null until a request is
     * made.
     */
    private String phoneNum;
    /**
     * Created on the main thread during construction, so its messages run there and may touch
     * views even though the Timer thread sends them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace: time starts at 60, and the first tick after one second shows 59. The
                    // sixtieth tick reaches 0, where stopTimer replaces the zero label and resets
                    // time.
                    time--;
                    tv_sendphone.setText("重新发送(" + time + "s)");
                    if (time <= 0) {
                        stopTimer();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword_inputphone);
    }

    @Override
    public void initData() {
        mTvcentre.setText("找回密码");
        mTvleft.setText("返回");
        mTvright.setVisibility(View.INVISIBLE);
        initListener();


    }


    public void initListener() {

        ed_phone.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                // Only the length is tested. During a countdown canSend is false, so reaching 11
                // characters leaves the button as the timer left it, while any other length
                // disables it.
                if (ed_phone.length() == 11) {
                    if (canSend) {
                        tv_sendphone.setEnabled(true);
                        tv_sendphone.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.shape_bule_radius));
                    }
                } else {
                    tv_sendphone.setEnabled(false);
                    tv_sendphone.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.shape_gray_radius));
                }
            }
        });

        ed_regist.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                // The verify button turns blue and becomes enabled only at exactly six characters.
                if (ed_regist.length() == 6) {
                    tv_regist.setEnabled(true);
                    tv_regist.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.shape_bule_radius));
                } else {
                    tv_regist.setEnabled(false);
                    tv_regist.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.shape_gray_radius));
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden when leaving the screen.
        imm.hideSoftInputFromWindow(ed_regist.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvleft) {
            mActivity.finish();
        } else if (v == tv_sendphone) {

            // Only emptiness is checked here; the length rule lives in the watcher that enables
            // the button.
            if (ed_phone.length() < 1) {
                MessageUtils.alertMessageCENTER("请输入手机号码");
            } else {
                requestCaptcha();
            }

        } else if (v == tv_regist) {

            if (ed_phone.length() < 1) {
                MessageUtils.alertMessageCENTER("请输入手机号码");
            } else if (ed_regist.length() < 1) {
                MessageUtils.alertMessageCENTER("请输入验证码");
            } else {
                checkCaptcha();
            }

        }

    }


    private void startTimer() {
        // Disabled at once; only stopTimer enables it again, when the countdown ends or the screen
        // is destroyed.
        tv_sendphone.setEnabled(false);
        mTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        canSend = false;
        // A second reply to a double send replaces the running countdown instead of adding one.
        if (mTimer != null)
            mTimer.cancel();
        // A daemon Timer, so its thread does not keep the process alive. The first tick comes
        // after 1000 ms and then every 1000 ms.
        mTimer = new Timer(true);
        mTimer.schedule(mTask, 1000, 1000);
    }

    /**
     * 校验验证码
     */
    public void checkCaptcha() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("account", phoneNum);
        params.put("captcha", ed_regist.getText().toString());
        new JsonObjectRequest(mActivity, Method.GET, "/user/checkcaptcha", params) {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {

                    LUtils.i("提交验证", response.toString());
                    LUtils.i(response.toString());
                    if (200 == response.optInt("code")) {
                        MessageUtils.alertMessageCENTER("验证成功");
                        Intent intent = new Intent(FindPasswordInputPhoneActivity.this.mActivity,
                                FindPasswordInputPasswordActivity.class);
                        intent.putExtra("phoneNum", phoneNum);
                        // The entered code travels as the "remark" extra, which the next screen
                        // sends back to the server with the new password.
                        intent.putExtra("remark", ed_regist.getText().toString());
                        startActivity(intent);
                        FindPasswordInputPhoneActivity.this.mActivity.finish();

                    } else {
                        MessageUtils
                                .alertMessageCENTER(response.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 获取验证码
     */
    public void requestCaptcha() {
        phoneNum = ed_phone.getText().toString();
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("account", phoneNum);
        params.put("type", "retrieve");
        new JsonObjectRequest(mActivity, Method.GET, "/user/getcaptcha", params) {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    if (200 == response.optInt("code")) {
                        MessageUtils.alertMessageCENTER("验证码已发送，请注意查收。");
                        // The countdown starts only on a 200 reply, so a failed request leaves the
                        // button usable for another try.
                        startTimer();
                        tv_sendphone.setEnabled(false);
                        tv_sendphone.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.shape_circle_gray));
                    } else {
                        MessageUtils
                                .alertMessageCENTER(response.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the Timer thread from posting ticks to a handler whose views
        // belong to a destroyed screen.
        stopTimer();
    }

    /**
     * Resets all countdown state and re-enables the send button, whatever the phone field's
     * current length.
     */
    private void stopTimer() {
        if (mTimer != null)
            mTimer.cancel();
        if (mTask != null)
            mTask.cancel();
        canSend = true;
        time = 60;
        tv_sendphone.setText("重新发送");
        tv_sendphone.setEnabled(true);
        tv_sendphone.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.shape_bule_radius));
    }

}
