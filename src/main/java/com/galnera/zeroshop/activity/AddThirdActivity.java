/*
 * Form for adding or editing a third-party account with a name, an Alipay account and a phone
 * number. initData reads "type" from the intent; for 1 it fills the fields from the passed
 * ThirdAddressEntity. Saving validates, disables the button and posts to the same add or update
 * paths that postal addresses use. A code 200 reply sets result 100 and closes; otherwise the
 * server's detail is shown and the button is enabled again.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.ThirdAddressEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加/修改第三方帐号
 * "type" -1 adds an account (name, Alipay account, phone), 1 edits the ThirdAddressEntity passed
 * as "data".
 */
public class AddThirdActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView tv_center;
    @ViewInject(id = R.id.tv_left, click = true)
    private TextView tv_left;
    @ViewInject(id = R.id.tv_right, click = true)
    private TextView tv_right;
    @ViewInject(id = R.id.et_name)
    private EditText et_name;
    @ViewInject(id = R.id.et_alipay)
    private EditText et_alipay;
    @ViewInject(id = R.id.et_tel)
    private EditText et_tel;

    /**
     * 1 means edit; the default -1 and any other value mean add.
     */
    private int type;
    /**
     * Set only when editing; its id selects the record to update.
     */
    private ThirdAddressEntity address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_third);
    }

    @Override
    protected void initData() {
        tv_left.setText("返回");
        tv_right.setText("保存");
        // A missing extra gives -1, so the form opens in add mode.
        type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            tv_center.setText("修改第三方帐号");
            // For type 1 the caller must supply "data"; its fields prefill the form.
            address = (ThirdAddressEntity) getIntent().getSerializableExtra("data");
            et_name.setText(address.name);
            et_alipay.setText(address.alipay);
            et_tel.setText(address.tel);
        } else {
            tv_center.setText("添加第三方帐号");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                if (checkInput()) {
                    // Disabled until the request answers, so repeated taps send one save.
                    tv_right.setEnabled(false);
                    // Shares the postal-address paths; the "type" parameter of 4 tells the records
                    // apart.
                    saveThird(type == 1 ? "/user/updateaddr" : "/user/addaddr");
                }
                break;
        }
    }

    private boolean checkInput() {
        if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            MessageUtils.alertMessageCENTER("姓名不能为空");
            return false;
        }
        // Both name and account must be non-blank after trimming.
        if (TextUtils.isEmpty(et_alipay.getText().toString().trim())) {
            MessageUtils.alertMessageCENTER("支付宝帐号不能为空");
            return false;
        }
        // Only the length is checked: any 11 characters after trimming pass.
        if (et_tel.getText().toString().trim().length() != 11) {
            MessageUtils.alertMessageCENTER("手机号不合法，请重新输入");
            return false;
        }
        return true;
    }

    /**
     * 保存第三方帐号的网络请求; server type 4 is a third-party account.
     */
    private void saveThird(String url) {
        // Base parameters first; the form values below override any key of the same name.
        HashMap<String, String> map = ParamUtils.getParams(mApplication);
        if (type == 1) {
            // Sent only for edits, since address is set only then.
            map.put("id", address.id + "");
        }
        // 4 for both add and edit.
        map.put("type", "4");
        map.put("name", et_name.getText().toString().trim());
        map.put("alipay", et_alipay.getText().toString().trim());
        map.put("tel", et_tel.getText().toString().trim());
        new JsonObjectRequest(mActivity, Request.Method.POST, url, map) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Re-enabled so the user can retry after a network error.
                tv_right.setEnabled(true);
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                tv_right.setEnabled(true);
                // Success is code 200 in the JSON body; a missing code reads as 0 and counts as
                // failure.
                if (200 == response.optInt("code")) {
                    MessageUtils.alertMessageCENTER(type == 1 ? "修改成功" : "添加成功");
                    // Result 100 marks a saved account for the starting activity.
                    setResult(100);
                    mActivity.finish();
                } else {
                    // optString gives an empty string when detail is absent.
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
            }
        };
    }
}
