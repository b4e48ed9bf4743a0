/*
 * Form for adding or editing a postal address. initData reads "type" from the intent; for 1 it
 * fills the fields from the passed entity and hides the area wheel. The wheel reports through
 * selectedArea into sheng, shi and qu, which checkInput and saveAddress read. Saving validates,
 * disables the save button and posts the form. A reply with code 200 sets result 100 and closes;
 * any other reply shows the server's detail and re-enables the button.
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
import com.galnera.zeroshop.model.RealAddressEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.wheelview.WheelAreaSelect;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加/修改收货地址
 * "type" -1 adds a postal address, 1 edits the RealAddressEntity passed as "data". The province,
 * city and district come from the area wheel.
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener, WheelAreaSelect.OnAreaSelectedListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView tv_center;
    @ViewInject(id = R.id.tv_left, click = true)
    private TextView tv_left;
    @ViewInject(id = R.id.tv_right, click = true)
    private TextView tv_right;
    @ViewInject(id = R.id.et_name)
    private EditText et_name;
    @ViewInject(id = R.id.et_tel)
    private EditText et_tel;
    @ViewInject(id = R.id.tv_area, click = true)
    private TextView tv_area;
    @ViewInject(id = R.id.area_select)
    private WheelAreaSelect area_select;
    @ViewInject(id = R.id.et_detail)
    private EditText et_detail;
    @ViewInject(id = R.id.et_postcode)
    private EditText et_postcode;

    /**
     * 1 means edit. Any other value, including the default -1 when the extra is missing, means
     * add.
     */
    private int type;
    /**
     * Set only when editing; its id selects the record to update.
     */
    private RealAddressEntity address;
    /**
     * Start empty and are never null after selectedArea, so the empty-province check in checkInput
     * holds.
     */
    private String sheng = "", shi = "", qu = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
    }

    @Override
    protected void initData() {
        tv_left.setText("返回");
        tv_right.setText("保存");
        type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            tv_center.setText("修改收货地址");
            address = (RealAddressEntity) getIntent().getSerializableExtra("data");
            et_name.setText(address.name);
            et_tel.setText(address.tel);
            et_detail.setText(address.detail);
            et_postcode.setText(address.postcode);
            // Goes through selectedArea, so the area text and the three fields are filled exactly
            // as a wheel pick fills them.
            selectedArea(address.sheng, address.shi, address.qu);
            // Stays hidden until tv_area is tapped.
            area_select.setVisibility(View.GONE);
        } else {
            tv_center.setText("添加收货地址");
        }
        // When editing, the stored area stays until the wheel is turned.
        area_select.setOnAreaSelectedListener(this, type != 1);
    }

    @Override
    public void selectedArea(String province, String city, String country) {
        // Nulls become empty strings, so tv_area never shows "null" and a missing province fails
        // validation.
        sheng = province == null ? "" : province;
        shi = city == null ? "" : city;
        qu = country == null ? "" : country;
        tv_area.setText(sheng + " " + shi + " " + qu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_area:
                // Each tap on the area text shows or hides the wheel.
                area_select.setVisibility(area_select.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_right:
                if (checkInput()) {
                    // Disabled until the request answers, so repeated taps send one save.
                    tv_right.setEnabled(false);
                    // Editing posts to the update path and adding to the add path, with the same
                    // parameters.
                    saveAddress(type == 1 ? "/user/updateaddr" : "/user/addaddr");
                }
                break;
        }
    }

    private boolean checkInput() {
        if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            MessageUtils.alertMessageCENTER("收货人姓名不能为空");
            return false;
        }
        // Only the length is checked: any 11 characters after trimming pass.
        if (et_tel.getText().toString().trim().length() != 11) {
            MessageUtils.alertMessageCENTER("手机号不合法，请重新输入");
            return false;
        }
        // Only the province is required; city and district may be empty.
        if (TextUtils.isEmpty(sheng)) {
            MessageUtils.alertMessageCENTER("请选择所在地区");
            return false;
        }
        if (TextUtils.isEmpty(et_detail.getText().toString().trim())) {
            MessageUtils.alertMessageCENTER("详细地址不能为空");
            return false;
        }
        return true;
    }

    /**
     * 保存收货地址的网络请求; server type 1 is a postal address.
     */
    private void saveAddress(String url) {
        // Starts from the shared base parameters. The puts below override any key of the same
        // name.
        HashMap<String, String> map = ParamUtils.getParams(mApplication);
        if (type == 1) {
            // Sent only for edits, since address is set only then.
            map.put("id", address.id + "");
        }
        // The same value for add and edit.
        map.put("type", "1");
        map.put("name", et_name.getText().toString().trim());
        map.put("tel", et_tel.getText().toString().trim());
        map.put("sheng", sheng);
        map.put("shi", shi);
        map.put("qu", qu);
        map.put("detail", et_detail.getText().toString().trim());
        // Optional: sent even when empty.
        map.put("postcode", et_postcode.getText().toString().trim());
        // The anonymous subclass handles the reply; both callbacks call super first and then
        // re-enable the save button.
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
                // Success is code 200 in the JSON body. optInt gives 0 when code is missing, which
                // counts as failure.
                if (200 == response.optInt("code")) {
                    MessageUtils.alertMessageCENTER(type == 1 ? "修改成功" : "添加成功");
                    // Result 100 marks a saved address for the starting activity; leaving through
                    // tv_left keeps RESULT_CANCELED.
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
