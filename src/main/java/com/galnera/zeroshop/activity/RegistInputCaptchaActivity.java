/*
 * Second step of registration: checks the six-digit SMS code sent to the phone number handed over
 * in the "phoneNum" extra, and offers a resend behind a 60-second countdown. initData starts the
 * countdown at once. A daemon Timer posts a message every second to TimerHandler, which counts
 * time down on the handler's thread and calls stopTimer at zero to re-enable the resend button.
 * Submitting a code of valid length calls the check endpoint; on success both the phone number and
 * the code go to the password step. Back returns to the phone-entry step with the number.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.ProgressDialog;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 注释：注册-1
 */
public class RegistInputCaptchaActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;
    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvleft;
    @ViewInject(id = R.id.tv_right, click = true)
    private TextView mTvright;
    @ViewInject(id = R.id.btn_send_captcha, click = true)
    private Button btnSendCaptcha;
    @ViewInject(id = R.id.btn_send_again, click = true)
    private Button btnSendAgain;
    @ViewInject(id = R.id.ed_captcal)
    private EditText edCaptcal;
    @ViewInject(id = R.id.tv_phone_num)
    private TextView tvPhoneNUm;
    /**
     * phoneNum comes from the intent; captcalNum is read from the input only when the submit
     * button is pressed.
     */
    private String phoneNum, captcalNum;
    @ViewInject(id = R.id.tv_captche)
    private TextView tv_captche;
    @ViewInject(id = R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(id = R.id.tv_password)
    private TextView tv_password;
    private ProgressDialog mdialog;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Seconds left on the resend countdown. Each tick lowers it by one, and stopTimer puts it back
     * to 60.
     */
    private int time = 60;
    /**
     * Created in initData before startTimer, so the timer task always has a handler to post to.
     */
    private TimerHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_inputcaptcal);

    }

    @Override
    public void initData() {
        mTvcentre.setText("注册");
        mTvleft.setText("返回");
        mTvright.setVisibility(View.INVISIBLE);
        handler = new TimerHandler();
        if (getIntent() != null || getIntent().hasExtra("phoneNum")) {
            phoneNum = getIntent().getStringExtra("phoneNum");
        }
        tv_phone.setTextColor(mActivity.getResources().getColor(R.color.theme_comm_red));
        tv_captche.setTextColor(mActivity.getResources().getColor(R.color.theme_comm_red));
        LUtils.i("查看手机号码是否获取到2", phoneNum + "");
        tvPhoneNUm.setText("短信验证码已发送到 " + phoneNum);
        mdialog = new ProgressDialog(mActivity);
        // The countdown starts on entry without sending a request here, so the resend button is
        // disabled for the first 60 seconds.
        startTimer();
    }

    public void requestCaptcha() {
        HashMap params = ParamUtils.getParams(mApplication);
        // Asks the server to send a new code to phoneNum. A non-200 code shows the server's detail
        // text, and a network error shows a generic retry message.
        params.put("account", phoneNum);

        new JsonObjectRequest(mActivity, Request.Method.GET, "/user/getcaptcha", params) {
            @Override
            public void onStart() {
                super.onStart();
                mdialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    if (200 != response.optInt("code")) {
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed whatever the result. This request uses its own mdialog,
                // while checkCaptcha uses the base mProgressDialog.
                mdialog.dissmissProgressDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mdialog.dissmissProgressDialog();
                MessageUtils.alertMessageCENTER("没有请求到数据，请稍候再试。");
            }
        };
    }

    public void checkCaptcha() {
        HashMap params = ParamUtils.getParams(mApplication);
        params.put("account", phoneNum);
        params.put("captcha", captcalNum);

        new JsonObjectRequest(mActivity, Request.Method.GET, "/user/checkcaptcha", params) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                mProgressDialog.dissmissProgressDialog();
                try {
                    LUtils.i(response.toString());
                    if (200 == response.optInt("code")) {
                        MessageUtils.alertMessageCENTER("验证成功");
                        // Both the phone number and the code are forwarded, and this screen
                        // finishes, so going back from the password step does not return here.
                        Intent intent = new Intent(mActivity, RegistInputPasswordActivity.class);
                        intent.putExtra("phoneNum", phoneNum);
                        intent.putExtra("captcalNum", captcalNum);
                        startActivity(intent);
                        mActivity.finish();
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
        };
    }

    @Override
    public void onClick(View v) {
        if (v == mTvleft) {
            // Back starts the phone-entry screen again with the current number rather than just
            // finishing, then closes this one.
            Intent intent = new Intent(mActivity, RegistInputPhoneActivity.class);
            intent.putExtra("phoneNum", phoneNum);
            startActivity(intent);
            mActivity.finish();
        } else if (v == btnSendAgain) {
            // Resend can only be clicked once the previous countdown has ended: startTimer
            // disables the button and only stopTimer enables it again, so only one Timer runs at a
            // time.
            requestCaptcha();
            startTimer();
        }else if (v==btnSendCaptcha){
            captcalNum = edCaptcal.getText().toString();
            // Only a non-empty code of exactly 6 characters is sent for checking; anything else
            // shows a prompt and sends no request.
            if (!StringUtil.isEmpty(captcalNum)&&captcalNum.length()==6){
                checkCaptcha();
            }else{
                MessageUtils.alertMessageCENTER("请输入正确的验证码");
            }
        }
    }

    private void startTimer() {
        btnSendAgain.setEnabled(false);
        mTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // A daemon Timer, so its thread does not keep the process alive; the first tick comes
        // after 1 s, then every 1 s. The task only posts message 1, so the button is changed on
        // the handler's thread, not the timer thread.
        mTimer = new Timer(true);
        mTimer.schedule(mTask, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here cancels the timer, so no more ticks are posted once the screen is gone.
        stopTimer();
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTask != null) {
            mTask.cancel();
        }
        time = 60;
        btnSendAgain.setText("重新发送");
        btnSendAgain.setEnabled(true);
        btnSendAgain.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bule_radius));
    }

    class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With time starting at 60, the label shows 59s on the first tick and 0s on
                    // the sixtieth. That tick then calls stopTimer, which restores the plain
                    // label.
                    time--;
                    btnSendAgain.setText("重新发送(" + time + "s)");
                    btnSendAgain.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray_radius));
                    if (time <= 0) {
                        stopTimer();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
