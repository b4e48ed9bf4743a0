/*
 * Runs a shop home screen: a grid of goods under a header that holds a banner carousel, a
 * horizontal icon strip, a flipping marquee and sort tabs, plus a draggable cart button. initData
 * wires views, adapters and three broadcast receivers, then requests banners and icons at once and
 * the marquee and goods 500 ms later. Sort clicks, pull gestures and the goods-update broadcast
 * lead into getShopData, which reads the shared page, sort and pull-action fields, so callers set
 * those fields first. Responses refill lists that the adapters and banner manager were built with,
 * then notify them. onDestroy unregisters the receivers that initData registers.
 */
package com.galnera.zeroshop.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.AttentionWXActivity;
import com.galnera.zeroshop.activity.ChargeMoneyActivity;
import com.galnera.zeroshop.activity.ChouJiangActivity;
import com.galnera.zeroshop.activity.MyCommissionActivity;
import com.galnera.zeroshop.activity.MyMessageOutActivity;
import com.galnera.zeroshop.activity.NewSearchShopActivity;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.adapter.LQGGoodsListAdapter;
import com.galnera.zeroshop.adapter.LQGIconsAdapter;
import com.galnera.zeroshop.banner.BannerManager;
import com.galnera.zeroshop.base.BaseFragment;
import com.galnera.zeroshop.listener.RecycleViewItemListener;
import com.galnera.zeroshop.model.BannerEntity;
import com.galnera.zeroshop.model.LQGGoodsItemEntity;
import com.galnera.zeroshop.model.LQGIconEntity;
import com.galnera.zeroshop.model.MarqueeEntity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.utils.CommonUtils;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.QQUtils;
import com.galnera.zeroshop.utils.SettingUtils;
import com.galnera.zeroshop.utils.ViewUtils;
import com.galnera.zeroshop.utils.WindowUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.HeaderGridView;
import com.galnera.zeroshop.widget.LQGHeaderView;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for nearly everything on the screen: view clicks, grid item clicks, header
 * clicks, banner and icon clicks, both pull directions, drags of the cart button and grid scroll
 * state. Each callback only changes the shared fields and then calls one of the three request
 * methods.
 */
