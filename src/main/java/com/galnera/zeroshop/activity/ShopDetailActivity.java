/*
 * Shows the detail page of one shop item's period and lets the user act on it. initData reads the
 * "id", "type" and "userId" extras, registers a goods-update receiver, sets up the header, banner
 * and dialog, then calls getShopData, which fetches the detail JSON and switches layouts by status
 * (2 in progress, 4 countdown, 5 announced, 6 waiting). In the countdown state a Timer posts a
 * message every 10 ms to TimerHandler, which counts goodsDetailEntity.seconds down and reloads at
 * zero. onClick sends taps to other screens, the cart, sharing, or the joint-purchase request in
 * sendMessage. goodsDetailEntity is the shared state: a successful response sets it, and the click
 * handlers and timer read it.
 */
package com.galnera.zeroshop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.banner.BannerManager;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.ASKDialogHolder;
import com.galnera.zeroshop.model.GoodsDetailEntity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.utils.WindowUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * description:零钱详情
 */
public class ShopDetailActivity extends BaseActivity implements View.OnClickListener, BannerManager.BannerClickLintener {


    /**
     * Starts another period of the same goods, handled in onClick together with mLayoutGoNewMenu.
     */
    @ViewInject(click = true, id = R.id.btn_nw)
    private Button mBtnNew;
    //商品标签标题
    @ViewInject(id = R.id.tv_name)
    private TextView mTvShopName;
    //总需人次
    @ViewInject(id = R.id.tv_prize)
    private TextView mTvShopPrize;
    //剩余人次
    @ViewInject(id = R.id.tv_buy_status)
    private TextView mTvBuyStatus;
    //参与
    @ViewInject(id = R.id.tv_attend)
    private TextView mTvAttendNum;
    //开奖时间
    @ViewInject(id = R.id.tv_opne_time)
    private TextView mTvOpenTime;
    //商品状态
    @ViewInject(id = R.id.tv_shoping_status)
    private TextView mTvShopStatus;
    //补充 我/Ta的本期参与记录
    @ViewInject(id = R.id.mTvWho)
    private TextView mTvWho;


    //进度条
    @ViewInject(id = R.id.progress)
    private ProgressBar progress;

    //滚动布局
    @ViewInject(id = R.id.layout_sl)
    private ScrollView mLayoutScrollView;

    //广告栏布局
    @ViewInject(click = true, id = R.id.layout_banner)
    private FrameLayout mLayoutBanner;

    //没有数据得布局
    @ViewInject(id = R.id.layout_no_data)
    private LinearLayout mLayoutNoData;


    //进行中
    @ViewInject(id = R.id.layout_ing)
    private LinearLayout mLayoutIng;

    //揭晓
    @ViewInject(id = R.id.layout_opned)
    private LinearLayout mLayoutOpend;

    //揭晓用户信息
    @ViewInject(click = true, id = R.id.layout_user_info)
    private FrameLayout mLayoutUserInfo;

    //   幸运号码
    @ViewInject(id = R.id.layot_luck_num)
    private LinearLayout mLayoutLuckNum;

    //详细信息
    @ViewInject(click = true, id = R.id.layout_detail)
    private LinearLayout mLayoutDetail;

    //加入购物车跟合买
    @ViewInject(id = R.id.layout_ing_menu)
    private LinearLayout mLayoutIngMenu;


    /**
     * Adds the loaded goods to the local cart database without leaving the page.
     */
    @ViewInject(click = true, id = R.id.btn_shopcart)
    private Button mBtnShopCart;

    /**
     * Adds the goods to the cart, then opens ShopCartActivity.
     */
    @ViewInject(click = true, id = R.id.btn_join)
    private Button mBtnJoin;

    /**
     * Closes this screen, like the back text in the header.
     */
    @ViewInject(click = true, id = R.id.btn_exit)
    private Button mBtnExit;


    /**
     * Opens ShareActivity with a link built from the loaded goods' gid and id.
     */
    @ViewInject(click = true, id = R.id.iv_share)
    private ImageView mIvShare;


