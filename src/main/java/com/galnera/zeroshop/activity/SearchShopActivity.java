/*
 * Lets the user search goods by title and keeps a short history of the queries. A search can start
 * from the keyboard's search key, the search button, a hot-word tag or a history tag. Each of
 * these sets searchString, page and pull_action and then calls searchShopData, as do the
 * pull-to-refresh callbacks. That method records the query in history, requests one page from
 * /goods/titlesearch, and then either replaces or extends mGoodList depending on pull_action.
 * History lives in the "search_history" preference as one string joined by HISTORY_SPILT_TAG. The
 * tag and history panels take turns on screen with the result list.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.LQGGoodsListAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.LQGGoodsItemEntity;
import com.galnera.zeroshop.tagview.FlowLayout;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.PreferenceUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索商品
 */
public class SearchShopActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * 搜索标签的背景图
     */
    public final int[] TAG_VIEW_BG = new int[]{R.drawable.shape_tag_blue_radius, R.drawable.shape_tag_green_radius, R.drawable.shape_tag_orange_radius, R.drawable.shape_tag_pink_radius};
    /**
     * Separator used both to join history entries into one preference string and to split that
     * string back; a query that contains this character comes back as separate entries on the next
     * load.
     */
    private final String HISTORY_SPILT_TAG = "￥";
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;
    @ViewInject(id = R.id.gridview, itemClick = true)
    private GridView mGridview;
    @ViewInject(id = R.id.layout_has_tag)
    private LinearLayout layout_has_tag;
    @ViewInject(id = R.id.layout_tag)
    private FlowLayout layout_tag;
    @ViewInject(id = R.id.flow_search_history)
    private FlowLayout flow_search_history;
    @ViewInject(id = R.id.ed_search)
    private EditText ed_search;
    @ViewInject(click = true, id = R.id.tv_oprea)
    private TextView tv_oprea;
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvleft;
    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvright;
    @ViewInject(click = true, id = R.id.tv_clear_history)
    private TextView tvClearHistory;
    @ViewInject(id = R.id.layout_search_history)
    private LinearLayout llSearchHistory;

    @ViewInject(click = true, id = R.id.iv_delete)
    private ImageView mIvDelete;

    /**
     * Query sent by searchShopData; footer loads reuse it, so they keep paging the same search
     * even after the text field has changed.
     */
    public String searchString;

    @ViewInject(id = R.id.refresh)
    private PullToRefreshView pullToRefreshView;


    /**
     * <h3>描述：</h3>
     * <p>当前刷新的动作
     * <p> 0:表示下拉刷新，需要把数据清空，
     * <p> 1:表示上拉加载更多其实并没有刷新动作，只是需要把当前的搜索条件下的数据加载出来就好了，不需要清空数据
     * <p> -1:属于头部刷新，但是不触发更新控件状态，主要是因为搜索动作是点击搜索按钮触发的
     */
    public int pull_action = 0;

    /**
     * 当前需要获取的第几页
     */
    public int page = 1;

    /**
     * Shared with mGoodAdapter; searchShopData mutates this same instance and then notifies the
     * adapter, so it must never be reassigned.
     */
    private List<LQGGoodsItemEntity> mGoodList;
    private LQGGoodsListAdapter mGoodAdapter;

    /**
     * Most recent first; add2History keeps at most 15 entries, and showHistory displays only the
     * first 10.
     */
    private List<String> mSearchHistoryList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shop);
    }

    @Override
    public void initData() {
        mTvcentre.setText("搜索商品");
        mTvleft.setText("返回");
        mTvright.setVisibility(View.INVISIBLE);

        // The adapter is given this list object, so later clear and add calls on mGoodList show up
        // in the grid after notifyDataSetChanged.
        mGoodList = new ArrayList<LQGGoodsItemEntity>();
        mGoodAdapter = new LQGGoodsListAdapter(mGoodList, mActivity, mImageLoader,mApplication.getFastDb());
        mGridview.setAdapter(mGoodAdapter);

        pullToRefreshView.setHeadRefresh(false);
        pullToRefreshView.setFooterRefresh(false);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        // Both run at start-up: the hot-word request is asynchronous and adds its tags when it
        // returns, while history is read synchronously from preferences.
        getTagData();
        getSearchHistory();
        /**
         *  搜索的输入监听
         *  actionId == EditorInfo.IME_ACTION_SEARCH 确定当前按下的是输入框右下角的搜索按钮
         */
        ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; any other action falls through and
                // returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only an empty field is rejected; a field of spaces passes and is searched as
                    // is.
                    if (ed_search.length() < 1) {
                        MessageUtils.alertMessageCENTER("请输入搜索内容");
                        return true;
                    }
                    searchString = ed_search.getText().toString();
                    // -1 makes searchShopData clear the old results, as a header refresh does, and
                    // page 1 restarts paging.
                    pull_action = -1;
                    page = 1;
                    searchShopData();
                }
                return false;
            }
        });

        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field, or leaving only spaces, swaps the results back out for the
                // tag and history panels; typing new text does not show results again until a
                // search returns items.
                if (ed_search.getText().toString().trim().length() == 0) {
                    pullToRefreshView.setVisibility(View.GONE);
                    layout_has_tag.setVisibility(View.VISIBLE);
                    llSearchHistory.setVisibility(View.VISIBLE);
                }
            }
        });
        ed_search.setFocusableInTouchMode(true);
        // Focus is requested before showSoftInput so that the keyboard opens on the search field.
        ed_search.requestFocus();
        imm.showSoftInput(ed_search, 0);
    }


    @Override
    public void onClick(View v) {
        if (v == tv_oprea) {
            if (ed_search.length() < 1) {
                MessageUtils.alertMessageCENTER("请输入搜索内容");
                return;
            }
            searchString = ed_search.getText().toString();
            page = 1;
            pull_action = -1;
            searchShopData();
        } else if (v == mTvleft) {
            mActivity.finish();
        } else if (v == mIvDelete) {
            ed_search.setText("");
        }else if(v==tvClearHistory){
            // Stores an empty string; on the next load it splits into a single empty element,
            // which getSearchHistory filters out, so history starts empty.
            PreferenceUtils.getInstance(getApplicationContext()).saveString("search_history","");
            mSearchHistoryList.clear();
            // Redraws with the emptied list, which removes every history tag.
            showHistory();
        }
    }

    /**
     * 获取搜索标签
     */
    public void getTagData() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        // Fetches the hot words once; the response's data.hotwords is a single comma-separated
        // string that becomes one tag per word.
        new JsonObjectRequest(mActivity, Method.GET, "/common/hotwords", params) {

            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mProgressDialog.dissmissProgressDialog();
            }

            @Override
            public void onResponse(JSONObject results) {
                super.onResponse(results);
                mProgressDialog.dissmissProgressDialog();
                try {
                    if (200 == results.optInt("code")) {
                        LUtils.i("搜索标签数据:", results.toString());
                        String searchTag = results.optJSONObject("data").optString("hotwords");//从网络获取搜索的标签数据
                        // For example, "phone,bag" gives two tags, at indexes 0 and 1. An empty
                        // string still splits into one empty element, so the isEmpty check below
                        // is what prevents a blank tag.
                        String[] searchTags = searchTag.split(",");
                        if (!TextUtils.isEmpty(searchTag) && searchTag.length() > 0) {
                            for (int i = 0; i < searchTags.length; i++) {
                                layout_tag.addView(getTagTextView(i, searchTags[i]));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 获取搜索标签
     *
     * @param i         不同的背景图
     * @param searchTag 搜索的标签
     */
    private TextView getTagTextView(int i, String searchTag) {
        TextView tv = new TextView(mActivity);
        // The index cycles through the four backgrounds: tag 0 is blue, tag 3 is pink, and tag 4
        // is blue again.
        tv.setBackgroundResource(TAG_VIEW_BG[i % 4]);
        tv.setPadding(40, 10, 40, 10);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setText(searchTag);
        // The click handler reads the query from the view's tag rather than from its displayed
        // text.
        tv.setTag(searchTag);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filling the field with non-empty text does not trigger the panel reset in
                // afterTextChanged; the cursor is moved to the end of the inserted text.
                ed_search.setText("" + v.getTag());
                ed_search.setSelection(ed_search.length());
                searchString = (String) v.getTag();
                pull_action = -1;
                page = 1;
                searchShopData();
            }
        });
        return tv;
    }

    /**
     * 搜索数据
     */
    public void searchShopData() {
        // History is updated before the request is sent, so queries that fail or find nothing are
        // still recorded. A footer load re-adds the same query, which only moves it to the front.
        add2History(searchString);//添加到历史


        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("search", searchString);
        // Pages count from 1; the footer callback increments this value, and an empty load-more
        // response decrements it again.
        params.put("page", "" + page);
        new JsonObjectRequest(mActivity, Method.GET, "/goods/titlesearch", params) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();

            }


            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mProgressDialog.dissmissProgressDialog();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
            }

            @Override
            public void onResponse(JSONObject results) {
                super.onResponse(results);
                mProgressDialog.dissmissProgressDialog();
                try {
                    LUtils.i("商品搜索数据:", results.toString());
                    if (200 == results.optInt("code")) {
                        JSONArray jsonArray = results.optJSONArray("data");

                        // Both a new search (-1) and a pull-down (0) replace the results, so the
                        // list is cleared before the new page is parsed. A load-more (1) appends
                        // instead.
                        if (pull_action == 0 || pull_action == -1) {//如果当前是下拉刷新或者是搜索那么需要 清空数据
                            mGoodList.clear();
                        }
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            if (pull_action == 1) {//如果当前是上拉加载更多
                                MessageUtils.alertMessageCENTER("没有数据可以加载了");
                                page--;//因为刷新并没有成功，当前加载的页码需要恢复原样
                                // This early return skips the refresh-complete calls and
                                // notifyDataSetChanged below, so the footer spinner is not stopped
                                // here.
                                return;
                            }
                            // An empty first page hides the results view, whose list was cleared
                            // above, and brings back the tag and history panels.
                            pullToRefreshView.setVisibility(View.GONE);
                            mGoodAdapter.notifyDataSetChanged();
                            layout_has_tag.setVisibility(View.VISIBLE);
                            llSearchHistory.setVisibility(View.VISIBLE);
                            MessageUtils.alertMessageCENTER("没有数据");
                            return;
                        }
                        // A non-empty page shows the results and hides the tag and history panels.
                        pullToRefreshView.setVisibility(View.VISIBLE);
                        layout_has_tag.setVisibility(View.GONE);
                        llSearchHistory.setVisibility(View.GONE);
                        // Each item object is fetched again for every field; missing fields fall
                        // back to 0 or an empty string through the opt getters.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            LQGGoodsItemEntity mLQGGoodsItemEntity = new LQGGoodsItemEntity();
                            mLQGGoodsItemEntity.id = jsonArray.optJSONObject(i).optLong("id");
                            mLQGGoodsItemEntity.issue = jsonArray.optJSONObject(i).optString("issue");
                            mLQGGoodsItemEntity.remain = jsonArray.optJSONObject(i).optInt("remain");
                            mLQGGoodsItemEntity.title = jsonArray.optJSONObject(i).optString("title");
                            mLQGGoodsItemEntity.total = jsonArray.optJSONObject(i).optInt("total");
                            mLQGGoodsItemEntity.img = jsonArray.optJSONObject(i).optString("img");
                            mLQGGoodsItemEntity.multi = jsonArray.optJSONObject(i).optInt("multi");
                            mGoodList.add(mLQGGoodsItemEntity);
                        }
                    } else {
                        // A non-200 code shows the server's "detail" message and leaves the list
                        // untouched, because clearing only happens on a 200 response.
                        MessageUtils.alertMessageCENTER(results.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after parsing, after a non-200 code, and after a caught exception, so
                // the spinners stop and the grid redraws in each of those cases.
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                mGoodAdapter.notifyDataSetChanged();

            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /**
         * 跳转到商品详情页面
         */
        Intent intent = new Intent(mActivity, ShopDetailActivity.class);
        // The grid position indexes mGoodList directly, which holds because the adapter displays
        // that same list; the goods id is passed as a long extra named "id".
        intent.putExtra("id", mGoodList.get(position).id);
        mActivity.startActivity(intent);

    }

    /**
     * 上拉加载更多
     *
     * @param view
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page bump happens inside the delayed task, 500 ms after the pull, so page already
        // points at the next page when the request is built.
        pullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                pull_action = 1;
                page++;//进行上拉加载更多
                searchShopData();
            }
        }, 500);
    }

    /**
     * 下拉刷新的时候
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Uses -1 instead of 0; searchShopData treats both the same way and clears the
                // list before refilling it from page 1.
                pull_action = -1;
                page = 1;//下拉刷新
                searchShopData();
            }
        }, 500);
    }

    /**
     * 获取搜索历史
     */
    public void getSearchHistory() {
        // For example, a stored value of "shoes￥bag￥" splits into ["shoes", "bag"], because
        // String.split drops trailing empty strings.
        String[] historyList = PreferenceUtils.getInstance(getApplicationContext()).getString("search_history", "").split(HISTORY_SPILT_TAG);
        int length = historyList.length;
        // False when the pref holds only separators ("￥" splits into an empty array); the list
        // then stays the empty one it starts as, so onClick's clear() on it cannot hit null.
        if (length > 0) {
            // Replaced with a fresh list holding only the non-empty pieces, in stored order, which
            // is most recent first.
            mSearchHistoryList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                if (!TextUtils.isEmpty(historyList[i])) {
                    mSearchHistoryList.add(historyList[i]);
                }
            }
        }
        showHistory();
    }

    /**
     * 显示搜索历史
     */
    private void showHistory() {
        // Clears the layout first because the method is called again after every change, and it
        // redraws the whole history each time.
        flow_search_history.removeAllViews();
        if (mSearchHistoryList != null && mSearchHistoryList.size() > 0) {
            int size = mSearchHistoryList.size();
            for (int i = 0; i < size; i++) {
                // At most 10 tags are shown, even though up to 15 are stored.
                if (i >= 10) {
                    break;
                }
                // History tags reuse the hot-word tag builder, so tapping one fills the field and
                // runs a search, and its color cycles by position.
                flow_search_history.addView(getTagTextView(i, mSearchHistoryList.get(i)));
            }
        }
    }

    /**
     * 搜索历史
     * 逻辑：
     * 1、如果该字符串已经存在，则是将该字符串移到首行
     * 2、如果不存在，则直接添加
     *
     * @param searchString
     */
    private void add2History(String searchString) {
        if (mSearchHistoryList == null) {
            mSearchHistoryList = new ArrayList<>();
        }
        // Moves a repeated query to the front: with [a, b, c], searching b gives [b, a, c].
        if (mSearchHistoryList.contains(searchString)) {
            mSearchHistoryList.remove(searchString);
        }
        mSearchHistoryList.add(0, searchString);
        // Each call adds at most one entry, so removing the last one is enough to keep the list at
        // 15 or fewer.
        if (mSearchHistoryList.size() > 15) {
            mSearchHistoryList.remove(mSearchHistoryList.size() - 1);
        }
        showHistory();

        int size = mSearchHistoryList.size();
        // Rewrites the whole stored string each time, with a separator after every entry: [b, a]
        // becomes "b￥a￥".
        StringBuffer searchHostoryStr = new StringBuffer("");
        for (int i = 0; i < size; i++) {
            searchHostoryStr.append(mSearchHistoryList.get(i) + HISTORY_SPILT_TAG);
        }
        PreferenceUtils.getInstance(getApplicationContext()).saveString("search_history", searchHostoryStr.toString());
    }
}
