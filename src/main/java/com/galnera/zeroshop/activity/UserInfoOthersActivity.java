/*
 * Shows another user's profile page. initData reads the user id from the launching Intent, sets up
 * the title bar, and sends four GET requests: profile details, purchase history, prizes and shared
 * posts. The three lists share one GridView, and showAdapter picks which adapter is attached; tab
 * clicks change it, slide an underline view and recolor the tab text. Pull-down and pull-up
 * gestures reset or advance the visible list's page counter and request it again. pull_action
 * tells each response whether to replace or append entries, and whether an empty or failed page
 * must roll the counter back.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.ShowPrizeAdapter;
import com.galnera.zeroshop.adapter.UserBuyHistoryAdapter;
import com.galnera.zeroshop.adapter.UserPrizeAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.SDShowPrizeEntity;
import com.galnera.zeroshop.model.UserHistoryEntity;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.model.UserPrizeEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.utils.WindowUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 他人主页
 */
public class UserInfoOthersActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
        AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;

    @ViewInject(id = R.id.tv_name)
    private TextView tv_name;

    @ViewInject(id = R.id.tv_signal)
    private TextView tv_signal;

    @ViewInject(id = R.id.tv_history, click = true)
    private TextView tv_history;

    /**
     * Not injected; initData points it at tv_history. It holds the highlighted tab, which onClick
     * uses both as the animation's start position and as the view to recolor.
     */
    private TextView tv_last;

    @ViewInject(id = R.id.tv_prize, click = true)
    private TextView tv_prize;

    @ViewInject(id = R.id.tv_show, click = true)
    private TextView tv_show;

    @ViewInject(id = R.id.iv_head)
    private ImageView iv_head;

    @ViewInject(id = R.id.iv_level)
    private ImageView iv_level;

    @ViewInject(id = R.id.gridview, itemClick = true)
    private GridView gridView;

    /**
     * Responses clear and fill this same list in place and then notify buyHistoryAdapter, which
     * received it at construction.
     */
    private List<UserHistoryEntity> historyEntities;
    private UserBuyHistoryAdapter buyHistoryAdapter;

    private ShowPrizeAdapter showPrizeAdapter;
    private List<SDShowPrizeEntity> showPrizeEntities;

    private List<UserPrizeEntity> userPrizeEntities;
    private UserPrizeAdapter userPrizeAdapter;

    @ViewInject(id = R.id.moveView)
    private View moveView;

    /**
     * Holds 1 for history, 2 for prizes and 3 for shared posts. onClick sets it; setAdapter, both
     * refresh handlers and onItemClick read it to decide which list they act on.
     */
    private int showAdapter = 1; // 页面显示的是哪个adapter //
    /**
     * One flag serves all three lists, so each response acts on the value set by the most recent
     * gesture. It is 0 only before the first pull gesture, because nothing sets it back.
     */
    private int pull_action = 0; // 下拉刷新是 -1，上拉加载是 1，默认是 0 //

    /**
     * 每个列表的分页
     */
    private int pageHistroy = 1;
    /**
     * Each counter is the page its list requests next. Header refresh resets it to 1, footer
     * refresh increments it before the request, and an empty or failed footer response decrements
     * it again.
     */
    private int pagePrize = 1;
    private int pageShow = 1;

    @ViewInject(id = R.id.refresh)
    private PullToRefreshView pullToRefreshView;

    /**
     * Defaults to -1 when the Intent has no "uid" extra. It is sent as the "uid" parameter of all
     * four requests and shown in tv_id.
     */
    private long userId; // 传递进来的 用户的id //
    /**
     * These profile strings are filled from getUserInfo's response and stay null until a
     * successful 200 response arrives.
     */
    private String sign;
    private String headpic;
    private String niceName;
    private String zerogotimes;
    private String luckytimes;
    private String sharedtimes;
    private String account;

    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvLeft;

    @ViewInject(id = R.id.iv_user_marker)
    private ImageView ivUserMark;

    @ViewInject(id = R.id.tv_id)
    private TextView tv_id;

    /**
     * The cart icon for the right title button, kept with explicit bounds because
     * setCompoundDrawables draws a drawable at its own bounds.
     */
    private Drawable drawable;

    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfoothers);
    }

    /**
     * Every case uses a single column; only the adapter differs. A value outside 1 to 3 leaves the
     * current adapter attached.
     */
    public void setAdapter() {
        switch (showAdapter) {
            case 1: // 零购 //
                gridView.setNumColumns(1);
                gridView.setAdapter(buyHistoryAdapter);
                break;
            case 2: // 获得奖品 //
                gridView.setNumColumns(1);
                gridView.setAdapter(userPrizeAdapter);
                break;
            case 3: // 晒单 //
                gridView.setNumColumns(1);
                gridView.setAdapter(showPrizeAdapter);
                break;
        }
    }

    @Override
    public void initData() {
        // A missing extra gives -1, which is then sent as-is in every request.
        userId = getIntent().getLongExtra("uid", -1);
        mTvCentre.setText("个人详情");
        mTvLeft.setText("返回");
        drawable = getResources().getDrawable(R.mipmap.icon_shop_cart_white);
        // Without setBounds the drawable has empty bounds and setCompoundDrawables would show
        // nothing; the minimum size keeps the icon at its intrinsic dimensions.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvRight.setCompoundDrawables(null, null, drawable, null);
        mTvRight.setText("");
        // The history tab starts selected, matching showAdapter's initial value of 1.
        tv_last = tv_history;

        // The cast requires moveView's parent to be a FrameLayout; any other parent throws
        // ClassCastException here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) moveView.getLayoutParams();
        // The underline is one third of the window, one slot per tab; a 1080 px window gives 360
        // px.
        layoutParams.width = WindowUtils.getWIndowWidth(mActivity) / 3;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        moveView.setLayoutParams(layoutParams);

        pullToRefreshView.setHeadRefresh(true);
        pullToRefreshView.setFooterRefresh(true);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);

        // Each list is created before its adapter, because every adapter receives its list at
        // construction. setAdapter then runs after all three exist.
        historyEntities = new ArrayList<UserHistoryEntity>();
        buyHistoryAdapter = new UserBuyHistoryAdapter(historyEntities, mActivity, mImageLoader, mApplication.getFastDb());
        buyHistoryAdapter.setUid(userId);

        userPrizeEntities = new ArrayList<UserPrizeEntity>();
        userPrizeAdapter = new UserPrizeAdapter(userPrizeEntities, mActivity, mImageLoader);

        showPrizeEntities = new ArrayList<SDShowPrizeEntity>();
        showPrizeAdapter = new ShowPrizeAdapter(showPrizeEntities, mActivity, mImageLoader);
        setAdapter();
        // The four requests are sent one after another without waiting, so their responses can
        // arrive in any order. pull_action is still 0, so each successful non-empty response
        // replaces its list rather than appending.
        getUserInfo(); // 请求用户信息 //
        getHistory(); // 请求零购记录 //
        getMyprize(); // 奖品 //
        getShow();
    }

    @Override
    public void onClick(View v) {
        tv_last.setTextColor(Color.parseColor("#161616"));
        if (v == mTvLeft) {
            mActivity.finish();
        } else if (v == tv_history) {
            showAdapter = 1;
            // The animation runs before tv_last is reassigned, because it needs the previous tab's
            // position as its starting offset.
            cursorMoveBtnItemAnimation(tv_last, tv_history, moveView);
            tv_last = tv_history;
            // Footer loading is enabled again on every tab switch, so each list can page further
            // regardless of the previous tab's state.
            pullToRefreshView.setFooterRefresh(true);
        } else if (v == tv_prize) {
            showAdapter = 2;
            cursorMoveBtnItemAnimation(tv_last, tv_prize, moveView);
            tv_last = tv_prize;
            pullToRefreshView.setFooterRefresh(true);
        } else if (v == tv_show) {
            showAdapter = 3;
            cursorMoveBtnItemAnimation(tv_last, tv_show, moveView);
            tv_last = tv_show;
            pullToRefreshView.setFooterRefresh(true);
        } else if (v == mTvRight) {
            startActivity(new Intent(mActivity, ShopCartActivity.class));
        }
        // This runs for every click, including back and cart, which simply reattach the current
        // adapter and leave tv_last unchanged.
        setAdapter();
        tv_last.setTextColor(mActivity.getResources().getColor(R.color.theme_comm_light_red));
    }

    public void cursorMoveBtnItemAnimation(View lastView, View currView, View move) {
        // Offsets are relative to the underline's layout position, which never changes because
        // only an animation moves it. With moveView at left 0 and tabs at 0, 360 and 720, moving
        // from history to shared posts animates from 0 to 720.
        int currViewLeft = currView.getLeft() - move.getLeft();
        int lastViewLeft = lastView.getLeft() - move.getLeft();
        Animation anim = new TranslateAnimation(lastViewLeft, currViewLeft, 0f, 0f);
        // setFillAfter keeps the underline drawn at the end offset once the 300 ms animation
        // finishes. The next animation starts again from the previous tab's offset.
        anim.setFillAfter(true);
        anim.setDuration(300);
        move.startAnimation(anim);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Runs after 500 ms on the view's thread. The page number is advanced before the request,
        // and the matching response decrements it again if the page comes back empty or fails.
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set inside the delayed Runnable, just before the request, so the
                // response reads 1 and appends.
                pull_action = 1;
                switch (showAdapter) {
                    case 1:
                        // For example, pageHistroy 1 becomes 2 and page 2 is requested; if it
                        // comes back empty or fails, the response sets it back to 1.
                        pageHistroy++;
                        getHistory();
                        break;
                    case 2:
                        pagePrize++;
                        getMyprize();
                        break;
                    case 3:
                        pageShow++;
                        getShow();
                        break;
                }
            }
        }, 500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Setting -1 makes the response clear its list before adding page 1. An empty page
                // 1 leaves the old entries as they were.
                pull_action = -1;
                switch (showAdapter) {
                    case 1:
                        pageHistroy = 1;
                        getHistory();
                        break;
                    case 2:
                        pagePrize = 1;
                        getMyprize();
                        break;
                    case 3:
                        pageShow = 1;
                        getShow();
                        break;
                }
            }
        }, 500);
    }

    /**
     * 零购记录
     */
    public void getHistory() {
        // ParamUtils supplies the base parameter map; this method adds the target user and page.
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("uid", userId + "");
        params.put("page", pageHistroy + "");
        // The anonymous request object is created and not stored; the overridden callbacks below
        // handle the whole exchange.
        new JsonObjectRequest(mActivity, Request.Method.GET, "/user/zerogolist", params) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
                // Both refresh indicators are closed as soon as the request starts, while the
                // progress dialog stays up until a response or error arrives.
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (pull_action == 1) {
                    // A failed footer load undoes the increment made in onFooterRefresh, so the
                    // same page is requested again next time.
                    pageHistroy--;
                }
                mProgressDialog.dissmissProgressDialog();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    LUtils.d("他人零购记录", response.toString());
                    int code = response.optInt("code");
                    if (200 == code) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // The list is cleared only when the page actually has items, so a
                            // refresh that returns no data keeps the earlier entries visible.
                            if (pull_action == 0 || pull_action == -1) {
                                historyEntities.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is re-serialized to a string and mapped by Gson
                                // onto UserHistoryEntity by field name.
                                Gson gson = new Gson();
                                UserHistoryEntity entity = gson.fromJson(jsonArray.optJSONObject(i).toString(), UserHistoryEntity.class);
                                historyEntities.add(entity);
                            }
                            buyHistoryAdapter.notifyDataSetChanged();
                        } else if (pull_action == 1) {
                            pageHistroy--;
                            MessageUtils.alertMessageCENTER("没有数据可以加载了");
                        }
                    } else if (pull_action == 1) {
                        pageHistroy--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This cleanup sits after the try block, so it still runs if parsing throws.
                mProgressDialog.dissmissProgressDialog();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
            }
        };
    }

    /**
     * 晒单
     */
    public void getShow() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("uid", userId + "");
        params.put("page", pageShow + "");
        // This request uses the same page scheme as getHistory, but its onStart does not close the
        // refresh indicators.
        new JsonObjectRequest(mActivity, Request.Method.GET, "/common/sharelist", params) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    int code = response.optInt("code");
                    if (200 == code) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Without braces, only the clear statement depends on this condition;
                            // the for loop always runs.
                            if (pull_action == 0 || pull_action == -1)
                                showPrizeEntities.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Fields are copied by hand. A missing key gives "" from optString
                                // and 0 from optLong or optInt, never null.
                                SDShowPrizeEntity entity = new SDShowPrizeEntity();
                                entity.addr = jsonArray.optJSONObject(i).optString("addr");
                                entity.created_at = jsonArray.optJSONObject(i).optString("created_at");
                                entity.gid = jsonArray.optJSONObject(i).optLong("gid");
                                entity.goodstitle = jsonArray.optJSONObject(i).optString("goodstitle");
                                entity.headpic = jsonArray.optJSONObject(i).optString("headpic");
                                entity.id = jsonArray.optJSONObject(i).optLong("id");
                                entity.imgs = jsonArray.optJSONObject(i).optString("imgs");
                                entity.ip = jsonArray.optJSONObject(i).optString("ip");
                                entity.issue = jsonArray.optJSONObject(i).optInt("issue");
                                entity.nickname = jsonArray.optJSONObject(i).optString("nickname");
                                entity.praisedtimes = jsonArray.optJSONObject(i).optInt("praisedtimes");
                                entity.sharedtimes = jsonArray.optJSONObject(i).optInt("sharedtimes");
                                entity.text = jsonArray.optJSONObject(i).optString("text");
                                entity.title = jsonArray.optJSONObject(i).optString("title");
                                entity.uid = jsonArray.optJSONObject(i).optLong("uid");
                                showPrizeEntities.add(entity);
                            }
                        } else if (pull_action == 1) {
                            MessageUtils.alertMessageCENTER("没有数据可以加载了");
                            pageShow--;
                        }
                    } else {
                        // On a non-200 code, the server's "detail" text is shown whatever
                        // pull_action is; only footer loads roll the page back.
                        MessageUtils.alertMessageCENTER(response.optString("detail")); // 失败原因 //
                        if (pull_action == 1) {
                            pageShow--;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mProgressDialog.dissmissProgressDialog();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                // The adapter is notified after every response, including empty or failed ones,
                // because the notification sits outside the branches.
                showPrizeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (pull_action == 1) {
                    pageShow--;
                }
                mProgressDialog.dissmissProgressDialog();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();

            }
        };
    }

    /**
     * 获得奖品
     */
    public void getMyprize() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("uid", userId + "");
        params.put("page", pagePrize + "");
        // Parsing mirrors getShow: the list is cleared on a non-empty header or initial page,
        // entries are appended, and the counter rolls back on empty or failed footer loads.
        new JsonObjectRequest(mActivity, Request.Method.GET, "/user/luckylistp", params) {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    int code = response.optInt("code");
                    if (200 == code) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            if (pull_action == 0 || pull_action == -1)
                                userPrizeEntities.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                UserPrizeEntity entity = new UserPrizeEntity();
                                // ghid is kept for onItemClick, which passes it as the "id" extra
                                // to ShopDetailActivity.
                                entity.ghid = jsonArray.optJSONObject(i).optLong("ghid");
                                entity.gid = jsonArray.optJSONObject(i).optLong("gid");
                                entity.img = jsonArray.optJSONObject(i).optString("img");
                                entity.issue = jsonArray.optJSONObject(i).optInt("issue");
                                entity.joinintimes = jsonArray.optJSONObject(i).optInt("joinintimes");
                                entity.luckyno = jsonArray.optJSONObject(i).optString("luckyno");
                                entity.opened_at = jsonArray.optJSONObject(i).optString("opened_at");
                                entity.title = jsonArray.optJSONObject(i).optString("title");
                                entity.totaltimes = jsonArray.optJSONObject(i).optInt("totaltimes");
                                userPrizeEntities.add(entity);
                            }
                        } else if (pull_action == 1) {
                            MessageUtils.alertMessageCENTER("没有数据可以加载了");
                            pagePrize--;
                        }
                    } else {
                        MessageUtils.alertMessageCENTER(response.optString("detail")); // 失败原因 //
                        if (pull_action == 1) {
                            pagePrize--;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleanup and adapter notification follow the try block, so they run even if
                // parsing throws.
                mProgressDialog.dissmissProgressDialog();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                userPrizeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (pull_action == 1) {
                    pagePrize--;
                }
                mProgressDialog.dissmissProgressDialog();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
            }

            // Only the progress dialog is shown at start; the refresh indicators close in
            // onResponse or onErrorResponse.
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }
        };
    }

    /**
     * 请求用户信息
     */
    public void getUserInfo() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("uid", userId + "");
        // The profile request takes no page parameter, so pull_action and the page counters do not
        // affect it.
        new JsonObjectRequest(mActivity, Request.Method.GET, "/user/otherspage", params) {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // The indicators are closed before parsing, so they close even when the code is
                // not 200 or parsing throws.
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                try {
                    LUtils.i("他人用户信息:", response.toString());
                    int code = response.optInt("code");
                    if (200 == code) {
                        // If "data" is missing, jsonData is null and the next call throws. The
                        // catch below takes it, and the header views keep their previous contents.
                        JSONObject jsonData = response.optJSONObject("data");
                        niceName = jsonData.optString("nickname");
                        // The nickname goes to the prize adapter as well as tv_name.
                        userPrizeAdapter.setUserName(niceName + "");
                        headpic = jsonData.optString("headpic");
                        sign = jsonData.optString("sign");
                        account = jsonData.optString("account");
                        zerogotimes = jsonData.optString("zerogotimes");
                        luckytimes = jsonData.optString("luckytimes");
                        sharedtimes = jsonData.optString("sharedtimes");
                        tv_history.setText("零购记录");
                        // The counts are inserted as received strings; an absent key yields an
                        // empty value inside the parentheses.
                        tv_prize.setText("获得奖品(" + luckytimes + ")");
                        tv_show.setText("Ta的晒单(" + sharedtimes + ")");
                        // The level is used directly as an array index. A value outside
                        // LEVEL_ICON's range throws, and the catch skips the remaining header
                        // updates.
                        iv_level.setImageResource(UserInfoEntity.LEVEL_ICON[jsonData.optInt("level")]);
                        // An empty signature is replaced with a fixed placeholder text instead of
                        // leaving the field blank.
                        if (StringUtil.isEmpty(sign)) {
                            tv_signal.setText("我没有个性签名，不是我不个性，是因为我懒。");
                        } else {
                            tv_signal.setText(sign);
                        }
                        tv_name.setText(niceName);
                        // Only vip equal to 1 gets the VIP marker; any other value, including a
                        // missing key read as 0, gets the normal marker.
                        if (jsonData.optInt("vip") == 1) {
                            ivUserMark.setImageResource(R.mipmap.icon_vip_user_mark);
                        } else {
                            ivUserMark.setImageResource(R.mipmap.icon_normal_user_mark);
                        }
                        tv_id.setText("ID：" + userId);
                        // The default head image is used when loading the URL in headpic fails or
                        // the URL is empty.
                        mImageLoader.displayImage(headpic, iv_head, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));
                    } else {
                        MessageUtils.alertMessageCENTER("无法获取到用户信息");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
            }

            // No progress dialog is shown for this request, unlike the three list requests.
            @Override
            public void onStart() {
                super.onStart();
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes the list behind the adapter currently attached, and showAdapter
        // identifies that list. Both values must change together, as they do in onClick through
        // setAdapter.
        if (showAdapter == 1) {
            Intent intent = new Intent(mActivity, ShopDetailActivity.class);
            intent.putExtra("id", historyEntities.get(position).ghid);
            intent.putExtra("userId", userId);
            mActivity.startActivity(intent);
        } else if (showAdapter == 2) {
            Intent intent = new Intent(mActivity, ShopDetailActivity.class);
            intent.putExtra("id", userPrizeEntities.get(position).ghid);
            intent.putExtra("userId", userId);
            mActivity.startActivity(intent);
        } else if (showAdapter == 3) {
            Intent intent = new Intent(mActivity, ShowPrizeDetailActivity.class);
            // Shared posts open a different detail screen, keyed by the post id under "countId",
            // and no user id is passed.
            intent.putExtra("countId", showPrizeEntities.get(position).id);
            startActivity(intent);
        }
    }


}