    //再来一期
    @ViewInject(click = true, id = R.id.layout_go_new_menu)
    private LinearLayout mLayoutGoNewMenu;


    //倒计时的标签header
    @ViewInject(id = R.id.mTvTimeType)
    private TextView mTvTimeType;
    //倒计时/幸运号码
    @ViewInject(id = R.id.tv_luck_num)
    private TextView mTvLuckNum;


    //参与记录数
    @ViewInject(id = R.id.tv_myjoin_num)
    private TextView mTvMyJoinNum;

    //中奖者用户名
    @ViewInject(id = R.id.tv_user_name)
    private TextView mTvUserName;

    /**
     * Winner's uid, shown wrapped in parentheses once the status is 5.
     */
    @ViewInject(id = R.id.tv_user_id)
    private TextView mTVUserId;


    //查看计算详细
    @ViewInject(click = true, id = R.id.tv_luck_num_detail)
    private TextView mTvLuckNumDetail;


    //头像
    @ViewInject(click = true, id = R.id.iv_user)
    private ImageView mIvUser;


    /**
     * 顶部布局
     */
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvLeft;
    /**
     * Header title, set to the fixed page title in initData.
     */
    @ViewInject(click = true, id = R.id.tv_centre)
    private TextView mTvCentre;
    /**
     * Header right slot; initData replaces its text with a cart icon, and tapping it opens the
     * cart.
     */
    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvRight;


    /**
     * 广告栏得管理类
     */
    private BannerManager mBannerManager;
    /**
     * 广告栏的url
     */
    private List<String> mUrls = new ArrayList<>();


    //页面类型 0按商品id请求详情 其他按gid请求
    private int type = 0;

    //本期未参与提示
    @ViewInject(id = R.id.tv_has_atend)
    private TextView mTvHasAttend;

    //合买确认对话框
    private ASKDialogHolder mDialogHolder;

    //记录page进入id
    private long id;

    //查看的用户id
    private long userId = 0;

    //当前得商品model
    private GoodsDetailEntity goodsDetailEntity;

    //倒计时定时器
    private Timer timer;
    /**
     * Task posted to handler each tick; a new one is made whenever a countdown starts, because a
     * TimerTask cannot be scheduled twice.
     */
    private ZXJXTimerTask timerTask;
    /**
     * Created in initData, so it handles messages on the thread that ran initData, which lets the
     * timer thread's ticks update views.
     */
    private TimerHandler handler;

    /**
     * Cart icon for mTvRight; its bounds are set from its minimum size because
     * setCompoundDrawables draws nothing without bounds.
     */
    private Drawable drawable;


    /**
     * Opens the join history of the announced winner for this period.
     */
    @ViewInject(click = true, id = R.id.tv_check_num)
    private TextView mTVCheckNum;

    //layout界面
    //所有参与
    @ViewInject(click = true, id = R.id.layout_all_join)
    private LinearLayout mLayoutSYCY;
    //我的参与
    @ViewInject(click = true, id = R.id.layout_my_join)
    private LinearLayout mLayoutWDCY;
    //往期揭晓
    @ViewInject(click = true, id = R.id.layout_wqjx)
    private LinearLayout mLayoutWQJX;
    //晒单分享
    @ViewInject(click = true, id = R.id.layout_sdfx)
    private LinearLayout mLayoutSDFX;


    //分享文字
    private final String mSHopShareText = "小零钱，大作用！更多实用商品，通通一元，等您来抢。心动点我哟！";


