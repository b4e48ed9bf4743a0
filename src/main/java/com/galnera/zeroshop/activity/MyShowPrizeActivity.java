/*
 * Lists the signed-in user's own shared prize posts page by page and opens a post's detail screen
 * when a row is tapped. getData requests the current page for the user's id, and its response
 * builds SDShowPrizeEntity rows field by field into the list shared with the adapter. pull_action
 * and page are shared with the pull listeners: the first load from initData runs with 0 and page
 * 1, a header pull sets -1 and page 1, and a footer pull sets 1 and advances page. Empty pages,
 * refused responses and network errors on a footer load each step page back.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.ShowPrizeAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.SDShowPrizeEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的晒单
 */
public class MyShowPrizeActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvleft;
    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvright;
    @ViewInject(id = R.id.listview,itemClick = true)
    private ListView  listView;
    @ViewInject(id = R.id.layout_no_data)
    private LinearLayout         layout_no_data;
    @ViewInject(id = R.id.refresh)
    private PullToRefreshView pullToRefreshView;

    /**
     * Row list shared with the adapter; onItemClick reads rows by the same positions the list view
     * shows.
     */
    private List<SDShowPrizeEntity> mList ;

    private   ShowPrizeAdapter    adapter;

    /**
     * 0 for the load started by initData, -1 for a header pull, 1 for a footer pull; it keeps its
     * last value until the next pull.
     */
    private int pull_action = 0;

    private int page = 1;//默认第一页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_show_prize);
    }

    @Override
    public void initData() {
        mTvcentre.setText("我的晒单");
        mTvleft.setText("返回");
        mTvright.setVisibility(View.INVISIBLE);

        pullToRefreshView.setHeadRefresh(true);
        pullToRefreshView.setFooterRefresh(true);

        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        mList = new ArrayList<>();
        adapter = new ShowPrizeAdapter(mList,mActivity,mImageLoader);
        listView.setAdapter(adapter);
        // In this class the first page loads only here, with pull_action 0; later loads come from
        // the pull listeners.
        getData();
    }

    @Override
    public void onClick(View v) {
        if(v == mTvleft)
        {
            mActivity.finish();
        }
    }

    public void  getData(){
        HashMap<String,String> params = ParamUtils.getParams(mApplication);
        params.put("page",""+page);
        // The user's id is read from the application's user info and sent as uid beside the page
        // number.
        params.put("uid",""+mApplication.getUserInfo().id);
        new JsonObjectRequest(mActivity, Request.Method.GET, "/common/myshares", params){

            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // The dialog and indicators are closed before parsing and again after it, so they
                // end closed even when parsing throws.
                mProgressDialog.dissmissProgressDialog();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                try {
                    if (200 == response.optInt("code")) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Rows hide the no-data layout; a first load or header refresh
                            // replaces the old rows.
                            layout_no_data.setVisibility(View.GONE);
                            if(pull_action==0||pull_action==-1) {
                                mList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SDShowPrizeEntity entity = new SDShowPrizeEntity();
                                // Each field is read with the opt getters, so a missing key gives
                                // an empty string or 0 rather than throwing; an element that is
                                // not a JSON object makes optJSONObject return null, the call
                                // throws into the catch, and the rows added before it stay.
                                entity.addr=jsonArray.optJSONObject(i).optString("addr");
                                entity.created_at=jsonArray.optJSONObject(i).optString("created_at");
                                entity.gid=jsonArray.optJSONObject(i).optLong("gid");
                                entity.goodstitle=jsonArray.optJSONObject(i).optString("goodstitle");
                                entity.headpic=jsonArray.optJSONObject(i).optString("headpic");
                                entity.id=jsonArray.optJSONObject(i).optLong("id");
                                entity.imgs=jsonArray.optJSONObject(i).optString("imgs");
                                entity.ip=jsonArray.optJSONObject(i).optString("ip");
                                entity.issue=jsonArray.optJSONObject(i).optInt("issue");
                                entity.nickname=jsonArray.optJSONObject(i).optString("nickname");
                                entity.praisedtimes=jsonArray.optJSONObject(i).optInt("praisedtimes");
                                entity.sharedtimes=jsonArray.optJSONObject(i).optInt("sharedtimes");
                                entity.text=jsonArray.optJSONObject(i).optString("text");
                                entity.title=jsonArray.optJSONObject(i).optString("title");
                                entity.uid=jsonArray.optJSONObject(i).optLong("uid");
                                mList.add(entity);
                            }

                        } else {
                            // An empty page on the first load or a header refresh clears the
                            // rows and shows the no-data layout; on a footer load it undoes page++
                            // so the same page is asked for again.
                            if(pull_action==-1||pull_action==0) {
                                mList.clear();
                                layout_no_data.setVisibility(View.VISIBLE);
                            }else{
                                MessageUtils.alertMessageCENTER("已全部加载完毕");
                                page--;
                            }
                        }
                    } else if (pull_action == 1) {
                        // A refused footer load keeps the rows and undoes page++, as a failed one does.
                        page--;
                    } else {
                        // A refused first load or header refresh shows the no-data layout but
                        // keeps the rows already listed.
                        layout_no_data.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                // The adapter redraws after every response, refused ones included, since it shares
                // mList.
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves the rows untouched; only a footer load rolls page back,
                // so after a failed request for page 3 the next footer pull asks for page 3 again.
                super.onErrorResponse(error);
                mProgressDialog.dissmissProgressDialog();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                if(pull_action==1) {
                    page--;
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity,ShowPrizeDetailActivity.class);
        // The tapped row's id is passed under "countId" to ShowPrizeDetailActivity.
        intent.putExtra("countId",mList.get(position).id);
        startActivity(intent);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After 500 ms the footer pull marks pull_action 1 and advances page before requesting, so
        // page 2 becomes 3 for this request.
        pullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {

                pull_action = 1;

                page++;
                getData();
            }

        }, 500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After 500 ms the header pull marks pull_action -1 and resets page to 1, so its response
        // replaces the list.
        pullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {

                pull_action =-1;

                page = 1;
                getData();
            }

        }, 500);
    }
}
