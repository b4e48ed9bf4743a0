/*
 * Implements the order confirmation and payment screen: the order total comes in as Intent extras,
 * the user may apply one red packet and their account balance, and any remainder is charged
 * through one of several external payment channels. Red packets (initHongBao) and payment channels
 * (getPayData) are fetched in initData and drive two lists whose selections, together with the
 * balance checkbox, set payPrize and the remaining external amount. Pressing pay either calls
 * buyShop directly when the balance covers payPrize, or calls goBuy to charge the shortfall. A
 * successful charge comes back through paySucess, WXReceiver or onActivityResult, and each of
 * these then calls buyShop to place the order. Many fields are shared between anonymous listeners
 * and request callbacks.
 */
package com.galnera.zeroshop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.PayAdapter;
import com.galnera.zeroshop.alipay.ZFBHandler;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.ASKDialogHolder;
import com.galnera.zeroshop.model.HongBaoEntity;
import com.galnera.zeroshop.model.PayEntity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.services.UserInforService;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.CommonUtils;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSureActivity extends BaseActivity implements View.OnClickListener, ZFBHandler.ZFBPaySucessListener, AdapterView.OnItemClickListener {
    private List<HongBaoEntity> list;
    /**
     * Order total before any red packet discount, taken from the "totalPrice" extra; used as the
     * base each time the packet selection changes.
     */
    private int totalPrice;
    /**
     * Amount still to be paid after the selected red packet's discount; stays equal to totalPrice
     * when no packet is selected, and 0 means the packet covers everything.
     */
    private int payPrize;
    private int shopCount;
    /**
     * Comma-separated cart entry ids sent to the buy request; on success each id is split out and
     * deleted from the local ShopCartEntity table.
     */
    private String ghids;
    private String multis;
    /**
     * times and multis are passed through unchanged from the Intent to the buy request.
     */
    private String times;
    private ZFBHandler zfbHandler;
    private IWXAPI msgApi;

    @ViewInject(id = R.id.recyclerview)
    private RecyclerView recyclerview;
    @ViewInject(id = R.id.tv_is_hongbao)
    private TextView tv_is_hongbao;
    @ViewInject(id = R.id.tv_par_prize)
    private TextView tv_par_prize;
    @ViewInject(id = R.id.tv_total_num)
    private TextView tv_total_num;
    @ViewInject(id = R.id.tv_detail)
    private TextView tv_detail;
    @ViewInject(id = R.id.tv_jianshao)
    private TextView tv_jianshao;
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvleft;

    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvright;

    @ViewInject(click = true, id = R.id.btn_pay)
    private Button btn_pay;
    @ViewInject(id = R.id.mTvOutherPay)
    private TextView mTvOutherPay;

    @ViewInject(click = true, id = R.id.cb_yue)
    private CheckBox mCbYuE;
    @ViewInject(click = true, id = R.id.mLayoutYE)
    private LinearLayout mLayoutYE;
    @ViewInject(id = R.id.mTvremain)
    private TextView mTvremain;
    /**
     * Adapter for the horizontal red packet list; it holds the same list instance as the list
     * field, so entries added in initHongBao appear after notifyDataSetChanged.
     */
    private OrderSureAdapter adapter;
    /**
     * Registered in initData and unregistered in onDestroy; the two calls must stay paired on the
     * same LocalBroadcastManager.
     */
    private WXReceiver mWXReceiver;
    /**
     * Kept as a field because the request callback in goNowPay reads it after the request returns,
     * to join it with the server's reply.
     */
    private String preSignStr = "";
    @ViewInject(id = R.id.mListPay, itemClick = true)
    private ListView mListPay;

    private PayAdapter mPayAdapter;
    /**
     * The same list instance is given to PayAdapter, so getPayData refills it in place rather than
     * replacing it; goBuy indexes it with the adapter's selectPosition.
     */
    private ArrayList<PayEntity> mPatList;
    private ASKDialogHolder mDialogHolderCancel;
    /**
     * Reused across payments; prePayMessage overwrites its fields before each goNowPay call turns
     * them into a pre-sign string.
     */
    private PreSignMessageUtil preSign = new PreSignMessageUtil();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sure);
    }

    @Override
    public void initData() {
        mTvcentre.setText("支付订单");
        mTvleft.setText("返回");
        mTvright.setVisibility(View.INVISIBLE);
        // With no red packet chosen yet, the amount to pay starts equal to the total; a missing
        // extra leaves both at 0.
        payPrize = totalPrice = getIntent().getIntExtra("totalPrice", 0);
        shopCount = getIntent().getIntExtra("shopCount", 0);
        ghids = getIntent().getStringExtra("ghids");
        times = getIntent().getStringExtra("times");
        multis = getIntent().getStringExtra("multis");
        tv_total_num.setText(totalPrice + "零钱币");
        tv_detail.setText("您将花费" + totalPrice + "零钱币,购买" + shopCount + "种商品,点击下面的确认按钮支付吧.");
        tv_par_prize.setText(payPrize + "零钱币");
        tv_jianshao.setText("没有使用红包");
        // Shows the balance cached in the application's user info, which is also the balance every
        // later comparison in this screen uses.
        mTvremain.setText("(账户余额:" + mApplication.getUserInfo().balance + "零钱币" + ")");
        list = new ArrayList<HongBaoEntity>();
        adapter = new OrderSureAdapter(list);
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // Hidden until initHongBao receives at least one usable packet.
        recyclerview.setVisibility(View.GONE);
        // Both requests run asynchronously, so the lists fill in later while the rest of initData
        // continues.
        initHongBao();
        mPatList = new ArrayList<PayEntity>();
        mPayAdapter = new PayAdapter(mPatList, mActivity, mImageLoader);
        mListPay.setAdapter(mPayAdapter);
        getPayData();
        // Tapping a selected packet clears it and restores the full price; tapping another packet
        // selects it and subtracts its discount. For example, with a total of 50 and a packet
        // discount of 10, payPrize becomes 40 and the saving text shows 10.
        adapter.setListener(new Listener() {
            @Override
            public void onItemLongClick(View v, int position) {
                // A long press only moves the highlight; it does not change payPrize.
                adapter.selectPosition = position;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(View v, int position) {
                // Deselecting also re-applies the default balance choice: checked when the balance
                // is positive, unchecked otherwise.
                if (adapter.selectPosition == position) {
                    adapter.selectPosition = -1;
                    payPrize = totalPrice;
                    tv_jianshao.setText("没有使用红包");
                    if (mApplication.getUserInfo().balance > 0) {
                        mCbYuE.setChecked(true);
                    } else {
                        mCbYuE.setChecked(false);
                    }
                } else {
                    adapter.selectPosition = position;
                    payPrize = totalPrice - list.get(position).discount;
                    tv_jianshao.setText("您使用了红包支付，本次支付将节省" + (totalPrice - payPrize) + "零钱币");
                }

                // When the discount covers the whole price, the balance box is forced on and no
                // external channel stays selected.
                if (payPrize == 0) {
                    mCbYuE.setChecked(true);
                    mPayAdapter.setSelect(-1);

                }
                adapter.notifyDataSetChanged();
                tv_par_prize.setText(payPrize + "零钱币");
                // Toggling twice leaves the box in its current state but fires the change
                // listener, so the external amount is recalculated for the new payPrize. When
                // payPrize is 0, the listener re-checks the box each time it is cleared, so it
                // ends up checked.
                mCbYuE.setChecked(!mCbYuE.isChecked());
                mCbYuE.setChecked(!mCbYuE.isChecked());
            }
        });
        // Confirmation dialog shown on back or on the left title button: "继续支付" only dismisses it,
        // while "我要离开" dismisses it and finishes the activity.
        mDialogHolderCancel = new ASKDialogHolder(mActivity);
        mDialogHolderCancel.mTvMessage.setText("您的订单尚未支付完成，确定要放弃中奖的机会吗？");
        mDialogHolderCancel.mBtnSure.setText("继续支付");
        mDialogHolderCancel.mBtnCancel.setText("我要离开");
        mDialogHolderCancel.mBtnSure.setOnClickListener(this);
        mDialogHolderCancel.mBtnCancel.setOnClickListener(this);
        // Keeps the external amount label and channel selection in sync with the balance checkbox.
        // For example, with payPrize 50 and balance 30, checking the box selects the first channel
        // and shows ￥20; unchecking it shows ￥50.
        mCbYuE.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With nothing left to pay, the box cannot be unchecked.
                if (payPrize == 0) {
                    if (!isChecked) {
                        mCbYuE.setChecked(true);
                    }
                } else {
                    // If the balance covers payPrize, no external channel is needed, so any
                    // channel selection and the amount label are cleared.
                    if (isChecked) {
                        if (payPrize > mApplication.getUserInfo().balance) {
                            mPayAdapter.setSelect(0);
                            mTvOutherPay.setText("￥" + (payPrize - mApplication.getUserInfo().balance));
                        } else {
                            mPayAdapter.setSelect(-1);
                            mTvOutherPay.setText("");
                        }

                    } else {
                        mTvOutherPay.setText("￥" + payPrize);
                    }
                }
            }
        });
        // setChecked only notifies the listener when the state changes; toggling first ensures the
        // listener runs at least once and that its last run matches the final state set just
        // below.
        mCbYuE.setChecked(!mCbYuE.isChecked());
        if (mApplication.getUserInfo().balance > 0) {
            mCbYuE.setChecked(true);
        } else {
            mCbYuE.setChecked(false);
        }
        // This activity is passed as the ZFBHandler's success listener, which leads back to
        // paySucess.
        zfbHandler = new ZFBHandler(this);
        msgApi = WXAPIFactory.createWXAPI(mActivity, null);
        mWXReceiver = new WXReceiver();
        // Listens for the local "com.zeroshop.charmoney" broadcast; each one received triggers
        // buyShop.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mWXReceiver, new IntentFilter("com.zeroshop.charmoney"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mWXReceiver);
    }

    /**
     * Places the order on the server once payment is covered, by balance alone or after an
     * external charge. The pay button is disabled until the request answers or fails, so the order
     * cannot be submitted twice in a row.
     */
    public void buyShop() {
        btn_pay.setEnabled(false);
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("ghids", ghids);
        // With no packets loaded, rid is sent as "0". When packets exist but none is selected, rid
        // is not added at all.
        if (list == null || list.size() == 0)
            params.put("rid", "0");
        else {
            if (adapter.selectPosition > -1 && adapter.selectPosition < list.size())
                params.put("rid", list.get(adapter.selectPosition).id + "");
        }
        params.put("times", times);
        params.put("multis", multis);
        // The signature is computed over the params map, so it must be added after every other
        // parameter is in place.
        params.put("sign", MD5Utils.MD5(CommonEncode.getEncode(params, mActivity.getString(R.string.APP_KEY))));
        new JsonObjectRequest(mActivity, Method.POST, "/goods/multibuy2", params) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                mProgressDialog.dissmissProgressDialog();
                btn_pay.setEnabled(true);
                LUtils.i("支付结果:" + response.toString());
                try {
                    // On success the cart is refreshed and closed, goods are refreshed,
                    // UserInforService is started, the bought cart entries are removed locally,
                    // and the screen closes. Any exception while reading the reply is caught and
                    // printed.
                    if (200 == response.optInt("code")) {
                        // 通知刷新购物车
                        Intent intent = new Intent();
                        intent.setAction("com.galnera.update.ShopCartView");
                        mActivity.sendBroadcast(intent);
                        startService(new Intent(mActivity, UserInforService.class));
                        // ghids was passed in by the caller; splitting it yields one id per cart
                        // entry to delete, for example "3,8" deletes entries 3 and 8.
                        String[] ids = ghids.split(",");
                        if (ids != null && ids.length > 0) {
                            for (int i = 0; i < ids.length; i++) {
                                mApplication.getFastDb().delete(ShopCartEntity.class, ids[i]);
                            }
                        }
                        //通知更新刷新状态
                        Intent intentUpdate = new Intent();
                        intentUpdate.setAction("com.galnera.update.goods");
                        mActivity.sendBroadcast(intentUpdate);
                        //通知关闭购物车
                        Intent intentCloseShopCart = new Intent();
                        intentCloseShopCart.setAction("com.galnera.colse.ShopCartView");
                        mActivity.sendBroadcast(intentCloseShopCart);

                        // The activity finishes before the message and result screen are shown;
                        // startActivity still works from the finishing activity.
                        mActivity.finish();
                        MessageUtils.alertMessageCENTER(response.optJSONObject("data").optString("msg"));
                        // Only a nested data.code of 1 opens PayResultActivity, which receives the
                        // innermost data object as JSON text.
                        if (response.optJSONObject("data").optInt("code") == 1) {
                            startActivity(new Intent(mActivity, PayResultActivity.class).putExtra("json", response.optJSONObject("data").optJSONObject("data").toString()));
                        }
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
                btn_pay.setEnabled(true);
            }
        };
    }

    /**
     * Back presses never leave directly; they toggle the cancel dialog, and returning true
     * consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mDialogHolderCancel.mDialog.isShowing()) {
                mDialogHolderCancel.mDialog.dismiss();
            } else {
                mDialogHolderCancel.mDialog.show();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Fetches the red packets usable for totalPrice and appends them to the list shared with the
     * adapter. An empty or missing array leaves the packet list hidden and the "no packet" text
     * shown.
     */
    public void initHongBao() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("amount", totalPrice + "");
        new JsonObjectRequest(mActivity, Method.GET, "/redenvelop/usable", params) {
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
                    if (200 == response.optInt("code")) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        // A non-empty result swaps the placeholder text for the packet list and
                        // changes the hint to mention red packet savings.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            tv_is_hongbao.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            tv_detail.setText("您将花费" + totalPrice + "零钱币,购买" + shopCount + "种商品,选择红包有优惠哦.");
                            // Each JSON object is copied field by field; missing fields fall back
                            // to the opt defaults of empty string or 0.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HongBaoEntity baoEntity = new HongBaoEntity();
                                baoEntity.desc = jsonArray.optJSONObject(i).optString("desc");
                                baoEntity.discount = jsonArray.optJSONObject(i).optInt("discount");
                                baoEntity.end = jsonArray.optJSONObject(i).optString("end");
                                baoEntity.id = jsonArray.optJSONObject(i).optLong("id");
                                baoEntity.imgurl = jsonArray.optJSONObject(i).optString("imgurl");
                                baoEntity.minprice = jsonArray.optJSONObject(i).optInt("minprice");
                                baoEntity.start = jsonArray.optJSONObject(i).optString("start");
                                baoEntity.status = jsonArray.optJSONObject(i).optInt("status");
                                baoEntity.title = jsonArray.optJSONObject(i).optString("title");
                                list.add(baoEntity);
                            }
                            adapter.notifyDataSetChanged();
                        }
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

    /**
     * Binds each packet's title, end time and discount. selectPosition is -1 for none and
     * otherwise marks the highlighted packet; it is read by buyShop and written by the activity's
     * listener.
     */
    class OrderSureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public int selectPosition = -1;
        /**
         * Same list instance as the activity's list field, not a copy.
         */
        List<HongBaoEntity> list;
        Listener listener;

        public Listener getListener() {
            return listener;
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        public OrderSureAdapter(List<HongBaoEntity> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * The discount is drawn as digit images from HongBaoEntity.IMAGE_ID. For 125 the three
         * views show 1, 2 and 5; for 37 only the last two show 3 and 7; for 5 only the middle one
         * shows. A discount of 0 or less shows no digits.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            final HongBaoItemHolder holder = (HongBaoItemHolder) viewHolder;
            holder.tv_name.setText(list.get(position).title);
            holder.tv_time.setText(list.get(position).end);
            holder.iv_1.setVisibility(View.GONE);
            holder.iv_2.setVisibility(View.GONE);
            holder.iv_3.setVisibility(View.GONE);

            if (list.get(position).discount > 99) {
                holder.iv_1.setVisibility(View.VISIBLE);
                holder.iv_2.setVisibility(View.VISIBLE);
                holder.iv_3.setVisibility(View.VISIBLE);
                holder.iv_1.setImageResource(HongBaoEntity.IMAGE_ID[list.get(position).discount / 100]);
                holder.iv_2.setImageResource(HongBaoEntity.IMAGE_ID[(list.get(position).discount / 10 % 10)]);
                holder.iv_3.setImageResource(HongBaoEntity.IMAGE_ID[(list.get(position).discount % 100 % 10)]);
            } else if (list.get(position).discount > 9 && list.get(position).discount < 100) {
                holder.iv_2.setVisibility(View.VISIBLE);
                holder.iv_3.setVisibility(View.VISIBLE);
                holder.iv_2.setImageResource(HongBaoEntity.IMAGE_ID[(list.get(position).discount / 10)]);
                holder.iv_3.setImageResource(HongBaoEntity.IMAGE_ID[(list.get(position).discount % 10)]);
            } else if (list.get(position).discount > 0 && list.get(position).discount < 10) {
                holder.iv_2.setVisibility(View.VISIBLE);
                holder.iv_2.setImageResource(HongBaoEntity.IMAGE_ID[(list.get(position).discount)]);
            }
            // Views are recycled, so the select mark is hidden first and only shown again for the
            // selected row.
            holder.select.setVisibility(View.GONE);
            if (selectPosition == position) {
                holder.select.setVisibility(View.VISIBLE);
            }
            // getPosition is read at click time instead of the bound position, so the callback
            // gets the row's current position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(holder.itemView, holder.getPosition());
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(holder.itemView, holder.getPosition());
                    }
                    // Returning true consumes the long press so it does not also count as a click.
                    return true;
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout's own root layout params are not applied
            // against the RecyclerView.
            View view = View.inflate(mActivity, R.layout.item_order_hongbao, null);
            return new HongBaoItemHolder(view);
        }
    }

    class HongBaoItemHolder extends RecyclerView.ViewHolder {
        public ImageView iv_1, iv_2, iv_3, select;
        public TextView tv_name, tv_time;

        public HongBaoItemHolder(View itemView) {
            super(itemView);
            iv_1 = itemView.findViewById(R.id.iv_1);
            iv_2 = itemView.findViewById(R.id.iv_2);
            iv_3 = itemView.findViewById(R.id.iv_3);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            select = itemView.findViewById(R.id.iv_select);
        }
    }

    /**
     * Callbacks from the red packet list; the activity sets one in initData that updates payPrize
     * and the selection.
     */
    public static interface Listener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }

    /**
     * Handles the title back button, the pay button, both dialog buttons and the balance row.
     */
    @Override
    public void onClick(View v) {
        if (v == mTvleft) {
            mDialogHolderCancel.mDialog.show();
        } else if (v == btn_pay) {
            // With the balance unchecked, an external channel is required.
            if (!mCbYuE.isChecked()) {
                if (mPayAdapter.selectPosition == -1) {
                    MessageUtils.alertMessageCENTER("请至少选择一种支付方式");
                    return;
                }
            }

            // Balance checked: if it falls short, only the difference is charged externally. For
            // example, payPrize 50 and balance 30 calls goBuy("20"); with no channel selected, the
            // "余额不足" message is shown instead.
            if (mCbYuE.isChecked()) {
                if (payPrize > mApplication.getUserInfo().balance) {
                    if (mPayAdapter.selectPosition == -1) {
                        MessageUtils.alertMessageCENTER("余额不足");
                    } else {
                        goBuy(payPrize - mApplication.getUserInfo().balance + "");
                    }
                } else {
                    // The balance covers the whole amount, so the order is placed directly with no
                    // external charge.
                    buyShop();
                }
            } else {
                // Balance unchecked: the full payPrize is charged through the selected channel.
                goBuy(payPrize + "");
            }
        } else if (v == mDialogHolderCancel.mBtnSure) {
            mDialogHolderCancel.mDialog.dismiss();
        } else if (v == mDialogHolderCancel.mBtnCancel) {
            mDialogHolderCancel.mDialog.dismiss();
            mActivity.finish();
        } else if (v == mLayoutYE) {
            mCbYuE.setChecked(!mCbYuE.isChecked());
            if (mCbYuE.isChecked() && mApplication.getUserInfo().balance <= 0) {
                mCbYuE.setChecked(false);
            }
        }
    }

    /**
     * Any broadcast on the registered action is treated as a completed WeChat charge and places
     * the order; the intent contents are not inspected.
     */
    final class WXReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            buyShop();
        }
    }

    /**
     * Asks the server for WeChat payment parameters for the given amount, then hands them to
     * msgApi. The order itself is placed later, when WXReceiver gets its broadcast.
     */
    public void getWXCharge(String amount) {
        btn_pay.setEnabled(false);
        MessageUtils.alertMessageCENTER("将使用微信支付" + amount + "元");
        HashMap<String, String> hashMap = ParamUtils.getParams(mApplication);
        hashMap.put("amount", amount);
        hashMap.put("subject", "微信充值");
        hashMap.put("sign", MD5Utils.MD5(CommonEncode.getEncode(hashMap, mActivity.getString(R.string.APP_KEY))));
        new JsonObjectRequest(mActivity, Method.POST, "/payment/wxcharge", hashMap) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // The button is re-enabled as soon as the server answers, before the WeChat
                // payment itself finishes.
                btn_pay.setEnabled(true);
                LUtils.i("微信支付返回数据:", response.toString());
                if (200 == response.optInt("code")) {
                    JSONObject jsonData = response.optJSONObject("data");
                    PayReq request = new PayReq();
                    request.appId = jsonData.optString("appid");
                    request.partnerId = jsonData.optString("partnerid");
                    request.prepayId = jsonData.optString("prepayid");
                    request.packageValue = jsonData.optString("package");
                    request.nonceStr = jsonData.optString("noncestr");
                    request.timeStamp = jsonData.optString("timestamp");
                    request.sign = jsonData.optString("sign");
                    // The request is sent only when WXUtils.isExitsWx(msgApi) returns true;
                    // otherwise nothing more happens after the server reply.
                    if (WXUtils.isExitsWx(msgApi)) {
                        MessageUtils.alertMessageCENTER("正在唤起微信");
                        msgApi.sendReq(request);
                    }
                } else {
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                btn_pay.setEnabled(true);
            }
        };
    }

    /**
     * Called back through ZFBHandler.ZFBPaySucessListener; places the order after the Alipay
     * charge.
     */
    @Override
    public void paySucess() {
        buyShop();
    }

    /**
     * Asks the server for an Alipay order string for the given amount, then runs the Alipay
     * PayTask with it.
     */
    public void getZFBCharge(String amount) {

        btn_pay.setEnabled(false);
        MessageUtils.alertMessageCENTER("将使用支付宝支付" + amount + "元");
        HashMap<String, String> hashMap = ParamUtils.getParams(mApplication);
        hashMap.put("amount", amount);
        hashMap.put("subject", "支付宝充值");
        hashMap.put("sign", MD5Utils.MD5(CommonEncode.getEncode(hashMap, mActivity.getString(R.string.APP_KEY))));
        new JsonObjectRequest(mActivity, Method.POST, "/payment/alicharge", hashMap) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                btn_pay.setEnabled(true);
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                btn_pay.setEnabled(true);
                LUtils.i("支付宝支付返回数据:", response.toString());
                if (200 == response.optInt("code")) {
                    final JSONObject jsonData = response.optJSONObject("data");
                    // PayTask.pay is run off the main thread; its result string is posted to
                    // zfbHandler as an SDK_PAY_FLAG message, and the handler decides whether to
                    // call paySucess.
                    final Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(mActivity);
                            String result = alipay.pay(jsonData.optString("preStr"));
                            Message msg = new Message();
                            msg.what = ZFBHandler.SDK_PAY_FLAG;
                            msg.obj = result;
                            zfbHandler.sendMessage(msg);
                        }
                    };
                    // 在子线程中发起支付宝支付
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    MessageUtils.alertMessageCENTER("正在唤起支付宝");
                } else {
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
            }
        };
    }


    /**
     * Selects a payment channel. Selection is ignored when payPrize is 0, since nothing remains to
     * charge externally.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (payPrize == 0) {
            return;
        }
        mPayAdapter.setSelect(position);
        mPayAdapter.notifyDataSetChanged();
        // If the checked balance already covers payPrize, choosing a channel unchecks the balance,
        // so the channel pays the full amount; the checkbox listener then shows ￥payPrize.
        if (mCbYuE.isChecked() && mApplication.getUserInfo().balance >= payPrize) {
            if (mPayAdapter.selectPosition != -1) {
                mCbYuE.setChecked(false);
            }

        }
    }

    /**
     * Loads the payment channels into mPatList; the order of this list is what goBuy indexes and
     * what setSelect(0) in the checkbox listener picks as the default.
     */
    public void getPayData() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        new JsonObjectRequest(mActivity, Method.GET, "/common/chargechannels", params) {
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

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.i("获取支付数据", response.toString());

                if (200 == response.optInt("code")) {
                    // Parses data.pays with Gson into PayEntity objects, replacing the previous
                    // contents so repeated loads do not duplicate channels.
                    List<PayEntity> list = new Gson().fromJson(response.optJSONObject("data").optJSONArray("pays").toString(), new TypeToken<List<PayEntity>>() {
                    }
                            .getType());
                    mPatList.clear();
                    mPatList.addAll(list);
                    mPayAdapter.notifyDataSetChanged();
                } else {
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }

                // The progress dialog is dismissed on both the success and error-code branches.
                mProgressDialog.dissmissProgressDialog();
            }
        }
        ;
    }


    /**
     * Requests a charge token for the given amount and payType, then passes token_id, agent_id,
     * agent_bill_id and the type, joined by commas, to PribetraPlugin.pay.
     */
    private void goHFBPay(String amount, final String type) {
        HashMap<String, String> hashMap = ParamUtils.getParams(mApplication);
        hashMap.put("amount", amount);
        hashMap.put("payType", type);
        hashMap.put("sign", MD5Utils.MD5(CommonEncode.getEncode(hashMap, mActivity.getString(R.string.APP_KEY))));
        new JsonObjectRequest(mActivity, Method.POST, "/payment/heepaycharge", hashMap) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.i("微信汇付宝数据:", response.toString());
                if (200 == response.optInt("code")) {
                    JSONObject json = response.optJSONObject("data");
                    PribetraPlugin.pay(mActivity, json.optString("token_id") + "," + json.optString("agent_id") + "," + json.optString("agent_bill_id") + "," + type);
                } else {
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };
    }

    /**
     * Starts an external charge for the amount through the selected channel, chosen by its type
     * field. Callers only reach here after checking that a channel is selected, since
     * selectPosition indexes mPatList directly.
     */
    public void goBuy(String amount) {
        Map<String, String> map = new HashMap<String, String>();
        // Records analytics event "10002" with an empty attribute map and value 0 before any
        // channel starts.
        MobclickAgent.onEventValue(mActivity, "10002", map, 0);
        // Type 0 is the Alipay path and type 1 the WeChat path; a type not handled by any branch
        // does nothing.
        if (mPatList.get(mPayAdapter.selectPosition).type == 0) {
            MessageUtils.alertMessageCENTER("正在创建支付订单");
            getZFBCharge(amount);
        } else if (mPatList.get(mPayAdapter.selectPosition).type == 1) {
            MessageUtils.alertMessageCENTER("正在创建支付订单");
            getWXCharge(amount);
        } else if (mPatList.get(mPayAdapter.selectPosition).type == 2) {
            // Type 2 opens the channel's URL in a browser with user id, amount, app name, version,
            // device IMEI and OS appended; since the parameters start with "&", the URL is
            // expected to already contain a query.
            String url = mPatList.get(mPayAdapter.selectPosition).url;
            url += "&uid=" + mApplication.getUserInfo().id + "&amount=" + amount + "&app=" + mActivity.getString(R.string.APP_NAME) + "&version=" + mActivity.getString(R.string.VERSION) + "&zgid=" + CommonUtils.getIMEI(mActivity) + "&os=android";
            LUtils.i("网页地址" + url);
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } else if (mPatList.get(mPayAdapter.selectPosition).type == 3) {
            // Types 3 to 6 fill preSign with a channel code and then start goNowPay; prePayMessage
            // must run first because goNowPay reads the fields it sets.
            prePayMessage(amount, "12");
            goNowPay();
        } else if (mPatList.get(mPayAdapter.selectPosition).type == 4) {
            prePayMessage(amount, "11");
            goNowPay();
        } else if (mPatList.get(mPayAdapter.selectPosition).type == 5) {
            prePayMessage(amount, "25");
            goNowPay();
        } else if (mPatList.get(mPayAdapter.selectPosition).type == 6) {
            prePayMessage(amount, "");
            goNowPay();
        } else if (mPatList.get(mPayAdapter.selectPosition).type == 7) {
            // Type 7 goes through goHFBPay with a fixed payType.
            goHFBPay(amount, "22");
        }
    }

    /**
     * Builds the pre-sign message from preSign, has the server return its check part, and passes
     * both joined by "&" to BramelioPlugin.pay. Without an active connected network it only shows
     * a retry message.
     */
    private void goNowPay() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // Stored in the field so the response callback can prepend the same string it sent.
            preSignStr = preSign.generatePreSignMessage();
            HashMap<String, String> map = ParamUtils.getParams(mApplication);
            // The pre-sign string is URL-encoded before being sent as the msg parameter.
            map.put("msg", MerchantTools.urlEncode(preSignStr));
            new JsonObjectRequest(mActivity, Method.POST, "/payment/paynowcharge", map) {
                @Override
                public void onResponse(JSONObject response) {
                    super.onResponse(response);
                    if (response.optInt("code") == 200) {
                        LUtils.i("支付数据:", preSignStr + "&" + response.optJSONObject("data").optString("needcheckmsg"));
                        BramelioPlugin.pay(mActivity, preSignStr + "&" + response.optJSONObject("data").optString("needcheckmsg"));
                    } else {
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                }
            };

        } else {
            MessageUtils.alertMessageCENTER("获取支付数据失败,请重试");
        }
    }

    /**
     * Fills preSign for one charge: channel code, a fresh order number, the amount in hundredths,
     * fixed order fields, the notify URL on the app's HOST, and the user's id and nickname.
     */
    private void prePayMessage(String amount, String payType) {
        preSign.payChannelType = payType;
        // Order number is the user id, then a yyyyMMddHHmmss timestamp, then the current
        // milliseconds modulo 10000. For user id 42 that is "42", 14 timestamp digits, and one to
        // four more digits, since the remainder is not zero-padded.
        preSign.mhtOrderNo = mApplication.getUserInfo().id + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + System.currentTimeMillis() % 10000;
        // The amount must be an integer string or parseInt throws; it is multiplied by 100, so
        // "20" becomes "2000".
        preSign.mhtOrderAmt = "" + Integer.parseInt(amount) * 100;
        preSign.appId = "YOUR_BRAMELIO_APP_ID";
        preSign.mhtOrderName = "零钱购充值";
        preSign.mhtOrderType = "01";
        preSign.mhtCurrencyType = "156";
        preSign.mhtOrderDetail = "零钱购充值";
        preSign.mhtOrderTimeOut = "3600";
        preSign.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        preSign.notifyUrl = getResources().getString(R.string.HOST) + "/payment/paynownotify";
        preSign.mhtCharset = "UTF-8";
        preSign.mhtReserved = mApplication.getUserInfo().id + "";
        preSign.consumerId = mApplication.getUserInfo().id + "";
        preSign.consumerName = mApplication.getUserInfo().nickName + "";
    }

    /**
     * Handles results returned by the external payment activities. Both branches place the order
     * only on their own success code and just show a message for the others; the two branches read
     * respCode with different meanings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In this branch "01" means success and places the order, "00" means still processing, and
        // "-1" means failure.
        if (resultCode == 4128) {
            Bundle extras = data.getExtras();
            String respCode = extras.getString("respCode");
            if ("01".equals(respCode)) {
                Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
                buyShop();
            }

            if ("00".equals(respCode)) {
                Toast.makeText(getApplicationContext(), "处理中...", Toast.LENGTH_SHORT).show();
            }

            if ("-1".equals(respCode)) {
                Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Here "00" means success: it records analytics event "10003" and places the order.
            // "01", "02" and "04" only show failure, cancelled or unknown-error messages, and
            // other codes do nothing.
            if (data != null) {
                LUtils.d("dataresult", data.getExtras().toString());
                Bundle extras = data.getExtras();
                String respCode = extras.getString("respCode");
                if ("00".equals(respCode)) {
                    Map<String, String> map = new HashMap<String, String>();
                    MobclickAgent.onEventValue(mActivity, "10003", map, 0);
                    MessageUtils.alertMessageCENTER("支付成功");
                    buyShop();
                }

                if ("01".equals(respCode)) {
                    String respMsg = extras.getString("respMsg");
                    MessageUtils.alertMessageCENTER("交易失败," + respMsg);

                }

                if ("02".equals(respCode)) {

                    MessageUtils.alertMessageCENTER("交易已取消");

                }
                if ("04".equals(respCode)) {

                    String respMsg = extras.getString("respMsg");
                    MessageUtils.alertMessageCENTER("未知错误," + respMsg);

                }

            }

        }

    }


}