    /**
     * Only sets the content view; binding and loading start in initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopdetail);
    }

    /**
     * Stops any countdown so the timer thread does not keep posting to a finished screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on initData having registered updateShop; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        mActivity.unregisterReceiver(updateShop);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void initData() {
        // A fresh handler and task on each call, including reloads from the broadcast.
        handler = new TimerHandler();
        timerTask = new ZXJXTimerTask();
        // Keeps an existing timer, for example one still running when the broadcast re-runs
        // initData.
        if (timer == null) {
            timer = new Timer();
        }
        //获得id
        id = getIntent().getLongExtra("id", 0);
        //获得类型
        if (getIntent().hasExtra("type")) {
            // Any value other than 0 makes getShopData treat id as a gid.
            type = getIntent().getIntExtra("type", 0);
        }
        //获得用户id
        if (getIntent().hasExtra("userId")) {
            // A nonzero value means the page shows another user's records; 0 means the signed-in
            // user.
            userId = getIntent().getLongExtra("userId", 0);
        }
        // This registration runs on every initData call, including calls from the broadcast, whose
        // receiver unregisters first, so onDestroy has one registration to undo.
        IntentFilter intentFilter = new IntentFilter();
        // The action this page listens for; the receiver reloads the page when it arrives.
        intentFilter.addAction("com.galnera.update.goods");
        mActivity.registerReceiver(updateShop, intentFilter);
        //设置头部layout
        //商品详情
        mTvCentre.setText("商品详情");
        //back
        mTvLeft.setText("返回");
        // The result of getDrawable is reused through the field; its bounds are set on the next
        // line before it is attached.
        drawable = getResources().getDrawable(R.mipmap.icon_shop_cart_white);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvRight.setCompoundDrawables(null, null, drawable, null);
        mTvRight.setText("");
        // The banner gets the mUrls list itself; getShopData later fills that list and calls
        // update, so the list must not be replaced.
        mBannerManager = new BannerManager(mActivity.getWindow().getDecorView(), mUrls, mImageLoader);
        //设置banner的尺寸
        mBannerManager.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.getWIndowWidth(mActivity) / 2);
        //设置轮播条点击监听
        mBannerManager.setBannerClickLintener(this);
        //合买请求确认对话框
        mDialogHolder = new ASKDialogHolder(mActivity, R.layout.dialog_ask);

        // Only VIP users (vip > 0) get the dialog text and button listeners; for others, taps on
        // the dialog buttons never reach onClick.
        if (null != mApplication.getUserInfo() && mApplication.getUserInfo().vip > 0) {
            mDialogHolder.mTvMessage.setText("您要发出当前商品的合买喇叭么？");
            mDialogHolder.mBtnCancel.setOnClickListener(this);
            mDialogHolder.mBtnSure.setOnClickListener(this);
        }
        // Runs last so the views and banner above exist before the response handler uses them.
        getShopData();
    }

    /**
     * 获取商品的详情
     */
    public void getShopData() {
        // Starts from the shared base parameters and adds the lookup key for the page type.
        HashMap<String, String> hashMap = ParamUtils.getParams(mApplication);
        String url;
        // type 0 asks /goods/detail by period id; other types ask /common/bannerclick by gid, as
        // the "again" button does with type 1.
        if (type == 0) {
            url = "/goods/detail";
            hashMap.put("id", "" + id);
        } else {
            url = "/common/bannerclick";
            hashMap.put("gid", "" + id);
        }
        // uid is sent only when viewing another user, so the join counts returned are that user's.
        if (userId != 0) {
            hashMap.put("uid", "" + userId);
        }

        // The request object sends itself when built; the overridden callbacks drive the progress
        // dialog and the layout.
        new JsonObjectRequest(mActivity, Method.GET, url, hashMap) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();


            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.i("商品详情:", response.toString());
                mProgressDialog.dissmissProgressDialog();
                // Only code 200 fills the page; any other code shows the server's "detail" text
                // and the no-data layout.
                if (200 == response.optInt("code")) {
                    JSONObject jsonData = response.optJSONObject("data");
                    Gson gson = new Gson();
                    // Replaces goodsDetailEntity, so click handlers and the timer see the newest
                    // data after each reload.
                    goodsDetailEntity = gson.fromJson(jsonData.toString(), new TypeToken<GoodsDetailEntity>() {
                    }.getType());
                    //秒转为毫秒
                    goodsDetailEntity.seconds = goodsDetailEntity.seconds * 1000;
                    //设置参与记录数
                    mTvMyJoinNum.setText("(共" + goodsDetailEntity.mytimes + "条)");
                    //标题
                    mTvShopName.setText("(第" + goodsDetailEntity.issue + "期)" + goodsDetailEntity.title);
                    //剩余人次
                    mTvBuyStatus.setText(goodsDetailEntity.remaintimes + "");
                    //总需人次
                    mTvShopPrize.setText("总需人次: " + goodsDetailEntity.totaltimes);

                    //设置本期参与的提示
                    if (userId == 0) {
                        mTvHasAttend.setText("您本期没有参与零钱购");
                        mTvWho.setText("我的本期参与记录");
                    } else {
                        mTvWho.setText("Ta的本期参与记录");
                        mTvHasAttend.setText("Ta本期没有参与零钱购");
                    }

                    // Bar shows sold shares, e.g. totaltimes 100 and remaintimes 30 give progress
                    // 70 out of 100.
                    progress.setMax(goodsDetailEntity.totaltimes);
                    //进度
                    progress.setProgress(goodsDetailEntity.totaltimes - goodsDetailEntity.remaintimes);

                    // The "did not join" hint shows only when the viewed user has no entries in
                    // this period.
                    if (goodsDetailEntity.mytimes == 0) {
                        mTvHasAttend.setVisibility(View.VISIBLE);
                    } else {
                        mTvHasAttend.setVisibility(View.GONE);
                    }
                    // Statuses other than 2, 4, 5 and 6 leave the layouts unchanged, though the
                    // banner images below still update.
                    if (goodsDetailEntity.status == 2) {//进行中
                        mLayoutIng.setVisibility(View.VISIBLE);

                        mLayoutGoNewMenu.setVisibility(View.GONE);
                        mLayoutIngMenu.setVisibility(View.VISIBLE);
                        mLayoutOpend.setVisibility(View.GONE);
                        mTvShopStatus.setText("进行中");
                        mTvShopStatus.setVisibility(View.VISIBLE);
                        // The in-progress branch makes this call with only the activity as an
                        // argument.
                        IntentUtils.GoShopDetailActivity(mActivity);
                    } else if (goodsDetailEntity.status == 4) {//倒计时
                        mLayoutGoNewMenu.setVisibility(View.VISIBLE);
                        mLayoutUserInfo.setVisibility(View.GONE);
                        //设置定时器任务
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timerTask = new ZXJXTimerTask();
                        // First tick after 1000 ms, then every 10 ms; each tick subtracts 10 from
                        // the millisecond count, so the display tracks real time only as far as
                        // the ticks arrive on time.
                        timer.schedule(timerTask, 1000, 10);

                        mTvTimeType.setText("倒计时:");
                        // Shows the start value right away, since the first tick comes one second
                        // later.
                        mTvLuckNum.setText(longSecondToTime(goodsDetailEntity.seconds));
                        mLayoutIngMenu.setVisibility(View.GONE);

                        mTvShopStatus.setVisibility(View.VISIBLE);
                        mTvShopStatus.setText("倒计时");
                        IntentUtils.GoJSXQActivity(mActivity);

                    } else if (goodsDetailEntity.status == 5) {//已揭晓
                        mLayoutUserInfo.setVisibility(View.VISIBLE);
                        mLayoutLuckNum.setVisibility(View.VISIBLE);
                        // Loads the winner's avatar, falling back to the default head image.
                        mImageLoader.displayImage(goodsDetailEntity.headpic, mIvUser, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));
                        mTvShopStatus.setText("已揭晓");
                        mTvTimeType.setText("幸运号码:");
                        mTvLuckNum.setText(goodsDetailEntity.luckyno);
                        //设置用户信息
                        mTvUserName.setText(goodsDetailEntity.nickname);
                        mTVUserId.setText("(" + goodsDetailEntity.uid + ")");
                        mTvAttendNum.setText("本期参与" + goodsDetailEntity.joinintimes + "次");
                        mTvOpenTime.setText(goodsDetailEntity.opened_at);

                        mLayoutIngMenu.setVisibility(View.GONE);
                        mLayoutGoNewMenu.setVisibility(View.VISIBLE);
                        //前往计算详情界面
                        IntentUtils.GoJSXQActivity(mActivity);

                    } else if (goodsDetailEntity.status == 6) {//等待中
                        mLayoutIngMenu.setVisibility(View.GONE);
                        mLayoutGoNewMenu.setVisibility(View.VISIBLE);
                        mTvTimeType.setVisibility(View.GONE);
                        mLayoutUserInfo.setVisibility(View.GONE);
                        mLayoutLuckNum.setVisibility(View.VISIBLE);
                        // Shows a fixed waiting message where the lucky number would be, and hides
                        // the countdown label.
                        mTvLuckNum.setText("时时彩通讯错误，等待中");
                        mTvShopStatus.setText("等待中");
                        mTvShopStatus.setVisibility(View.GONE);
                        mTvLuckNumDetail.setVisibility(View.VISIBLE);
                        //前往计算详情界面
                        IntentUtils.GoJSXQActivity(mActivity);
                    }

                        // imgs is a comma-separated list; each piece becomes one banner URL, e.g.
                        // "a.jpg,b.jpg" gives two slides.
                        if (!StringUtil.isEmpty(goodsDetailEntity.imgs)) {
                            String[] strs = goodsDetailEntity.imgs.split(",");
                            if (strs != null) {
                                // Cleared before refilling so a reload does not append duplicate
                                // slides.
                                mUrls.clear();
                                for (int i = 0; i < strs.length; i++) {
                                    mUrls.add(strs[i]);
                                }
                                mBannerManager.update();
                            }
                    }
                } else {
                    // Non-200 replies hide the content and both bottom menus so no action can run
                    // on missing data.
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                    mLayoutScrollView.setVisibility(View.GONE);

                    mLayoutGoNewMenu.setVisibility(View.GONE);
                    mLayoutIngMenu.setVisibility(View.GONE);

                    //购物车图标隐藏
                    mTvRight.setVisibility(View.GONE);
                    //显示无数据提示
                    mLayoutNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Network or parse failures get the same no-data layout as a non-200 reply, but no
                // message.
                mLayoutScrollView.setVisibility(View.GONE);

                mLayoutGoNewMenu.setVisibility(View.GONE);
                mLayoutIngMenu.setVisibility(View.GONE);

                //购物车图标隐藏
                mTvRight.setVisibility(View.GONE);
                //显示无数据提示
                mLayoutNoData.setVisibility(View.VISIBLE);

                // Closes the progress dialog opened in onStart, on this path too.
                mProgressDialog.dissmissProgressDialog();
            }
        };
    }


    /**
     * Finds the tapped view by identity and returns after the first match, so each tap runs one
     * branch.
     */
    @Override
    public void onClick(View v) {
        //返回
        if (v == mTvLeft) {
            mActivity.finish();
            return;
        }
        //商品详情
        if (v == mLayoutDetail || v == mLayoutBanner) {
            // A null entity (no successful load yet) or an empty url shows a notice instead of
            // opening the web view.
            if (null != goodsDetailEntity && !TextUtils.isEmpty(goodsDetailEntity.url)) {
                Intent intent = new Intent(mActivity, WebViewOnlineActivity.class);
                intent.putExtra("loadUrl", goodsDetailEntity.url);
                startActivity(intent);
            } else {
                MessageUtils.alertMessageCENTER("没有图文详情");
            }
            return;
        }
        //加入购物车
        if (v == mBtnShopCart) {
            // Cart and join do not check for a null goodsDetailEntity here; the shown branches
            // hide those buttons when loading fails.
            ShopCartEntity.addShopCartEntity(goodsDetailEntity, mApplication.getFastDb(), mActivity);
            return;
        }
        //立即参与
        if (v == mBtnJoin) {
            ShopCartEntity.addShopCartEntity(goodsDetailEntity, mApplication.getFastDb(), mActivity);
            MessageUtils.alertMessageCENTER("正在前往购物车");
            startActivity(new Intent(mActivity, ShopCartActivity.class));
            return;
        }

        // This branch and those below read goodsDetailEntity directly, so they depend on a
        // successful load first.
        if (v == mLayoutSDFX) {
            Intent intent = new Intent(mActivity, ShowPrizeAndShare.class);
            intent.putExtra("gid", goodsDetailEntity.gid);

            startActivity(intent);
            return;
        }
        if (v == mLayoutSYCY) {
            Intent intent = new Intent(mActivity, AllJoinUserActivity.class);
            intent.putExtra("ghid", goodsDetailEntity.id);
            startActivity(intent);
            return;
        }
        //我的参与
        if (v == mLayoutWDCY) {
            Intent intent = new Intent(mActivity, MyJoinHistoryActivity.class);
            // For the signed-in user's own page, login and at least one entry are required before
            // opening the history.
            if (userId == 0) {
                //判断用户是否登陆
                if (mApplication.getUserInfo() == null) {
                    IntentUtils.Login(mActivity);
                    return;
                }
                // Zero entries gives a notice instead of an empty history screen.
                if (goodsDetailEntity.mytimes < 1) {
                    MessageUtils.alertMessageCENTER("本期没有参与零钱购");
                    return;
                }
                intent.putExtra("uid", mApplication.getUserInfo().id);
            } else {
                intent.putExtra("uid", userId);
            }
            intent.putExtra("ghid", goodsDetailEntity.id);
            startActivity(intent);
            return;
        }
        //往期揭晓
        if (v == mLayoutWQJX) {
            Intent intent = new Intent(mActivity, HistoryShopActivity.class);
            intent.putExtra("gid", goodsDetailEntity.gid);
            startActivity(intent);
            return;
        }
        //查看计算详情
        if (v == mTvLuckNumDetail) {
            Intent intent = new Intent(mActivity, CalculateActivity.class);
            // The period id is passed as a String here, while other screens get it as a long.
            intent.putExtra("ghid", goodsDetailEntity.id + "");
            intent.putExtra("attendNum", goodsDetailEntity.totaltimes);
            intent.putExtra("time", goodsDetailEntity.opened_at);
            startActivity(intent);
            return;
        }
        //再来一期
        if (v == mLayoutGoNewMenu || v == mBtnNew) {
            // Opens a new instance of this activity keyed by gid with type 1, so getShopData uses
            // the banner-click endpoint.
            if (goodsDetailEntity != null) {
                Intent intent = new Intent(mActivity, ShopDetailActivity.class);
                intent.putExtra("id", goodsDetailEntity.gid);
                intent.putExtra("type", 1);
                mActivity.startActivity(intent);
            }
            return;
        }
        //设置用户信息
        if (v == mLayoutUserInfo) {
            Intent intent = new Intent(mActivity, UserInfoOthersActivity.class);
            intent.putExtra("uid", goodsDetailEntity.uid);
            startActivity(intent);
            return;
        }
        //购物车
        if (v == mTvRight) {
            startActivity(new Intent(mActivity, ShopCartActivity.class));
            return;
        }
        //确定请求合买
        if (v == mDialogHolder.mBtnSure) {
            mDialogHolder.mDialog.dismiss();
            sendMessage();
            return;
        }
        //取消
        if (v == mDialogHolder.mBtnCancel) {
            mDialogHolder.mDialog.dismiss();
            return;
        }

        //查看中奖者的参与记录
        if (v == mTVCheckNum) {
            Intent intent = new Intent(mActivity, MyJoinHistoryActivity.class);
            //获得此次参与的活动id
            intent.putExtra("ghid", goodsDetailEntity.id);
            intent.putExtra("uid", goodsDetailEntity.uid);
            startActivity(intent);
            return;
        }
        //关闭当前界面
        if (v == mBtnExit) {
            mActivity.finish();
            return;
        }
        //分享
        if (v == mIvShare) {
            Intent intent = new Intent(mActivity, ShareActivity.class);
            intent.putExtra("shareTitle", goodsDetailEntity.title);
            // Builds the share link from gid, period id, app name and version; a uid is added only
            // when signed in.
            String shareurl = "http://www.shop.example/goods.php?" + "gid=" + goodsDetailEntity.gid
                    + "&ghid=" + goodsDetailEntity.id +
                    "&app=" + mActivity.getString(R.string.APP_NAME) +
                    "&version=" + mActivity.getString(R.string.VERSION);
            if (mApplication.getUserInfo() != null) {
                shareurl += "&uid=" + mApplication.getUserInfo().id;
            }
            intent.putExtra("shareUrl", shareurl);
            intent.putExtra("shareText", mSHopShareText);
            intent.putExtra("shareBitmap", goodsDetailEntity.thumbimg);
            startActivity(intent);
            return;

        }

    }


    /**
     * 发送请求合买消息
     */
    public void sendMessage() {
        // Posts the current period id; goodsDetailEntity must already be loaded when the dialog is
        // confirmed.
        HashMap<String, String> hashMap = ParamUtils.getParams(mApplication);
        hashMap.put("ghid", goodsDetailEntity.id + "");
        new JsonObjectRequest(mActivity, Method.POST, "/goods/vipmessage", hashMap) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // Code 200 shows a success notice; any other code shows the server's "detail"
                // text.
                if (200 == response.optInt("code")) {
                    MessageUtils.alertMessageCENTER("发送成功");
                } else {
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
                mProgressDialog.dissmissProgressDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On failure this only closes the progress dialog; no message is shown here.
                mProgressDialog.dissmissProgressDialog();
            }
        };
    }


    /**
     * Opens the same details page as tapping the detail row, whatever position was tapped.
     */
    @Override
    public void bannerClick(int position) {
        if (null != goodsDetailEntity && !TextUtils.isEmpty(goodsDetailEntity.url)) {
            Intent intent = new Intent(mActivity, WebViewOnlineActivity.class);
            intent.putExtra("loadUrl", goodsDetailEntity.url);
            startActivity(intent);
        } else {
            MessageUtils.alertMessageCENTER("没有图文详情");
        }

    }

    //定时器
    class ZXJXTimerTask extends TimerTask {

        /**
         * Runs on the Timer's thread; it only posts message 1 so all view changes happen in
         * TimerHandler.
         */
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Counts down only while the loaded status is 4; ticks in other states do nothing.
     */
    class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reads the entity that the latest getShopData response set, so a reload to a new
            // status stops the countdown work.
            if (goodsDetailEntity.status == 4) {
                // Each tick removes 10 ms, matching the 10 ms schedule period; e.g. 90 s becomes
                // 90000 ms and takes 9000 ticks to reach zero.
                if (goodsDetailEntity.seconds > 0) {
                    goodsDetailEntity.seconds = goodsDetailEntity.seconds - 10;
                    mTvLuckNum.setText(longSecondToTime(goodsDetailEntity.seconds) + "");
                } else if (goodsDetailEntity.seconds <= 0) {
                    // Cancels and clears the timer before reloading; a reloaded countdown state
                    // schedules a new task on a new Timer.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    getShopData();
                }
            }
        }
    }

    //倒计时逻辑
    public String longSecondToTime(long time) {
        // time is in milliseconds; e.g. 3725480 gives h 1, m (3725 - 3600) / 60 = 2 and s 3725 %
        // 60 = 5, so "01:02:05".
        int h = (int) (time / 3600 / 1000);
        int m = (int) ((time / 1000 - h * 60 * 60) / 60);
        int s = (int) ((time / 1000) % 60);
        // Hundredths of a second, used only when under an hour; e.g. 65480 gives m 1, s 5, ms 6548
        // % 100 = 48, so "01:05:48".
        int ms = (int) ((time / 10) % 100);
        // From one hour up, the format drops hundredths and shows hours first.
        if (h > 0) {
            return String.format("%02d", h) + ":" + String.format("%02d", m) + ":" + String.format("%02d", s);
        } else {
            return String.format(String.format("%02d", m) + ":" + String.format("%02d", s) + ":" + String.format("%02d", ms));
        }
    }

    //收到商品更新广播后重新加载
    private BroadcastReceiver updateShop = new BroadcastReceiver() {

        // Runs on the main thread, so it can call initData, which touches views.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the page from the same intent extras when the goods-update broadcast
            // arrives; initData registers this receiver again.
            mActivity.unregisterReceiver(this);
            initData();
        }
    };


}
