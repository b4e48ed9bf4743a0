/*
 * Shows the cart rows kept in the local FastDb store, keeps a running count and total for the
 * selected rows, and passes that selection to the order screen. initData wires the views, loads
 * the stored settings and rows, and registers a receiver that closes the screen. onResume and
 * every buy-count change reported by the adapter rerun initShopDetail, which writes the rows back,
 * recomputes shopCount and moneyCount, redraws the summary and broadcasts an update. When the cart
 * is empty, a recommendation strip is loaded over the network instead. onClick tells its sources
 * apart by view identity, and its buy branch reads the totals left by the latest initShopDetail
 * run.
 */
package com.galnera.zeroshop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.BaseRecyclerView;
import com.galnera.zeroshop.adapter.RecommendShopAdapter;
import com.galnera.zeroshop.adapter.ShopCartAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.ASKDialogHolder;
import com.galnera.zeroshop.dialog.SettingCartDialog;
import com.galnera.zeroshop.model.LQGGoodsItemEntity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.PreferenceUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车界面
 */
public class ShopCartActivity extends BaseActivity implements View.OnClickListener, AdapterView
        .OnItemClickListener, AdapterView.OnItemLongClickListener, ShopCartAdapter.ByCountChangeListener {
    @ViewInject(id = R.id.listview, itemClick = true)
    private ListView mListview;

    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvleft;

    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;

    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvright;

    @ViewInject(click = true, id = R.id.tv_go_shopping)
    private TextView tvGoShopping;// 去购物

    @ViewInject(click = true, id = R.id.btn_buy)
    private Button btn_buy;// 购买

    @ViewInject(id = R.id.layout_no_date)
    private LinearLayout layout_no_date;// 空数据布局

    @ViewInject(id = R.id.tv_by_detail)
    private TextView tv_by_detail;

    @ViewInject(id = R.id.recycler_recommend)
    private RecyclerView mRecyclerRecommend;

    @ViewInject(id = R.id.ll_recommend)
    private LinearLayout llRecommend;

    /**
     * Replaced by a new list, together with a new adapter, each time initRecyclerRecommend runs.
     */
    private List<LQGGoodsItemEntity> mRecommendList;
    private RecommendShopAdapter recommendAdapter;

    private ShopCartAdapter mCartAdapter;
    private Drawable mDrawable;
    private List<ShopCartEntity> mList;
    /**
     * Confirming this dialog removes every row whose isDelete flag is set, from both the list and
     * the store.
     */
    private ASKDialogHolder mDialogHolderDelete;// 删除对话框
    private ASKDialogHolder dialogHolderBuy;

    /**
     * Built on the first settings tap and reused after that, so its buttons are wired only once.
     */
    private SettingCartDialog mSettingDialog;
    /**
     * These three values are read from preferences in initData, shown and edited in the settings
     * dialog, and saved back when it is confirmed.
     */
    private int mDefaultValue;// 默认值
    private int mDefaultAdd;// 累加
    private int mDefaultMinus;// 累减
    /**
     * Both totals are recomputed only by initShopDetail; the buy branch of onClick reads them
     * without recomputing.
     */
    private int shopCount = 0;
    private int moneyCount = 0;

    /**
     * Registered in initData and unregistered in onDestroy, so the two calls must stay paired.
     */
    private CloseThisReceiver closeThisReceiver;

    /**
     * Fetched again on each buy tap, so a login made after opening the screen is picked up.
     */
    private UserInfoEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcart);
    }

    @Override
    public void initData() {
        mDrawable = getResources().getDrawable(R.mipmap.icon_setting_shop);
        // setCompoundDrawables uses the drawable's own bounds and does not size it, so without
        // setBounds the icon would have zero size and stay invisible.
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        mTvright.setCompoundDrawables(null, null, mDrawable, null);

        mTvcentre.setText("购物车");
        mTvleft.setText("返回");
        mTvright.setText("");

        // When nothing has been saved yet, the defaults are 5 for the value, 1 for the step up and
        // 1 for the step down.
        mDefaultValue = PreferenceUtils.getInstance(getApplicationContext()).getInt("default_value", 5);
        mDefaultAdd = PreferenceUtils.getInstance(getApplicationContext()).getInt("default_add", 1);
        mDefaultMinus = PreferenceUtils.getInstance(getApplicationContext()).getInt("default_minus", 1);

        mList = new ArrayList<ShopCartEntity>();
        // The adapter holds this same list instance and calls buyCountChange on this activity when
        // a quantity changes.
        mCartAdapter = new ShopCartAdapter(mList, mActivity, mImageLoader, this);
        mListview.setAdapter(mCartAdapter);
        initShopCartData();

        closeThisReceiver = new CloseThisReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galnera.colse.ShopCartView");
        mActivity.registerReceiver(closeThisReceiver, filter);

        mDialogHolderDelete = new ASKDialogHolder(mActivity);
        // Both dialog holders send their buttons to this activity's onClick, which picks the
        // action by comparing view references.
        mDialogHolderDelete.mBtnSure.setOnClickListener(this);
        mDialogHolderDelete.mBtnCancel.setOnClickListener(this);

        dialogHolderBuy = new ASKDialogHolder(mActivity);
        dialogHolderBuy.mBtnSure.setOnClickListener(this);
        dialogHolderBuy.mBtnCancel.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivity.unregisterReceiver(closeThisReceiver);
    }

    public void initShopCartData() {
        // Clearing and refilling the existing list keeps the instance the adapter already holds,
        // so no new adapter is needed.
        mList.clear();
        mList.addAll(mApplication.getFastDb().queryAll(ShopCartEntity.class));
        initShopDetail();
    }

    public void initShopDetail() {
        // A cart with at least one row takes the summary path; an empty or missing list takes the
        // recommendation path.
        if (mList != null && mList.size() >= 1) {
            layout_no_date.setVisibility(View.GONE);
            shopCount = 0;
            moneyCount = 0;
            for (int i = 0; i < mList.size(); i++) {
                // Each row, selected or not, is written back first, so quantity edits made through
                // the adapter persist in the store.
                mApplication.getFastDb().update(mList.get(i));
                // isDelete marks the rows that are ticked; only those count toward the totals, the
                // buy request and deletion.
                if (!mList.get(i).isDelete) continue;
                // The total counts buyNum times by_multi of the rows selected for purchase; for
                // example buyNum 3 and by_multi 2 add 6 to the total.
                moneyCount += mList.get(i).buyNum * mList.get(i).by_multi;
                // shopCount counts selected rows, not units, so two rows of 5 items each give 2.
                shopCount++;
            }

            //着重号变色
            ForegroundColorSpan totalSpan = new
                    ForegroundColorSpan(mActivity.getResources().getColor(R.color.theme_comm_red));
            ForegroundColorSpan countSpan = new
                    ForegroundColorSpan(mActivity.getResources().getColor(R.color.theme_comm_red));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("共");
            builder.append(shopCount + "");
            // The count span starts at index 1, right after the one-character prefix; for 2 rows
            // worth 6 the text reads 共2种商品，合计6零币 with the 2 and the 6 in red.
            builder.setSpan(countSpan, 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("种商品，合计");
            int totalStart = builder.length();
            builder.append(moneyCount + "");
            builder.setSpan(totalSpan, totalStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("零币");
            tv_by_detail.setText(builder);

            // Other screens listening for this action are told after every recompute that the cart
            // has changed.
            Intent intent = new Intent();
            intent.setAction("com.galnera.update.ShopCartView");
            mActivity.sendBroadcast(intent);

        } else {
            layout_no_date.setVisibility(View.VISIBLE);
            // Every pass through the empty branch rebuilds the recommendation strip and sends a
            // new request.
            initRecommendShop();
            // The broadcast is sent only when the list exists but holds no rows.
            if (mList != null && mList.size() == 0) {
                Intent intent = new Intent("com.galnera.update.ShopCartView");
                mActivity.sendBroadcast(intent);
            }
        }
    }

    private void initRecommendShop() {
        initRecyclerRecommend();
    }

    private void initRecyclerRecommend() {
        mRecyclerRecommend.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerRecommend.setLayoutManager(linearLayoutManager);
        mRecyclerRecommend.setItemAnimator(new DefaultItemAnimator());

        // A fresh list and adapter are built on each call, so earlier recommendations are dropped.
        mRecommendList = new ArrayList<>();
        recommendAdapter = new RecommendShopAdapter(mRecommendList, this, mImageLoader);
        recommendAdapter.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener<LQGGoodsItemEntity>() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, LQGGoodsItemEntity data) {
                // Clicks are ignored until at least one recommendation has been loaded.
                if (mRecommendList.size() >= 1) {
                    Intent intent = new Intent(mActivity, ShopDetailActivity.class);
                    intent.putExtra("id", data.id);
                    mActivity.startActivity(intent);
                }
            }
        });

        mRecyclerRecommend.setAdapter(recommendAdapter);
        getRecommendData();
    }

    /**
     * 获取推荐数据
     */
    public void getRecommendData() {
        HashMap<String, String> map = ParamUtils.getParams(mApplication);
        // Building the request sends it (see JsonObjectRequest).
        new JsonObjectRequest(mActivity, Request.Method.GET,
                "/goods/recommend", map) {
            @Override
            public void onStart() {
                super.onStart();
                LUtils.i("获取推荐数据开始");
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.i("获取推荐数据成功:", response.toString());
                // Only code 200 is handled; any other code leaves the strip as it was, with no
                // message.
                if (200 == response.optInt("code")) {
                    JSONArray jsonArray = response.optJSONArray("data");

                    if (jsonArray != null && jsonArray.length() > 0) {
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic element type so Gson builds
                        // LQGGoodsItemEntity objects instead of plain maps.
                        List<LQGGoodsItemEntity> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<LQGGoodsItemEntity>>() {
                        }.getType());
                        // The old recommendations are replaced, not appended, and the strip
                        // becomes visible only once data arrives.
                        mRecommendList.clear();
                        mRecommendList.addAll(list);
                        recommendAdapter.notifyDataSetChanged();
                        llRecommend.setVisibility(View.VISIBLE);
                    } else {
                        // A successful reply with no items shows the server's detail text instead.
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network failure is only logged, and the strip stays hidden or unchanged.
                LUtils.i("获取推荐数据失败", error.toString());
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v == mTvleft || v == tvGoShopping) {
            mActivity.finish();
        } else if (v == btn_buy) {// 购买

            // Login is checked before the cart, so a logged-out user is sent to LoginActivity even
            // with items in the cart.
            entity = mApplication.getUserInfo();
            if (entity == null) {
                MessageUtils.alertMessageCENTER("您还没有登陆，请登录");
                startActivity(new Intent(mActivity, LoginActivity.class));
                return;
            }

            if (mList == null || mList.size() == 0) {
                MessageUtils.alertMessageCENTER("购物空空如也，马上去添加吧。");
                return;
            }

            // A positive total means at least one selected row has a positive buyNum times
            // by_multi.
            if (moneyCount > 0) {
                boolean isFrist = true;
                String ghids = "";
                String times = "";
                String multis = "";
                for (int i = 0; i < mList.size(); i++) {

                    if (mList.get(i).isDelete) {

                        // One selected row with a zero quantity stops the whole purchase before
                        // the intent is built.
                        if (mList.get(i).buyNum < 1) {
                            MessageUtils.alertMessageCENTER("购买数量不能为0");
                            return;
                        }

                        // The period count is checked only for rows whose isten is 1.
                        if (1 == mList.get(i).isten && mList.get(i).by_multi < 1) {
                            MessageUtils.alertMessageCENTER("购买期数不能为0");
                            return;
                        }

                        // The three strings stay in the same row order; rows id 7 (3 units, multi
                        // 2) and id 9 (1 unit, multi 1) give ghids 7,9, times 3,1 and multis 2,1.
                        if (isFrist) {
                            ghids += mList.get(i).id;
                            times += mList.get(i).buyNum;
                            multis += mList.get(i).by_multi;
                            isFrist = false;

                        } else {
                            ghids += "," + mList.get(i).id;
                            times += "," + mList.get(i).buyNum;
                            multis += "," + mList.get(i).by_multi;
                        }
                    }
                }
                /**跳转下单界面*/
                Intent intent = new Intent(mActivity, OrderSureActivity.class);
                // totalPrice and shopCount cover the same selected rows as ghids.
                intent.putExtra("totalPrice", moneyCount);
                intent.putExtra("ghids", ghids);
                intent.putExtra("times", times);
                intent.putExtra("multis", multis);
                intent.putExtra("shopCount", shopCount);

                mCartAdapter.notifyDataSetChanged();
                mActivity.startActivity(intent);
            } else {
                MessageUtils.alertMessageCENTER("请选择要购买的商品");
            }

        } else if (v == mTvright) {// 默认设置

            // Listeners are set only when the dialog is first built, since the same dialog is
            // reused later.
            if (mSettingDialog == null) {
                mSettingDialog = new SettingCartDialog(this);
                mSettingDialog.mBtnCancel.setOnClickListener(this);
                mSettingDialog.mBtnSure.setOnClickListener(this);
            }
            // Each opening refills the fields with the current values and puts the cursor at the
            // end of the text.
            mSettingDialog.mEtDefaultValue.setText(mDefaultValue + "");
            mSettingDialog.mEtDefaultValue.setSelection(mSettingDialog.mEtDefaultValue.length());
            mSettingDialog.mEtDefaultAdd.setText(mDefaultAdd + "");
            mSettingDialog.mEtDefaultAdd.setSelection(mSettingDialog.mEtDefaultAdd.length());
            mSettingDialog.mEtDefaultMinus.setText(mDefaultMinus + "");
            mSettingDialog.mEtDefaultMinus.setSelection(mSettingDialog.mEtDefaultMinus.length());
            if (!mSettingDialog.mDialog.isShowing()) {
                mSettingDialog.mDialog.show();
            }
        } else if (v == mDialogHolderDelete.mBtnSure) {// 删除商品
            mDialogHolderDelete.mDialog.dismiss();

            // Removing through the iterator lets rows be dropped while looping without a
            // ConcurrentModificationException.
            Iterator<ShopCartEntity> iterator = mList.iterator();
            while (iterator.hasNext()) {
                ShopCartEntity cartEntity = iterator.next();
                if (cartEntity.isDelete) {
                    mApplication.getFastDb().delete(cartEntity);
                    iterator.remove();
                }
            }
            if (mList != null && mList.size() >= 1) {
                layout_no_date.setVisibility(View.GONE);
            } else {
                layout_no_date.setVisibility(View.VISIBLE);
            }
            mCartAdapter.notifyDataSetChanged();
            MessageUtils.alertMessageCENTER("删除成功");
            // Recomputing afterwards refreshes the totals and sends the update broadcast for the
            // smaller cart.
            initShopDetail();
        } else if (v == mDialogHolderDelete.mBtnCancel) {// 取消删除
            mDialogHolderDelete.mDialog.dismiss();
        } else if (v == mSettingDialog.mBtnCancel) {// 默认设置取消

            mSettingDialog.mDialog.dismiss();
        } else if (v == mSettingDialog.mBtnSure) {// 默认设置确定

            // The three entered values replace the current ones and are saved so initData reads
            // them on the next visit.
            mDefaultValue = Integer.parseInt(mSettingDialog.mEtDefaultValue.getText().toString().trim());
            mDefaultAdd = Integer.parseInt(mSettingDialog.mEtDefaultAdd.getText().toString().trim());
            mDefaultMinus = Integer.parseInt(mSettingDialog.mEtDefaultMinus.getText().toString().trim());
            PreferenceUtils.getInstance(getApplicationContext()).saveInt("default_value", mDefaultValue);
            PreferenceUtils.getInstance(getApplicationContext()).saveInt("default_add", mDefaultAdd);
            PreferenceUtils.getInstance(getApplicationContext()).saveInt("default_minus", mDefaultMinus);
            mSettingDialog.mDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mList is set only in initData, so the reload is skipped until that setup has run.
        if (mList != null) {
            initShopCartData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void buyCountChange() {
        // Called by ShopCartAdapter after a quantity change, so the totals and summary follow each
        // edit.
        initShopDetail();
    }

    /**
     * Finishes this screen whenever the com.galnera.colse.ShopCartView action is broadcast.
     */
    class CloseThisReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mActivity.finish();
        }
    }
}