public class LQGFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        LQGHeaderView.HeadViewClickListener, BannerManager.BannerClickLintener,
        RecycleViewItemListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener,View.OnTouchListener,HeaderGridView.OnGridViewScrollListener {


    @ViewInject(click = true, id = R.id.layout_shopcart)
    private RelativeLayout mLayoutShopcart;

    @ViewInject(id=R.id.layout_sort_head)
    private LinearLayout mLayoutSortHead;

    @ViewInject(id = R.id.tv_num)
    private TextView mTvShopNum;
    /**
     * Receiver that reloads the cart count badge. It is registered in initData and unregistered in
     * onDestroy.
     */
    private UpdateShopCartBroadcast mUpdateShopCartNum;
    private LQGHeaderView mHeadView;
    /**
     * Holds one entry per marquee TextView in the same order, so the flipper's displayed child
     * index can be used directly as an index into this list.
     */
    private List<MarqueeEntity> marqueeEntities;
    private Drawable mDrawableLeft;
    private Drawable mDrawableRight;
    private List<LQGIconEntity> mLQGIcons;
    public LQGIconsAdapter mLQGIconAdapter;
    /**
     * The same list object is handed to the goods adapter, so responses clear and refill it in
     * place and never replace it.
     */
    private List<LQGGoodsItemEntity> mGoodsList;
    private LQGGoodsListAdapter mGoodsAdapter;
    @ViewInject(id = R.id.refresh_layout)
    private PullToRefreshView mRefreshLayout;
    private BannerManager mBannerManager;
    @ViewInject(id = R.id.grifview, itemClick = true)
    private HeaderGridView mGvShops;
    /**
     * Index into ORDERBY, valid range 0 to 3; any other value throws
     * ArrayIndexOutOfBoundsException when getShopData builds its parameters.
     */
    private int mOrderby = 0;
    /**
     * Index into ORDER, valid range 0 to 1, where 0 selects "desc" and 1 selects "asc".
     */
    private int mOrder = 0;
    /**
     * Indexes 0 to 3 match the hot, remain, new and all tabs, as set by the click handlers.
     */
    private final String[] ORDERBY = {"hot", "remain", "newest", "total"};
    private final String[] ORDER = {"desc", "asc"};
    @ViewInject(click = true, id = R.id.tv_fragment_hot)
    private TextView mTvHot;
    @ViewInject(click = true, id = R.id.tv_fragment_new)
    private TextView mTvNew;
    @ViewInject(click = true, id = R.id.tv_fragment_remain)
    private TextView mTvRemain;
    @ViewInject(click = true, id = R.id.tv_fragment_all_asc)
    private TextView mTvAllAsc;
    @ViewInject(click = true, id = R.id.tv_fragment_all_desc)
    private TextView mTvAllDesc;
    public ClipboardManager cm = null;
    /**
     * Tells the goods response whether to replace or append: -1 means reset from a tab or
     * pull-down, 0 means the first load, and 1 means a pull-up for the next page.
     */
    public int mPullAction = 0;
    /**
     * The tab currently shown in red. Every tab handler greys it, moves the cursor away from it
     * and then replaces it.
     */
    public TextView mLastChooseView;


    /**
     * Cursor bar under the sort tabs. initData sizes it to one fifth of the window width, one slot
     * for each of the five tabs.
     */
    @ViewInject(id = R.id.view_move)
    public View mMoveView;
    @ViewInject(id = R.id.layout_move)
    public FrameLayout mMoveLayout;

    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvLeft;

    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvRight;

    @ViewInject(click = true, id = R.id.tv_centre)
    public TextView mTvCentre;

    /**
     * Page number sent to the server, starting at 1. It is incremented on pull-up and rolled back
     * when that page fails or comes back empty.
     */
    public int mPage = 1;
    /**
     * Kept parallel to mBannerImageUrls: index i in both lists refers to the same banner, and
     * bannerClick relies on this.
     */
    private List<BannerEntity> mBanners;
    private List<String> mBannerImageUrls;

    private UpdateMessage updateMessage;
    @ViewInject(id = R.id.mViewNotice)
    private View mViewNotice;

    private IWXAPI api;
    private UpdateShopListBroadcast mBroadcast;
     @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lqg, container, false);
    }

    @Override
    public void initData() {
        // setCompoundDrawables ignores a drawable that has no bounds, so the bounds are set from
        // its intrinsic minimum size before the icon is attached.
        mTvCentre.setText(R.string.home_menuname_lqg);
        mTvRight.setText(null);
        mDrawableLeft = CommonUtils.getDrawable(mActivity, R.mipmap.icon_fenlei_search);
        mDrawableLeft.setBounds(0, 0, mDrawableLeft.getMinimumWidth(),
                mDrawableLeft.getMinimumHeight());
        mTvLeft.setCompoundDrawables(mDrawableLeft, null, null, null);
        mTvLeft.setText(null);

        mDrawableRight = CommonUtils.getDrawable(mActivity, R.mipmap.icon_message);
        // The message icon is sized with the search icon's minimum width and height.
        mDrawableRight.setBounds(0, 0, mDrawableLeft.getMinimumWidth(),
                mDrawableLeft.getMinimumHeight());
        mTvRight.setCompoundDrawables(null, null, mDrawableRight, null);

        // The cart button's size is known only after layout, so its position is computed in a
        // global layout callback. Example: with a 1080 by 1920 window and a 150 px wide button,
        // leftMargin becomes 930, which puts it against the right edge, and topMargin becomes
        // 1152, three fifths of the way down.
        mLayoutShopcart .getViewTreeObserver().addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {// 全局布局发生改变的时候回调此方法
                        // setLayoutParams triggers another layout pass and this callback is never
                        // removed, so the flag limits the placement to the first pass and stops it
                        // from overriding later drags.
                        if (isFirstLayout) {
                            int windowWidth = WindowUtils.getWIndowWidth(getContext());
                            int windowHeight = WindowUtils.getWindowHeigh(getContext());
                            // 告诉控件摆放到位置
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mLayoutShopcart
                                    .getLayoutParams();
                            // 传递控件的高度，告诉控件，你摆放到什么位置
                            params.height = mLayoutShopcart.getHeight();
                            // 这里摆放控件的位置
                            params.leftMargin = windowWidth - mLayoutShopcart.getWidth();
                            params.topMargin = windowHeight * 3 / 5;
                            mLayoutShopcart .setLayoutParams(params);
                            isFirstLayout = false;
                        }
                    }

                });
        mHeadView = new LQGHeaderView(mActivity);
        mHeadView.setmListener(this);
        mGvShops.addHeaderView(mHeadView);
        mGvShops.setScorllListener(this);

        mBanners = new ArrayList<>();
        mBannerImageUrls = new ArrayList<>();
        // The banner manager is given mBannerImageUrls. Later refreshes clear and refill this same
        // list and call update() instead of building a new manager.
        mBannerManager = new BannerManager(mHeadView.mBannerLayout, mBannerImageUrls,
                mApplication.getImageLoader());
        mBannerManager.setBannerClickLintener(this);
        // Banner height is one third of the window width, for example 360 px on a 1080 px wide
        // screen.
        mBannerManager.setLayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowUtils.getWIndowWidth(mActivity) / 3);
        mLQGIcons = new ArrayList<>();
        mLQGIconAdapter = new LQGIconsAdapter(mLQGIcons, mImageLoader);
        mLQGIconAdapter.addRecycleViewItemListener(this);
        mHeadView.mLQGRecycleview.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The icon strip scrolls horizontally inside the header, which itself scrolls vertically
        // with the grid.
        mHeadView.mLQGRecycleview.setLayoutManager(linearLayoutManager);
        mHeadView.mLQGRecycleview.setItemAnimator(new DefaultItemAnimator());

        mHeadView.mLQGRecycleview.setAdapter(mLQGIconAdapter);

        mGoodsList = new ArrayList<>();
        mGoodsAdapter = new LQGGoodsListAdapter(mGoodsList, mActivity, mImageLoader, mApplication.getFastDb());
        mGvShops.setAdapter(mGoodsAdapter);

        marqueeEntities = new ArrayList<>();
        getBannerAndIconData();
        // Banners and icons are requested at once, while the marquee and the first goods page
        // follow after a 500 ms delay on the grid's message queue.
        mGvShops.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMarqueeData();
                getShopData();
            }
        }, 500);

        mRefreshLayout.setOnHeaderRefreshListener(this);
        mRefreshLayout.setOnFooterRefreshListener(this);

        ViewGroup.LayoutParams layoutParamsMoveView = mMoveView.getLayoutParams();
        // One fifth of the window width, for example 216 px on a 1080 px screen, so the cursor
        // fills exactly one of the five tab slots.
        layoutParamsMoveView.width = WindowUtils.getWIndowWidth(getContext()) / 5;
        layoutParamsMoveView.height = WindowManager.LayoutParams.MATCH_PARENT;
        mMoveView.setLayoutParams(layoutParamsMoveView);
        // Starts on the hot tab, which matches the default mOrderby 0 and mOrder 0 that select
        // "hot" and "desc".
        mLastChooseView = mTvHot;

        // The cart button has both a click handler and this touch listener. onTouch decides
        // whether a gesture counts as a tap, which lets the click fire, or as a drag.
        mLayoutShopcart.setOnTouchListener(this);
        mUpdateShopCartNum = new UpdateShopCartBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galnera.update.ShopCartView");
        mActivity.registerReceiver(mUpdateShopCartNum, filter);

        updateMessage = new UpdateMessage();
        IntentFilter filterUpdateMessage = new IntentFilter();
        filterUpdateMessage.addAction("com.galnera.update.message");
        mActivity.registerReceiver(updateMessage, filterUpdateMessage);

        // Sends the cart-update broadcast to the receiver registered just above, so the badge
        // shows the stored count as soon as the screen opens.
        Intent intent = new Intent();
        intent.setAction("com.galnera.update.ShopCartView");
        mActivity.sendBroadcast(intent);

        // System touch slop in pixels. onTouch compares a move against it to tell a drag from a
        // tap.
        mTouchSolp = ViewConfiguration.get(mActivity).getScaledTouchSlop();
        mBroadcast = new UpdateShopListBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galnera.update.goods");
        mActivity.registerReceiver(mBroadcast,intentFilter);
        // The cart button is shown only below API 19. On newer versions it stays gone, although it
        // is still wired up.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            mLayoutShopcart.setVisibility(View.VISIBLE);
        }else {
            mLayoutShopcart.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the sort indexes and reloads. Callers must set mPage and mPullAction beforehand,
     * because this method does not reset them.
     */
    public void getShopData(int orderby, int order) {
        mOrderby = orderby;
        mOrder = order;
        getShopData();
    }

    /**
     * Builds the request from the shared state, for example page=2, orderby=newest, order=desc,
     * with category fixed to "all". The callbacks then update mGoodsList according to mPullAction.
     */
    public void getShopData() {
        HashMap<String, String> hashMap = ParamUtils.getParams(mApplication);
        hashMap.put("page", mPage + "");
        hashMap.put("category", "all");
        hashMap.put("orderby", ORDERBY[mOrderby]);
        hashMap.put("order", ORDER[mOrder]);
        new JsonObjectRequest(mActivity, Request.Method.GET, "/goods/salelist", hashMap) {
            @Override
            public void onStart() {
                super.onStart();
                LUtils.i("获取商品数据开始");
                // The progress dialog stays up until one of the two callbacks dismisses it.
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.i("获取商品数据成功:", response.toString());
                // Only a code of 200 is treated as success. Any other code shows the server's
                // detail text, and the current list is kept.
                if (200 == response.optInt("code")) {
                    JSONArray jsonArray = response.optJSONArray("data");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        Gson gson = new Gson();
                        List<LQGGoodsItemEntity> goods = gson.fromJson(jsonArray.toString(), new TypeToken<List<LQGGoodsItemEntity>>() {
                        }.getType());
                        // Reset and first-load responses replace the list. Pull-up responses
                        // append to it, so page 2 follows page 1 in the grid.
                        if (mPullAction == -1 || mPullAction == 0) {
                            mGoodsList.clear();
                        }
                        mGoodsList.addAll(goods);

                    } else {
                        // A pull-up that returns no items undoes its page increment. For example,
                        // if page 3 is empty, mPage goes back to 2 so the next pull asks for page
                        // 3 again.
                        if (mPullAction == 1) {
                            mPage--;
                            MessageUtils.alertMessageCENTER("没有数据可以加载了");
                        } else {
                            MessageUtils.alertMessageCENTER("没有数据");
                        }
                    }
                } else {
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }

                // Runs for every success-path outcome. It ends both pull indicators, since the
                // code does not track which one started the request.
                mGoodsAdapter.notifyDataSetChanged();
                mRefreshLayout.onFooterRefreshComplete();
                mRefreshLayout.onHeaderRefreshComplete();
                mProgressDialog.dissmissProgressDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                LUtils.i("获取商品数据失败", error.toString());
                // A failed pull-up undoes its page increment, the same way as an empty page. A
                // failed reset keeps page 1.
                if (mPullAction == 1) {
                    mPage--;
                }
                mRefreshLayout.onFooterRefreshComplete();
                mRefreshLayout.onHeaderRefreshComplete();
                mProgressDialog.dissmissProgressDialog();
            }
        };
    }

    public void getBannerAndIconData() {
        new JsonObjectRequest(mActivity, Request.Method.GET, "/common/mixedicons", ParamUtils.getParams(mApplication)) {

            @Override
            public void onStart() {
                super.onStart();
                LUtils.i("开始获取banner数据");
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.i("获取banner数据成功", response.toString());
                // A single response carries both the icon strip and the banners, under data.icons
                // and data.banners.
                if (200 == response.optInt("code")) {
                    JSONObject jsonData = response.optJSONObject("data");
                    JSONArray jsonIcons = jsonData.optJSONArray("icons");
                    // Icons are replaced only when the array is non-empty. A missing or empty
                    // array leaves the previous icons on screen.
                    if (null != jsonIcons && jsonIcons.length() > 0) {
                        Gson gson = new Gson();
                        List<LQGIconEntity> lqgIcons = gson.fromJson(jsonIcons.toString(), new TypeToken<List<LQGIconEntity>>() {
                        }.getType());
                        mLQGIcons.clear();
                        mLQGIcons.addAll(lqgIcons);
                        mLQGIconAdapter.notifyDataSetChanged();
                    }

                    JSONArray jsonBanners = jsonData.optJSONArray("banners");
                    if (null != jsonBanners && jsonBanners.length() > 0) {
                        Gson gson = new Gson();
                        // Recreates the list if it is null, so the clear and add below always have
                        // a list to work on.
                        if (null == mBanners) {
                            mBanners = new ArrayList<>();
                        }
                        List<BannerEntity> tempBanners = gson.fromJson(jsonBanners.toString(), new TypeToken<List<BannerEntity>>() {
                        }.getType());
                        mBanners.clear();
                        mBannerImageUrls.clear();
                        // Fills both lists in the same loop, which keeps the image at index i
                        // paired with the banner entity at index i.
                        for (BannerEntity bannerEntity : tempBanners) {
                            mBannerImageUrls.add(bannerEntity.img);
                            mBanners.add(bannerEntity);
                        }
                        // The manager redraws from the refilled URL list.
                        mBannerManager.update();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                LUtils.i("获取banner数据失败", error.toString());
            }
        };
    }

    public void getMarqueeData() {
        new JsonObjectRequest(mActivity, Request.Method.GET, "/common/marquees", ParamUtils.getParams(mApplication)) {

            @Override
            public void onStart() {
                super.onStart();
                LUtils.i("开始获取跑马灯数据");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                LUtils.i("获取跑马灯数据失败", error.toString());
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.i("获取跑马灯数据成功", response.toString());
                if (200 == response.optInt("code")) {
                    JSONArray jsonArray = response.optJSONArray("data");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        if (null == marqueeEntities) {
                            marqueeEntities = new ArrayList<>();
                        }
                        Gson gson = new Gson();
                        List<MarqueeEntity> tempMarquees = gson.fromJson(jsonArray.toString(), new TypeToken<List<MarqueeEntity>>() {
                        }.getType());
                        // Replaces the entries instead of appending, so a header refresh does not
                        // duplicate marquee lines.
                        marqueeEntities.clear();
                        marqueeEntities.addAll(tempMarquees);
                        // Old line views are removed before one TextView is added per entry. This
                        // keeps the child index equal to the list index.
                        mHeadView.mMessageLayout.removeAllViews();
                        for (int i = 0; i < marqueeEntities.size(); i++) {
                            TextView tv = new TextView(mActivity);
                            tv.setGravity(Gravity.CENTER_VERTICAL);
                            tv.setSingleLine();
                            tv.setTextSize(12);
                            // A semi-transparent black: the alpha byte AA comes before the RGB
                            // value.
                            tv.setTextColor(Color.parseColor("#AA000000"));
                            // Marquee content is treated as HTML, so markup in the text is
                            // rendered as styled text.
                            tv.setText(Html.fromHtml(
                                    marqueeEntities.get(i).content));
                            mHeadView.mMessageLayout.addView(tv);
                        }
                        // Flipping starts only after all children are added. An empty response
                        // never reaches this point, so the old lines keep flipping.
                        mHeadView.mMessageLayout.startFlipping();
                        mGvShops.invalidate();
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters all three receivers registered in initData. Each one must have been
        // registered, or unregisterReceiver throws IllegalArgumentException.
        mActivity.unregisterReceiver(mUpdateShopCartNum);
        mActivity.unregisterReceiver(mBroadcast);
        mActivity.unregisterReceiver(updateMessage);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The unread dot is rechecked on every resume, because the message state may have changed
        // on another screen. UpdateMessage applies the same check when its broadcast arrives.
        if (SettingUtils.getIsHasUnReadMessage(mActivity)) {
            mViewNotice.setVisibility(View.VISIBLE);
        } else {
            mViewNotice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The top-bar buttons and the cart open other screens. The five tab branches below share
        // one pattern: grey the old tab, slide the cursor, colour the new tab red, then reload
        // from page 1 with mPullAction -1 so the list is replaced.
        if (v == mTvLeft) {
            startActivity(new Intent(mActivity, NewSearchShopActivity.class));
        }else if (v==mLayoutShopcart){
            startActivity(new Intent(mActivity,ShopCartActivity.class));}
        else if (v == mTvRight) {
            startActivity(new Intent(mActivity, MyMessageOutActivity.class));
        } else if (v == mTvAllAsc) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvAllAsc, mMoveView);
            mLastChooseView = mTvAllAsc;
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));

            mPage = 1;
            mPullAction = -1;
            // orderby 3 with order 1 sends orderby=total and order=asc.
            getShopData(3, 1);
        } else if (v == mTvAllDesc) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvAllDesc, mMoveView);
            mLastChooseView = mTvAllDesc;
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));
            mPage = 1;
            mPullAction = -1;
            // orderby 3 with order 0 sends orderby=total and order=desc.
            getShopData(3, 0);
        } else if (v == mTvHot) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvHot, mMoveView);
            mLastChooseView = mTvHot;
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));
            mPage = 1;
            mPullAction = -1;
            // orderby 0 with order 0 sends orderby=hot and order=desc.
            getShopData(0, 0);
        } else if (v == mTvNew) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvNew, mMoveView);
            mLastChooseView = mTvNew;
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));
            mPage = 1;
            mPullAction = -1;
            // orderby 2 with order 0 sends orderby=newest and order=desc.
            getShopData(2, 0);
        } else if (v == mTvRemain) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvRemain, mMoveView);
            mLastChooseView = mTvRemain;
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));
            mPage = 1;
            mPullAction = -1;
            // orderby 1 with order 1 sends orderby=remain and order=asc.
            getShopData(1, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no goods loaded there is no id to open, so clicks on the grid do nothing.
        if (mGoodsList.size() < 1) {
            return;
        }

        Intent intent = new Intent(mActivity, ShopDetailActivity.class);
        // Positions of 2 or more are shifted down by 2 before indexing mGoodsList. Lower positions
        // index it directly. For example, position 5 opens the goods entry at index 3.
        if (position - 2 > -1) {
            intent.putExtra("id", mGoodsList.get(position - 2).id);
        }else {
            intent.putExtra("id", mGoodsList.get(position).id);
        }
        mActivity.startActivity(intent);
    }

    @Override
    public void headViewClickListener(View v) {
        // The header holds its own copies of the sort tabs. These branches move the cursor and
        // colour of the fragment's tabs, so both tab rows stay in step. They set the sort fields
        // directly and fall through to the reload at the end.
        if (v == mHeadView.mTvHot) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvHot, mMoveView);
            mLastChooseView = mTvHot;
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));
            mOrderby = 0;
            mOrder = 0;
            mPage = 1;
            mPullAction = -1;
        } else if (v == mHeadView.mTvRemain) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvRemain, mMoveView);
            mLastChooseView = mTvRemain;
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));
            mOrderby = 1;
            mOrder = 1;
            mPage = 1;
            mPullAction = -1;
        } else if (v == mHeadView.mTvNew) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvNew, mMoveView);
            mLastChooseView = mTvNew;
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));
            mOrderby = 2;
            mOrder = 0;
            mPage = 1;
            mPullAction = -1;
        } else if (v == mHeadView.mTvAllAsc) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvAllAsc, mMoveView);
            mLastChooseView = mTvAllAsc;
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));
            mOrderby = 3;
            mOrder = 1;
            mPage = 1;
            mPullAction = -1;
        } else if (v == mHeadView.mTvAllDesc) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvAllDesc, mMoveView);
            mLastChooseView = mTvAllDesc;
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));
            mOrderby = 3;
            mOrder = 0;
            mPage = 1;
            mPullAction = -1;
        } else if (v == mHeadView.mMessageOutLayout) {
            // The marquee branch is the only one that returns before the reload, because tapping
            // it opens a goods page and does not change the sort.
            if (0 == marqueeEntities.size()) {
                return;
            }
            if (mHeadView.mMessageLayout.getDisplayedChild() > marqueeEntities.size()) {
                return;
            }
            // Uses the flipper's displayed child as an index into marqueeEntities. This works
            // because each entry got exactly one child, in order.
            MarqueeEntity lineMessage = marqueeEntities.get(mHeadView.mMessageLayout.getDisplayedChild());
            // Only type 1 lines open a goods detail page. For those lines, data holds the numeric
            // goods id, and Long.parseLong throws NumberFormatException if it is not a number.
            if (lineMessage.type != 1) {
                return;
            }

            Intent intent = new Intent(mActivity, ShopDetailActivity.class);
            intent.putExtra("id", Long.parseLong(lineMessage.data));
            mActivity.startActivity(intent);
            return;
        }
        // Reached by all five sort branches and by a click on any other header view, which reloads
        // with the current state.
        getShopData();
    }

    @Override
    public void bannerClick(int position) {
        // The bounds check drops clicks on a position that the current banner list does not have,
        // for example after a refresh returned fewer banners.
        if (null != mBanners && mBanners.size() > position) {
            Map<String,String> map=new HashMap<>();
            map.put("名称",mBanners.get(position).title);
            // Records an analytics event for the click, with the banner title as the parameter
            // value.
            MobclickAgent.onEventValue(mActivity, "10001", map, 0);
            // A url that starts with "@" marks an in-app goods banner, which opens the detail page
            // with gid and type 1. Any other url opens in the web view together with the banner's
            // share fields.
            if (mBanners.get(position).url.startsWith("@")) {
                Intent intent = new Intent(mActivity, ShopDetailActivity.class);
                intent.putExtra("id", mBanners.get(position).gid);
                intent.putExtra("type", 1);
                mActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(mActivity, WebViewOnlineActivity.class);
                intent.putExtra("loadUrl", mBanners.get(position).url);
                intent.putExtra("share_content", mBanners.get(position).share_content);
                intent.putExtra("share_icon", mBanners.get(position).share_icon);
                intent.putExtra("share_title", mBanners.get(position).share_title);
                intent.putExtra("share_url", mBanners.get(position).share_url);
                mActivity.startActivity(intent);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onRecycleItemClickListener(View view, int position) {
        Map<String,String> map=new HashMap<>();
        // Records an analytics event for the icon click, with the icon title as the parameter
        // value.
        map.put("名称",mLQGIcons.get(position).title);
        MobclickAgent.onEventValue(mActivity, "10005", map, 0);
        // the first three characters of the icon url select the action
        switch (mLQGIcons.get(position).url.substring(0, 3)) {

            // The charge screen requires a logged-in user. Without one, the login flow starts and
            // the charge screen is not opened.
            case "#02": {
                if (mApplication.getUserInfo() == null) {
                    IntentUtils.Login(mActivity);
                    break;
                }
                startActivity(new Intent(mActivity, ChargeMoneyActivity.class));
                break;
            }
            case "#01":{
                // Tries to open an activity in a separate app by explicit component. If that
                // fails, the icon url after its "#01" code is loaded in the web view.
                try {
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName(
                            "com.colors.lockscreen",
                            "com.colors.lockscreen.activity.WelcomeActivity");
                    intent.setComponent(comp);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch (Exception ex){
                    ex.printStackTrace();
                    Intent intentWeb = new Intent(mActivity, WebViewOnlineActivity.class);
                    // Drops the three-character code, so an icon url of "#01abc" loads "abc".
                    intentWeb.putExtra("loadUrl", mLQGIcons.get(position).url.substring(3));
                    intentWeb.putExtra("share_content", mLQGIcons.get(position).share_content);
                    intentWeb.putExtra("share_icon", mLQGIcons.get(position).share_icon);
                    intentWeb.putExtra("share_title", mLQGIcons.get(position).share_title);
                    intentWeb.putExtra("share_url", mLQGIcons.get(position).share_url);
                    mActivity.startActivity(intentWeb);
                    break;
                }
                break;}
            case "#07": {
                // Joins the group using the key stored in settings.
                QQUtils.joinQQGroup(SettingUtils.getQQKEY(mActivity), mActivity);
                break;
            }
            case "#06": {
                startActivity(new Intent(mActivity, AttentionWXActivity.class).putExtra("title","微信客服"));
                break;
            }
            // Opens the same search screen as the left top-bar button.
            case "#00": {
                mActivity.startActivity(new Intent(mActivity, NewSearchShopActivity.class));
                break;
            }
            case "#04": {

                break;
            }
            case "#05": {

                break;
            }
            case "#09": {
                Intent intentChouJiang=new Intent(mActivity, ChouJiangActivity.class);
                mActivity.startActivity(intentChouJiang);
                break;
            }
            case "#10": {
                Intent intentShareEarnMoney=new Intent(mActivity,MyCommissionActivity.class);
                mActivity.startActivity(intentShareEarnMoney);
                break;
            }
            // Urls without a recognised code load in the web view exactly as stored, with nothing
            // stripped, for example "#99abc" loads "#99abc". The switch calls substring(0, 3), so
            // a url shorter than three characters throws StringIndexOutOfBoundsException before
            // any case is reached.
            default: {
                Intent intentWeb = new Intent(mActivity, WebViewOnlineActivity.class);
                intentWeb.putExtra("loadUrl", mLQGIcons.get(position).url);
                intentWeb.putExtra("share_content", mLQGIcons.get(position).share_content);
                intentWeb.putExtra("share_icon", mLQGIcons.get(position).share_icon);
                intentWeb.putExtra("share_title", mLQGIcons.get(position).share_title);
                intentWeb.putExtra("share_url", mLQGIcons.get(position).share_url);
                mActivity.startActivity(intentWeb);
                break;
            }
        }
    }

    @Override
    public boolean onRecycleItemLongClickListener(View view, int position) {
        // Returning true consumes the long press, so it triggers nothing further.
        return true;
    }

    /**
     * Pull-up loads the next page after 500 ms. The page is incremented before the request, for
     * example from 1 to 2, and the response callbacks roll it back if that page fails or is empty.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullAction = 1;
                mPage++;
                getShopData();
            }
        },500);

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullAction = -1;
                mPage = 1;
                getShopData();
                getBannerAndIconData();
                getMarqueeData();
            }
        },500);

    }

    /**
     * Sets the cart badge to the number of rows in the local cart table. The null check skips the
     * update when the application object is not set.
     */
    class UpdateShopCartBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != mApplication) {
                LUtils.d("shopCount", mApplication.getFastDb().queryAll(ShopCartEntity.class).size() + "");
                if (mApplication.getFastDb().queryAll(ShopCartEntity.class).size() > 0) {
                    mTvShopNum.setText(mApplication.getFastDb().queryAll(ShopCartEntity.class).size() + "");
                } else {
                    mTvShopNum.setText("0");
                }
            }
        }
    }
    /**
     * Raw screen coordinates of the last touch event. Each move updates them, so every move step
     * uses only the delta since the previous event.
     */
    int startx ;
    int starty ;
    /**
     * The cart button's last dragged bounds. The up event copies left and top into the layout
     * margins.
     */
    private int mLeft = -1;
    private int mTop = -1;
    private int mRight = -1;
    private int mBottom = -1;
    private int mTouchSolp;
    /**
     * Cleared after the first global layout places the cart button, so that placement happens only
     * once.
     */
    boolean isFirstLayout = true;
    boolean hasMoved = false;
    /**
     * Becomes the return value of onTouch. It stays false for a tap so the click can still fire,
     * and becomes true once a drag passes the touch slop, which consumes the up event and blocks
     * the click.
     */
    boolean cancelReturn = true;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts out as a tap until a move proves otherwise.
                cancelReturn = false;
                //便于知道移动过程中的大概方向
                startx = (int) event.getRawX();
                starty = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                hasMoved = true;
                //移动过程中的位移
                int dx = (int) event.getRawX() - startx;
                int dy = (int) event.getRawY() - starty;
                // Compares squared distances to avoid a square root. For example, with a slop of 8
                // px, a move of dx=6, dy=6 gives 72, which is over 64, so it counts as a drag. A
                // move of dx=5, dy=5 gives 50 and stays a tap.
                if (((dx * dx) + (dy * dy)) > mTouchSolp * mTouchSolp) {
                    cancelReturn = true;
                }
                //修改当前布局左上右下位置
                mLeft = v.getLeft() + dx;
                mTop = v.getTop() + dy;
                mRight = v.getRight() + dx;
                mBottom = v.getBottom() + dy;
                // Keeps the button on screen horizontally. Each clamp resets one edge and
                // recomputes the opposite one from the view size, so the width never changes.
                if (mLeft < 0){
                    mLeft = 0;
                    mRight = mLeft +  v.getWidth();
                }

                if (mRight > WindowUtils.getWIndowWidth(mActivity)){
                    mRight = WindowUtils.getWIndowWidth(mActivity);
                    mLeft = mRight - v.getWidth();
                }


                // The top is clamped at 0. The lowest allowed top is three fifths of the window
                // height plus 50 dp. For example, with a height of 1920 px at density 3, that is
                // 1152 + 150 = 1302.
                if (mTop < 0){
                    mTop = 0;
                    mBottom = mTop + v.getHeight();
                }

                if (mTop > WindowUtils.getWindowHeigh(mActivity) *3/5 + WindowUtils.dip2px(mActivity, 50)){
                    mTop = WindowUtils.getWindowHeigh(mActivity) *3/5 + WindowUtils.dip2px(mActivity,50);
                    mBottom = mTop + v.getHeight();
                }
                // layout() moves the view at once, but the next layout pass would put it back at
                // its old margins, so the up event below copies the final position into the
                // margins.
                v.layout(mLeft, mTop, mRight, mBottom);
                //重新初始化开始坐标xy
                startx = (int) event.getRawX();
                starty = (int) event.getRawY();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The position is saved only after an actual move, so a plain tap leaves the
                // margins alone. hasMoved is then reset for the next gesture.
                if (hasMoved) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    if (null != params) {
                        params.leftMargin = mLeft;
                        params.topMargin = mTop;
                        v.setLayoutParams(params);
                    }
                }
                hasMoved = false;
                break;
        }
        return cancelReturn;
    }

    @Override
    public void classificationStatus(boolean value) {
            // The grid reports whether the fragment's own sort row should be shown. Showing it
            // keeps sort tabs on screen when the header's copies are not visible.
            if (value){
                mLayoutSortHead.setVisibility(View.VISIBLE);
            }else {
                mLayoutSortHead.setVisibility(View.GONE);
            }
    }

    class UpdateMessage extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LUtils.i("BroadcastReceiver");
            // Shows or hides the unread-message dot using the same stored flag that onResume
            // checks.
            if (SettingUtils.getIsHasUnReadMessage(mActivity)) {
                mViewNotice.setVisibility(View.VISIBLE);
            } else {
                mViewNotice.setVisibility(View.GONE);
            }
        }
    }
    class UpdateShopListBroadcast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads page 1 with the current sort and replaces the list, so it behaves like a
            // pull-down that leaves the header data alone.
            mPullAction = -1;
            mPage = 1;
            getShopData();
        }
    }

    public interface ClickShopClassificationListener{
        void clickShopClassification();
    }
}
