/*
 * Edits one profile field chosen by the "type" extra, which also sets the title, the hint, which
 * inputs are shown and the input type. Submitting validates the visible input, posts that one
 * value under its own key to "/user/alterinfo" with a signature, and on code 200 copies the same
 * value into the in-memory user info and closes. For nicknames a text watcher strips spaces and
 * rolls back any edit that pushes StringUtil.calculatePlaces over 24. The type string picks the
 * layout, validation, request key and user-info field, so all of those branches must use the same
 * literals.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改个人信息
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvLeft;
    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvRight;
    @ViewInject(click = true, id = R.id.tv_centre)
    private TextView mTvCentre;

    @ViewInject(id = R.id.et_new_weixin)
    private EditText mEtNewWeixin;
    @ViewInject(id = R.id.ll_zfb_info)
    private LinearLayout llZfbInfo;
    @ViewInject(id = R.id.et_zfb_num)
    private EditText mEtZfbNum;
    @ViewInject(id = R.id.et_zfb_name)
    private EditText mEtZfbName;

    /**
     * Compared against fixed literals in initData, sendUserInfo and the response handler; a type
     * matching none of them shows and sends only the general input.
     */
    private String mType; //修改的个人信息类型
    private String mOldValue; //原来的信息

    /**
     * The last nickname text that was within the limit; an edit that goes over it is replaced by
     * this text.
     */
    private String mEditString;
    /**
     * Cursor position recorded in beforeTextChanged, used to place the cursor after the watcher
     * rewrites the text.
     */
    int startSelection;
    @ViewInject(id = R.id.et_new_info)
    private EditText mEtNewInfo; //新的个人信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
    }

    @Override
    protected void initData() {

        mTvLeft.setText("返回");
        mTvRight.setText("提交");

        mType = getIntent().getStringExtra("type");
        mOldValue = getIntent().getStringExtra("value");
        mEtNewInfo.setHint("请输入" + mType);
        mTvCentre.setText(mType);
        // The old value is prefilled and the cursor put at its end so the user can edit in place.
        mEtNewInfo.setText(StringUtil.isEmpty(mOldValue) ? "" : mOldValue);
        mEtNewInfo.setSelection(mEtNewInfo.length());
        if ("手机号".equals(mType) || "QQ号".equals(mType)) {
            mEtNewInfo.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // WeChat and Alipay each use their own inputs and hide the general one, so sendUserInfo
        // reads those inputs for these types.
        if ("微信号".equals(mType)) {
            mEtNewWeixin.setVisibility(View.VISIBLE);
            mEtNewInfo.setVisibility(View.GONE);
        }
        if ("支付宝".equals(mType)) {
            mEtNewInfo.setVisibility(View.GONE);
            llZfbInfo.setVisibility(View.VISIBLE);
        }

        if ("昵称".equals(mType)) {
            // Seeded with the prefilled value so that an edit going over the limit has something
            // to revert to.
            mEditString = mEtNewInfo.getText().toString();
            mEtNewInfo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    startSelection = mEtNewInfo.getSelectionStart();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (mEtNewInfo.getText().toString().contains(" ")) {// 判断空格
                        mEtNewInfo.setText(mEtNewInfo.getText().toString().replace(" ", ""));
                        // The cursor goes one place back from where it was before the edit,
                        // clamped at 0, to make up for the removed space.
                        mEtNewInfo.setSelection(startSelection - 1 < 0 ? 0 : startSelection - 1);
                    }
                    // Up to 24 places by calculatePlaces the text is accepted and remembered;
                    // beyond that it is rolled back.
                    if (StringUtil.calculatePlaces(mEtNewInfo.getText().toString()) <= 24) {
                        mEditString = mEtNewInfo.getText().toString();
                    } else {
                        // delta is how much the rejected edit lengthened the text; e.g. 10
                        // accepted characters grown to 15 give delta 5, so the cursor moves 5 back
                        // from startSelection, clamped to the range 0 to the restored length.
                        int delta = mEtNewInfo.getText().toString().length() - mEditString.length();
                        mEtNewInfo.setText(mEditString);
                        if (startSelection - delta < 0) {
                            mEtNewInfo.setSelection(0);
                        } else if (startSelection - delta > mEditString.length()) {
                            mEtNewInfo.setSelection(mEditString.length());
                        } else {
                            mEtNewInfo.setSelection(startSelection - delta);
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            finish();
        } else if (v == mTvRight) {
            sendUserInfo();
        }
    }

    /**
     * Checks the inputs the type uses: both Alipay fields, the WeChat field, or the general field,
     * with a phone number needing exactly 11 characters. Trimming applies only to the emptiness
     * check; the values are sent untrimmed.
     */
    public void sendUserInfo() {
        if ("支付宝".equals(mType)) {
            if (StringUtil.isEmpty(mEtZfbName.getText().toString().trim())) {
                MessageUtils.alertMessageCENTER("用户名不能为空");
                return;
            }
            if (StringUtil.isEmpty(mEtZfbNum.getText().toString().trim())) {
                MessageUtils.alertMessageCENTER("帐号不能为空");
                return;
            }
        } else if ("微信号".equals(mType)) {
            if (StringUtil.isEmpty(mEtNewWeixin.getText().toString().trim())) {
                MessageUtils.alertMessageCENTER(mType + "不能为空");
                return;
            }
        } else {
            if (StringUtil.isEmpty(mEtNewInfo.getText().toString().trim())) {
                MessageUtils.alertMessageCENTER(mType + "不能为空");
                return;
            }
            if ("手机号".equals(mType) && mEtNewInfo.getText().toString().length() != 11) {
                MessageUtils.alertMessageCENTER("手机号不合法，请重新输入");
                return;
            }
        }

        HashMap params = ParamUtils.getParams(mApplication);
        // Only the edited field goes into the request, under a key picked by type; an unmatched
        // type sends just the base parameters and the sign.
        switch (mType) {
            case "昵称":
                params.put("nickname", mEtNewInfo.getText().toString());
                break;
            case "个性签名":
                params.put("signature", mEtNewInfo.getText().toString());
                break;
            case "手机号":
                params.put("tel", mEtNewInfo.getText().toString());
                break;
            case "支付宝":
                // This is sent as "account,name" in one field, and the same string is stored
                // locally on success.
                params.put("alipay", mEtZfbNum.getText().toString() + "," + mEtZfbName.getText().toString());
                break;
            case "微信号":
                params.put("weixin", mEtNewWeixin.getText().toString());
                break;
            case "QQ号":
                params.put("qq", mEtNewInfo.getText().toString());
                break;
        }

        // Signed after the field is added, so the sign covers the value being changed.
        params.put("sign", MD5Utils.MD5(CommonEncode.getEncode(params, getString(R.string.APP_KEY))));
        LUtils.i("修改个人信息接口请求数据:", params.toString());
        // Submit stays disabled until a response or an error turns it back on, which prevents
        // duplicate requests.
        mTvRight.setEnabled(false);
        new JsonObjectRequest(mActivity, Request.Method.POST,
                "/user/alterinfo", params) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);

                // Re-enabled before the code is checked, so the user can retry after a rejected
                // change.
                mTvRight.setEnabled(true);

                try {
                    LUtils.d("提交个人信息返回数据", response.toString());
                    if (200 == response.optInt("code")) {
                        mProgressDialog.dissmissProgressDialog();
                        // Matches the request switch, so the local user info changes only after
                        // the server accepts the same value.
                        switch (mType) {
                            case "昵称":
                                mApplication.getUserInfo().nickName = mEtNewInfo.getText().toString();
                                break;
                            case "个性签名":
                                mApplication.getUserInfo().signature = mEtNewInfo.getText().toString();
                                break;
                            case "手机号":
                                mApplication.getUserInfo().tel = mEtNewInfo.getText().toString();
                                break;
                            case "支付宝":
                                mApplication.getUserInfo().alipay = mEtZfbNum.getText().toString() + "," + mEtZfbName.getText().toString();
                                break;
                            case "微信号":
                                mApplication.getUserInfo().weixin = mEtNewWeixin.getText().toString();
                                break;
                            case "QQ号":
                                mApplication.getUserInfo().qq = mEtNewInfo.getText().toString();
                                break;
                        }
                        MessageUtils.alertMessageCENTER("修改成功");
                        finish();
                    } else {
                        mProgressDialog.dissmissProgressDialog();
                        // The server's "detail" text is shown as the reason for the failure.
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                mTvRight.setEnabled(true);
                mProgressDialog.dissmissProgressDialog();
            }
        };

    }

}
