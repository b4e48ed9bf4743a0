/*
 * Shows a two-column, paged grid of goods items fetched from the /goods/newrecords endpoint, with
 * pull-to-refresh and load-more. PullToLoadView calls onRefresh and onLoadMore, which set the
 * shared page counter and call getZXJXData. The response handler fills mItemEntityList in place,
 * steps page back when a load-more brings nothing or fails, and then ends the loading state. When
 * the adapter reports that a countdown has ended, the whole list is reloaded. A return-to-top
 * button appears once the grid has been scrolled well down.
 */
package com.galnera.zeroshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.adapter.BaseRecyclerView;
import com.galnera.zeroshop.adapter.ZxjxRecyclerAdapter;
import com.galnera.zeroshop.base.BaseFragment;
import com.galnera.zeroshop.model.ZXJXGoodsItemEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.pulltoloadview.PullCallback;
import com.galnera.zeroshop.widget.pulltoloadview.PullToLoadView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最新揭晓II
 */
public class ZXJXFragment2 extends BaseFragment implements PullCallback, ZxjxRecyclerAdapter.TimeEndListener, View.OnClickListener {
    /**
     * Page number for the next request. It starts at 0, onRefresh sets it to 1, and onLoadMore
     * adds 1 before fetching.
     */
    private int page;
    @ViewInject(id = R.id.refresh_zxjx)
    private PullToLoadView mRefreshZxjx;
    private RecyclerView mRecyclerZxjx;
    private ZxjxRecyclerAdapter mZXJXAdapter;
    /**
     * This list object is handed to the adapter once, in initPullToLoadView, and is only cleared
     * and appended to afterwards, never replaced.
     */
    private List<ZXJXGoodsItemEntity> mItemEntityList;
    @ViewInject(id = R.id.layout_no_data)
    private LinearLayout mLayoutNoData;
    @ViewInject(click = true, id = R.id.mIvReturnTop)
    private ImageView mIvReturnTop;

    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(id = R.id.tv_right)
    private TextView mTvRight;
    @ViewInject(id = R.id.tv_left)
    private TextView mTvLeft;

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zxjxfragment2, container, false);
    }

    @Override
    public void initData() {
        mTvCentre.setText(R.string.home_menuname_zxjx);
        mTvLeft.setVisibility(View.INVISIBLE);
        mTvRight.setVisibility(View.INVISIBLE);

        // The list must exist before initPullToLoadView runs, because the adapter is built with
        // it.
        mItemEntityList = new ArrayList<>();
        initPullToLoadView();
    }

    /**
     * 初始化列表刷新
     */
    private void initPullToLoadView() {
        mRefreshZxjx.isLoadMoreEnabled(true);
        mRecyclerZxjx = mRefreshZxjx.getRecyclerView();
        GridLayoutManager manager = new GridLayoutManager(mActivity,2);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerZxjx.setLayoutManager(manager);
        mZXJXAdapter = new ZxjxRecyclerAdapter(mItemEntityList, mActivity, mImageLoader, mRefreshZxjx);
        mZXJXAdapter.setTimeEndListener(this);
        mRecyclerZxjx.setAdapter(mZXJXAdapter);
        // Tapping a cell opens the detail screen, passing the item's ghid as the "id" extra.
        mZXJXAdapter.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener<ZXJXGoodsItemEntity>() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, ZXJXGoodsItemEntity zxjxGoodsItem) {
                Intent mIntent = new Intent(mActivity, ShopDetailActivity.class);
                mIntent.putExtra("id", zxjxGoodsItem.ghid);
                mActivity.startActivity(mIntent);
            }
        });
        // The callback is set first; initLoad comes after so that any callbacks it fires reach
        // this fragment.
        mRefreshZxjx.setPullCallback(this);
        mRefreshZxjx.initLoad();

        mRecyclerZxjx.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs only when the scroll state changes, not on every scrolled pixel.
                // For example, getFirstVisibleItem() of 11 shows the button and 10 hides it.
                if (mRefreshZxjx.getFirstVisibleItem() > 10) {
                    mIvReturnTop.setVisibility(View.VISIBLE);
                } else {
                    mIvReturnTop.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Example: after pages 1 and 2 are loaded, page becomes 3. If page 3 comes back empty or
        // fails, the response handler steps it back to 2, so the next load-more asks for 3 again.
        page = page + 1;
        getZXJXData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        getZXJXData();
    }

    /**
     * 获取数据
     */
    public void getZXJXData() {
        // Common request parameters come from ParamUtils, and the current page is added as a
        // string.
        HashMap<String, String> hashMap = ParamUtils.getParams(mApplication);
        hashMap.put("page", page + "");
        new JsonObjectRequest(mActivity, Request.Method.GET, "/goods/newrecords", hashMap) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.i("\u83b7\u53d6\u6700\u65b0\u63ed\u6653\u6570\u636e\u6210\u529f:", response.toString());
                boolean isComplete = false;
                if (200 == response.optInt("code")) {
                    JSONArray jsonArray = response.optJSONArray("data");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        Gson gson = new Gson();
                        List<ZXJXGoodsItemEntity> mGoods = gson.fromJson(jsonArray.toString(), new TypeToken<List<ZXJXGoodsItemEntity>>() {
                        }.getType());

                        // With mOpreaStattus at -1, running countdowns are cancelled and old rows
                        // are dropped, so the new page replaces the list instead of being appended
                        // to it.
                        if (mRefreshZxjx.mOpreaStattus == -1) {
                            mZXJXAdapter.cancelAllTimer();
                            mItemEntityList.clear();
                        }
                        mItemEntityList.addAll(mGoods);
                    } else {
                        // An empty result with status -1 only shows a message and leaves page
                        // unchanged. In any other state it is taken as the end of the data: page
                        // is stepped back and isComplete becomes true.
                        if (mRefreshZxjx.mOpreaStattus == -1) {
                            MessageUtils.alertMessageCENTER("\u6ca1\u6709\u6570\u636e");
                        } else {
                            page = page - 1;
                            isComplete = true;
                            MessageUtils.alertMessageCENTER("\u6ca1\u6709\u6570\u636e\u53ef\u4ee5\u52a0\u8f7d\u4e86");
                        }
                    }
                } else {
                    // On a non-200 code, page is stepped back only when status is not -1, and the
                    // server's "detail" text is shown.
                    if (mRefreshZxjx.mOpreaStattus != -1) {
                        page = page - 1;
                    }
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
                // setComplete always runs here, whatever the branch taken, so the loading
                // indicator always ends. The adapter is then told that the list may have changed.
                mRefreshZxjx.setComplete(isComplete);
                mZXJXAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network failure steps back the page in the same way and marks loading
                // complete. No rows change, so the adapter is not notified.
                if (mRefreshZxjx.mOpreaStattus != -1) {
                    page = page - 1;
                }
                mRefreshZxjx.setComplete(true);
            }
        };
    }

    @Override
    public void onTimeEnd() {
        // When an item's countdown finishes, a full refresh is started through the pull view.
        mRefreshZxjx.onRefresh();
    }

    @Override
    public void onClick(View v) {
        if (v == mIvReturnTop) {
            // The scroll to the top and the hiding of the button run after a 200 ms delay.
            mIvReturnTop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerZxjx.scrollToPosition(0);
                    mIvReturnTop.setVisibility(View.GONE);
                }
            }, 200);
        }
    }
}
