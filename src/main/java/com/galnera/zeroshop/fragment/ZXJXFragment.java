/*
 * Lists recently revealed goods in a grid that supports a pull-down reload, pull-up paging and a
 * one-second countdown. getZXJXData requests page mPage of /goods/newrecords, then uses
 * mPullAction to either replace or extend mItemEntityList before notifying the adapter. A Timer
 * thread posts a message every second to TimerHandler, which counts down the leading waiting items
 * and reloads page one when one of them reaches zero. canRefresh is cleared when a countdown
 * reload starts and set again in both response callbacks, so countdown reloads never overlap.
 */
package com.galnera.zeroshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.adapter.ZXJXGoodListAdapter;
import com.galnera.zeroshop.base.BaseFragment;
import com.galnera.zeroshop.model.ZXJXGoodsItemEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZXJXFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
    @ViewInject(id = R.id.gridview,itemClick = true)
    private GridView mGridview;

    @ViewInject(id = R.id.tv_left,click = true)
    private TextView mTvLeft;
    @ViewInject(id = R.id.tv_centre,click = true)
    private TextView mTvCentre;
    @ViewInject(id = R.id.tv_right,click = true)
    private TextView mTvRight;
    @ViewInject(id = R.id.refresh)
    private PullToRefreshView mRefresh;

    @ViewInject(id = R.id.layout_no_data)
    private LinearLayout mLayoutNoData;

    private List<ZXJXGoodsItemEntity> mItemEntityList;
    private ZXJXGoodListAdapter mZXJXAdapter;

    /**
     * 0 marks the first load from initData. Like -1, it clears the list before the new rows are
     * added.
     */
    public int mPullAction = 0;//-1是最新，1加载下一页
    /**
     * One-based. A footer pull raises it, a header pull or countdown resets it to 1, and an empty
     * or failed next-page load lowers it again.
     */
    public int mPage = 1;

    @Override
    public View init(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zxjx,container,false);
    }

    /**
     * The title views are injected with click enabled, so their clicks arrive here and do nothing.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {
        mTvCentre.setText(R.string.home_menuname_zxjx);
        mTvLeft.setVisibility(View.INVISIBLE);
        mTvRight.setVisibility(View.INVISIBLE);
        mItemEntityList = new ArrayList<ZXJXGoodsItemEntity>();
        mZXJXAdapter = new ZXJXGoodListAdapter(mItemEntityList,mActivity,mImageLoader);
        mGridview.setAdapter(mZXJXAdapter);
        // The first request goes out with mPullAction 0 and mPage 1, so the list starts from page
        // one.
        getZXJXData();
        mRefresh.setOnHeaderRefreshListener(this);
        mRefresh.setOnFooterRefreshListener(this);
        // The Handler is built here so it binds to this thread's Looper. TimerTask messages are
        // then handled on that thread and not on the Timer thread.
        handler = new TimerHandler();
        timerTask = new ZXJXTimerTask();
        // The null check keeps a second call from starting another Timer. The first tick comes
        // after 1000 ms and later ticks follow every 1000 ms.
        if(timer  == null){
            timer = new Timer();
            timer.schedule(timerTask,1000,1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks. Setting timer to null lets a later initData schedule a
        // new one.
        if(timer != null ){
            timer.cancel();
            timer = null;
        }
    }

    public void getZXJXData() {
        // Starts from the shared parameters built from mApplication and adds the page number as
        // text.
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("page", "" + mPage);
        new JsonObjectRequest(mActivity, Request.Method.GET, "/goods/newrecords", params) {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.i("获取最新揭晓数据成功:",response.toString());
                // Only code 200 counts as success. For any other code, the server's detail text is
                // shown and the page number is left as it is.
                if (200 == response.optInt("code")) {
                    JSONArray jsonArray = response.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        Gson gson = new Gson();
                        List<ZXJXGoodsItemEntity> goods = gson.fromJson(jsonArray.toString(), new TypeToken<List<ZXJXGoodsItemEntity>>() {}.getType());
                        // A reload replaces the list and a next-page load appends to it. For
                        // example, ten rows on a reload become the whole list, while ten rows on
                        // page 2 are added after page 1.
                        if (mPullAction == -1 || mPullAction == 0) {
                            mItemEntityList.clear();
                        }
                        mItemEntityList.addAll(goods);
                    }else {
                        // An empty next page rolls mPage back, for example from 3 to 2, so the
                        // next pull asks for page 3 again.
                        if(mPullAction == 1){
                            mPage--;
                            MessageUtils.alertMessageCENTER("没有数据可以加载了");
                        }else {
                            MessageUtils.alertMessageCENTER("没有数据");
                        }
                    }
                }else {
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
                // Both animations are ended whichever pull started the request, and canRefresh is
                // restored so the countdown can trigger another reload.
                mRefresh.onFooterRefreshComplete();
                mRefresh.onHeaderRefreshComplete();
                mZXJXAdapter.notifyDataSetChanged();
                canRefresh = true;
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mRefresh.onFooterRefreshComplete();
                mRefresh.onHeaderRefreshComplete();
                // A failed load more rolls mPage back, so the next pull asks for that page again.
                if (mPullAction == 1) {
                    mPage--;
                }
                canRefresh = true;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, ShopDetailActivity.class);
        // Grid positions line up with list indexes because the adapter is backed by
        // mItemEntityList. The item's ghid is sent as "id".
        intent.putExtra("id",mItemEntityList.get(position).ghid);
        mActivity.startActivity(intent);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The state changes happen inside the delayed runnable, so mPullAction and mPage stay
        // unchanged until the request is actually sent.
        mRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullAction = 1;
                mPage++;
                getZXJXData();
            }
        },500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullAction = -1;
                // Resets paging so that the response clears the list and shows page one.
                mPage = 1;
                getZXJXData();
            }
        },500);
    }

    private Timer timer;
    private ZXJXTimerTask timerTask;
    /**
     * Runs on the Timer's background thread and only posts message 1. All list changes happen in
     * the handler.
     */
    class ZXJXTimerTask extends TimerTask{
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    TimerHandler handler;
    /**
     * Stays false from the moment a countdown reload starts until its response or error arrives.
     */
    private boolean canRefresh = true;
    class TimerHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // counts down the leading items that are still waiting (status 2); reloads once one reaches zero
            for (int i = 0; i < mItemEntityList.size(); i++) {
                // Only items with status 2 are counted. The loop stops at the first item with
                // another status, so the waiting items are expected at the head of the list.
                if (mItemEntityList.get(i).status == 2) {
                    if (mItemEntityList.get(i).seconds > 0) {
                        mItemEntityList.get(i).seconds--;
                    }else if (mItemEntityList.get(i).seconds == 0) {
                        if(canRefresh) {
                            canRefresh = false;
                            mPullAction = -1;
                            mPage = 1;
                            getZXJXData();
                        }
                        break;
                    }
                }else {
                    break;
                }
            }
            // Runs on every tick so the adapter redraws the remaining seconds even when no reload
            // happens.
            mZXJXAdapter.notifyDataSetChanged();
        }
    }

}
