/*
 * Lets the user add or edit one recharge account, either a phone number or a QQ number, and posts
 * it to the server. initData reads the "type" and "from" extras to choose the title and hint, and
 * in edit mode fills the field from the passed VirtualAddressEntity. Tapping the right header
 * button runs checkInput, which turns mType into a numeric type code (2 for phone, 3 for QQ) or
 * -1. saveVirtualAddress then posts that code and the trimmed text to the add or update endpoint
 * chosen by from. On a 200 code the screen returns result 100 and closes.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.VirtualAddressEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 填写充值帐号
 */
public class AddVirtualDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView tv_center;
    @ViewInject(id=R.id.et_new_addr,click = false)
    private EditText etNewAddr;

    @ViewInject(id=R.id.tv_left,click = true)
    private TextView tv_left;
    @ViewInject(id = R.id.tv_right,click = true)
    private TextView tv_right;
    /**
     * Either "qq" or "tel": taken from the intent in add mode, or derived from address.type in
     * edit mode; checkInput reads it to pick the validation rule.
     */
    private String mType;
    /**
     * -1, the default when the extra is absent, means add and 1 means edit; initData, onClick and
     * the response handler all branch on it.
     */
    private int from;
    /**
     * Set only in edit mode; its id is sent so the server updates that record.
     */
    private VirtualAddressEntity address;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_virtual_detail);
    }

    @Override
    protected void initData() {
        mType = getIntent().getStringExtra("type");
        from = getIntent().getIntExtra("from",-1);
        tv_right.setText("保存");

        // from == 1 为修改
        if(from == -1){
            switch (mType){
                case "qq" :
                    tv_center.setText("添加充值QQ号");
                    etNewAddr.setHint("请输入qq号");
                    break;
                case "tel":
                    tv_center.setText("添加充值手机号");
                    etNewAddr.setHint("请输入手机号");
                    break;
            }

        }else if( from == 1){
            address = (VirtualAddressEntity) getIntent().getSerializableExtra("data");
            // Edit mode maps the stored numeric type back to mType: 3 becomes "qq" and any other
            // value "tel", so checkInput applies the matching rule.
            mType = address.type == 3 ? "qq" : "tel";
            if(address.type  == 2){
                tv_center.setText("修改充值手机号");
                etNewAddr.setHint("请输入手机号");
            }else if(address.type == 3){
                tv_center.setText("修改充值QQ号");
                etNewAddr.setHint("请输入qq号");
            }
            etNewAddr.setText(address.tel);
           // Puts the cursor after the prefilled text.
           etNewAddr.setSelection(etNewAddr.length());
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left :
                finish();
                break;
            case R.id.tv_right:
                int type = checkInput();
                if(type != -1 ) {
                    // The button stays disabled until the request answers; both the response and
                    // the error handler re-enable it, so a double tap cannot send two saves.
                    tv_right.setEnabled(false);
                    if(from == -1) {
                        saveVirtualAddress(type,"/user/addaddr");
                    }else if(from == 1){
                        saveVirtualAddress(type,"/user/updateaddr");
                    }
                }
                break;
        }
    }
    /**
     * 保存充值信息的网络请求
     * @param type 类型
     */
    private void saveVirtualAddress(final int type,String url) {
        HashMap<String,String> map = ParamUtils.getParams(mApplication);
        if(from == 1) {
            // The update endpoint needs the record id, while add requests leave it out.
            map.put("id", address.id + "");
        }
        LUtils.d("inputtype",type+"");
        map.put("type",type+"");
        map.put("tel",etNewAddr.getText().toString().trim());
        new JsonObjectRequest(mActivity,Request.Method.POST,url,map) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                tv_right.setEnabled(true);
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                tv_right.setEnabled(true);
                if(200 == response.optInt("code")){
                    if(from == -1) {
                        MessageUtils.alertMessageCENTER("添加成功");
                    }else if(from == 1){
                        MessageUtils.alertMessageCENTER("修改成功");
                    }
                    // Result code 100 tells the calling screen that a record was saved.
                    setResult(100);
                    mActivity.finish();
                }else{
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
            }
        };
    }

    /**
     * 输入判定
     */
    private int checkInput() {
        // Returns 2 or 3 for a valid phone or QQ entry, and -1 after showing a message when the
        // entry is invalid. Example: mType "tel" with the 10-digit "1380000000" fails the
        // length-11 check and returns -1; mType "qq" with "12345" meets the 5-character minimum
        // and returns 3.
        int type = 2;
        String tel = etNewAddr.getText().toString().trim();
        if("tel".equals(mType)){
            type = 2;
            if(tel==null || tel.length() != 11){
                MessageUtils.alertMessageCENTER("手机号不合法，请重新输入");
                type = -1;
            }
        }else if("qq".equals(mType)){
            type = 3;
            if(tel == null ){
                MessageUtils.alertMessageCENTER("请输入QQ号");
                type = -1;
            }else if( tel.length() < 5){
                MessageUtils.alertMessageCENTER("QQ号有误，请重新输入");
                type = -1;
            }
        }

        return type;
    }
}
