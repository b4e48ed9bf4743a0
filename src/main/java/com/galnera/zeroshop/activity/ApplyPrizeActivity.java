/*
 * Lets the user ask for a won prize to be shipped. It shows the prize passed in by intent, lets
 * the user pick a delivery address in MyAddressActivity, and posts the request with an optional
 * message. The chosen address comes back through onActivityResult, which stores it in entity and
 * draws a real, virtual or third-party address row. Reusable remark notes are kept in the app
 * database as RemarkEntity rows, and addTagView rebuilds the tag strip from them: tapping a tag
 * copies its text into the message box, and its icon deletes it. One onClick handles the header,
 * address, submit, dialog and agreement clicks by comparing the clicked view.
 */
package com.galnera.zeroshop.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.webview.WebViewLocationActivity;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.DialogUtils;
import com.galnera.zeroshop.model.AddressEntity;
import com.galnera.zeroshop.model.RealAddressEntity;
import com.galnera.zeroshop.model.RemarkEntity;
import com.galnera.zeroshop.model.RemarkView;
import com.galnera.zeroshop.model.ThirdAddressEntity;
import com.galnera.zeroshop.model.VirtualAddressEntity;
import com.galnera.zeroshop.tagview.FlowLayout;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.RealAddressItemView;
import com.galnera.zeroshop.widget.ThirdAddressItemView;
import com.galnera.zeroshop.widget.VirtualAddressItemView;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ApplyPrizeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvLeft;
    @ViewInject(id = R.id.tv_right, click = true)
    private TextView mTvRight;
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(id = R.id.tv_show, click = true)
    private TextView tv_show;

    @ViewInject(id = R.id.ed_message)
    private EditText ed_message;
    @ViewInject(id = R.id.btn_submit, click = true)
    private Button btn_submit;
    @ViewInject(click = true, id = R.id.layout_out)
    private LinearLayout layout_out;
    @ViewInject(click = true, id = R.id.tv_agreement)
    private TextView tvAgreement;
    /**
     * Dialog content is inflated once in initDialog and reused for every remark entry.
     */
    private View dialogView;//对话框view
    private Dialog dialog;
    private EditText ed_remark;
    private TextView tv_sure;//确认按钮
    private TextView tv_cancel;//取消按钮

    @ViewInject(id = R.id.layout_tag)
    private FlowLayout layout_tag;
    /**
     * The selected delivery address is null until a result comes back from MyAddressActivity.
     * Submit refuses to run while it is null, because applyPrize reads entity.id.
     */
    private AddressEntity entity;
    @ViewInject(id = R.id.tv_shop_name)
    private TextView tv_shop_name;
    @ViewInject(id = R.id.iv_shops)
    private ImageView iv_shops;
    @ViewInject(id = R.id.tv_shop_detail)
    private TextView tv_shop_detail;

    private String id;
    /**
     * Holds the tag views in the same order as entities, so an index stored as a view tag
     * addresses both lists.
     */
    private List<RemarkView> views;
    private String image;
    private String title;
    private String detail;

    @ViewInject(id = R.id.ll_address)
    private LinearLayout llAddress;
    @ViewInject(id = R.id.tv_name)
    private TextView tv_name;
    @ViewInject(id = R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(id = R.id.tv_detail)
    private TextView tv_detail;

    @ViewInject(id = R.id.iv_icon_address)
    private ImageView iv_icon_address;
    @ViewInject(id = R.id.iv_arrow_right)
    private ImageView iv_arrow_right;
    @ViewInject(id = R.id.checkbox_third)
    private CheckBox checkBox_third;
    /**
     * The add-remark tag. onClick matches it by identity, so this field must hold the instance
     * currently in layout_tag, and addTagView replaces it on every rebuild.
     */
    RemarkView remarkView;
    /**
     * Snapshot of the database rows taken by each addTagView call; delete clicks index into it.
     */
    List<RemarkEntity> entities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_prize);
    }

    public void initDialog() {
        dialogView = View.inflate(mActivity, R.layout.dialog_with_editlayout, null);
        ed_remark = dialogView.findViewById(R.id.ed_remark);
        tv_sure = dialogView.findViewById(R.id.commit_btn);
        tv_cancel = dialogView.findViewById(R.id.cancle_btn);
        dialog = DialogUtils.createDialog(mActivity, dialogView, R.style.Trans_Fullscreen, Gravity.CENTER);
        tv_sure.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        // When the table is empty, one default remark is stored so the tag strip has an entry on
        // first use. Because initData calls this before addTagView, the stored row shows at once.
        List<RemarkEntity> listTemp = mApplication.getFastDb().queryAll(RemarkEntity.class);
        if (listTemp == null || listTemp.size() == 0) {
            // This local variable shadows the address field entity; only the new remark is
            // affected.
            RemarkEntity entity = new RemarkEntity();
            entity.message = "零钱币";
            mApplication.getFastDb().insert(entity);
        }
    }

    /**
     * Background cycle for remark tags. addTagView picks index i % 4, so the fifth remark (i = 4)
     * gets the same background as the first remark and the add tag.
     */
    public final int[] TAG_VIEW_BG = new int[]{R.drawable.shape_tag_blue_radius,
            R.drawable.shape_tag_green_radius, R.drawable.shape_tag_orange_radius, R.drawable.shape_tag_pink_radius};

    @Override
    public void initData() {
        mTvCentre.setText("申请奖品寄出");
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);
        // The long extra is kept as a string because it is only sent as the ghid parameter; it is
        // "0" when absent.
        id = getIntent().getLongExtra("id", 0L) + "";
        image = getIntent().getStringExtra("image");
        title = getIntent().getStringExtra("title");
        detail = getIntent().getStringExtra("detail");
        mImageLoader.displayImage(image, iv_shops);
        tv_shop_name.setText(title);
        tv_shop_detail.setText(detail);
        LUtils.i("能获取到商品的信息没");
        views = new ArrayList<>();
        entities = new ArrayList<>();

        // Shows the add tag at once; addTagView below clears the strip and builds a new add tag
        // with the same look, followed by all stored remarks.
        remarkView = new RemarkView(mActivity);
        remarkView.textView.setText("添加备注便签");
        remarkView.view.setBackgroundResource(TAG_VIEW_BG[0]);
        remarkView.view.setTag(-1);
        remarkView.imageview.setVisibility(View.GONE);
        remarkView.view.setOnClickListener(this);
        layout_tag.addView(remarkView.view);
        // initDialog has to run first: it creates ed_remark and the dialog, and stores the default
        // remark that addTagView then reads.
        initDialog();
        addTagView();
    }

    /**
     * 申请发货接口
     */
    public void applyPrize() {
        // The button stays disabled while the request runs and is re-enabled on both response and
        // error, which blocks duplicate submissions.
        btn_submit.setEnabled(false);
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("ghid", id);
        params.put("uid", mApplication.getUserInfo().id + "");
        params.put("addrid", entity.id + "");
        params.put("message", ed_message.getText().toString().trim());
        // The sign is an MD5 of what CommonEncode builds from the parameters put so far and the
        // APP_KEY resource, so it must be computed after every other parameter is put.
        params.put("sign", MD5Utils.MD5(CommonEncode.getEncode(params, getString(R.string.APP_KEY))));

        LUtils.i(params.toString());
        new JsonObjectRequest(mActivity, Request.Method.POST, "/user/applyprizes1", params) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                btn_submit.setEnabled(true);
                mProgressDialog.dissmissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                btn_submit.setEnabled(true);
                mProgressDialog.dissmissProgressDialog();
                try {
                    if (200 == response.optInt("code")) {
                        MessageUtils.alertMessageCENTER("申请发货成功");
                        mActivity.finish();
                    } else {
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 地址回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 matches the request code used when opening MyAddressActivity; other results and
        // cancellations leave the current address unchanged.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("address")) {
                entity = (AddressEntity) data.getSerializableExtra("address");
                // Removes the previous address row before the row for the new type is added.
                llAddress.removeAllViews();
                // The concrete subclass picks the row layout, and only a RealAddressEntity shows
                // the location icon and arrow. An entity that matches none of the three classes is
                // stored, but no row is drawn.
                if (entity instanceof RealAddressEntity) {
                    iv_icon_address.setVisibility(View.VISIBLE);
                    iv_arrow_right.setVisibility(View.VISIBLE);
                    llAddress.addView(new RealAddressItemView(mActivity, (RealAddressEntity) entity, false));
                } else if (entity instanceof VirtualAddressEntity) {
                    iv_icon_address.setVisibility(View.GONE);
                    iv_arrow_right.setVisibility(View.GONE);
                    llAddress.addView(new VirtualAddressItemView(mActivity, (VirtualAddressEntity) entity, false));
                } else if (entity instanceof ThirdAddressEntity) {
                    iv_icon_address.setVisibility(View.GONE);
                    iv_arrow_right.setVisibility(View.GONE);
                    llAddress.addView(new ThirdAddressItemView(mActivity, (ThirdAddressEntity) entity, false));
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Each click first hides the soft keyboard, using the clicked view's window token.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (v == mTvLeft) {
            mActivity.finish();
        } else if (v == layout_out || v == tv_show) {
            Intent intent = new Intent(mActivity, MyAddressActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1000);
        } else if (v == btn_submit) {
            if (entity == null) {
                MessageUtils.alertMessageCENTER("请选择收货地址");
                return;
            }
            applyPrize();
        } else if (v == remarkView.view) {
            dialog.show();
        } else if (v == tv_sure) {
            if (ed_remark.length() == 0) {
                MessageUtils.alertMessageCENTER("请输入备注");
            } else {
                // A local RemarkEntity, separate from the address field entity.
                RemarkEntity entity = new RemarkEntity();
                entity.setMessage(ed_remark.getText().toString());
                // Clears the input so the dialog opens empty next time.
                ed_remark.setText("");
                mApplication.getFastDb().insert(entity);
                addTagView();
                dialog.dismiss();
            }
        } else if (v == tv_cancel) {
            dialog.dismiss();
        } else if (v == tvAgreement) {
            Intent intent = new Intent(this, WebViewLocationActivity.class);
            intent.putExtra("loadUrl", "http://shop.example/app/dbxy.html");
            startActivity(intent);
        }
    }

    public void addTagView() {
        // Rebuilds from scratch: reload all remarks, empty the strip and views, then add the add
        // tag and one tag per remark in query order. Example: three stored remarks give four
        // children, the add tag with tag -1 and remarks tagged 0, 1 and 2.
        entities.clear();
        entities.addAll(mApplication.getFastDb().queryAll(RemarkEntity.class));
        layout_tag.removeAllViews();
        views.clear();

        remarkView = new RemarkView(mActivity);
        remarkView.textView.setText("添加备注便签");
        remarkView.view.setBackgroundResource(TAG_VIEW_BG[0]);
        remarkView.view.setTag(-1);
        remarkView.imageview.setVisibility(View.GONE);
        remarkView.view.setOnClickListener(this);
        layout_tag.addView(remarkView.view);

        int i = 0;
        for (RemarkEntity entity : entities) {
            RemarkView view = new RemarkView(mActivity);
            view.textView.setText(entity.getMessage());
            view.view.setBackgroundResource(TAG_VIEW_BG[i % 4]);
            // Tag i is the index into both entities and views; the add tag uses -1, so it never
            // matches a remark index.
            view.view.setTag(i);
            view.imageview.setTag(i++);
            view.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the row at this index in entities, then rebuilds so every remaining
                    // tag gets a new index matching the shorter list.
                    mApplication.getFastDb().delete(entities.get((int) v.getTag()));
                    addTagView();
                }
            });
            view.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message box ends up holding exactly the tapped remark's text, replacing
                    // whatever was typed before.
                    ed_message.setText("");
                    ed_message.setText(views.get((int) v.getTag()).textView.getText().toString());
                }
            });
            layout_tag.addView(view.view);
            views.add(view);
        }
    }
}
