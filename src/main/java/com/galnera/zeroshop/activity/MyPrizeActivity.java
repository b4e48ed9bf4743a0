/*
 * Shows one category of the user's prizes as a paged list, with the category code and the screen
 * title taken from the launching intent. initMyPrizeData requests one page for the current type
 * and page, and its response either replaces the rows or, after a footer pull, appends to them.
 * The fields pull_action and page are shared by the pull listeners, onResume and the response
 * callbacks. A header pull or a resume sets pull_action to -1 and page to 1, and a footer pull
 * sets pull_action to 1 and advances page. Every response or network error completes both pull
 * indicators and dismisses the progress dialog.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.MyPrizeAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.ASKDialogHolder;
import com.galnera.zeroshop.model.MyPrizeEntity;
import com.galnera.zeroshop.utils.MessageUtils;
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
 * 我的奖品
 */
public class MyPrizeActivity extends BaseActivity implements View.OnClickListener ,PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{

    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;
    @ViewInject(id = R.id.listview)
    private ListView listview;
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvleft;
    @ViewInject(click = true,id = R.id.btn_go_home)
    private Button   btnGoHome;
    @ViewInject(click = false, id = R.id.iv_no_data_prize)
    private ImageView mIvNoData;
    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvright;
    @ViewInject(id = R.id.refresh)
    private PullToRefreshView pullToRefreshView;

    /**
     * Category code sent as the request's type parameter; initData replaces this default with the
     * intent's "type" extra, and the empty-result switch picks its placeholder image from the same
     * code.
     */
    private String type = "1";
    private String title;
    private List<MyPrizeEntity> mList;
    private MyPrizeAdapter myPrizeAdapter;
    /**
     * 1 while a footer (next page) load runs, -1 after a header pull or a resume, 0 only before
     * the first load; only the value 1 keeps the existing rows and lets an empty page roll page
     * back.
     */
    private int  pull_action = 0;
    private int page = 1;
    private ASKDialogHolder     mDialogHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_prize);

    }

    /**
     * 初始化
     */
    @Override
    protected void initData() {
        // getStringExtra gives null for a missing extra, so a launch without these extras leaves
        // type and title null.
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        mTvcentre.setText(title);
        mTvleft.setText("返回");
        mTvright.setVisibility(View.INVISIBLE);
        mDialogHolder = new ASKDialogHolder(mActivity);
        mDialogHolder.mBtnCancel.setOnClickListener(this);
        mDialogHolder.mBtnSure.setOnClickListener(this);
        mDialogHolder.mTvMessage.setText("正在为您备货,催客服美眉给您发货?");
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        // The adapter is given this same list, so later changes to mList reach the screen once
        // notifyDataSetChanged runs.
        mList = new ArrayList<>();
        myPrizeAdapter = new MyPrizeAdapter(mList, mActivity, mImageLoader);
        listview.setAdapter(myPrizeAdapter);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen, the first one included, reloads from page 1 as a header pull
        // would, so the first page replaces any rows loaded earlier.
        pull_action = -1;
        page = 1;
        initMyPrizeData();
    }
    /**
     * 获取中奖信息
     */
    public void initMyPrizeData()
    {
        // The base parameters come from ParamUtils; type and page are added as strings, so page 3
        // is sent as "3".
        HashMap<String,String> params = ParamUtils.getParams(mApplication);
        params.put("type", type);
        params.put("page", ""+page);
        new JsonObjectRequest(mActivity, Request.Method.GET,"/user/myluckylist2", params)
        {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.i("中奖信息:" + response.toString());
                try {
                    if (200 == response.optInt("code")) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        // Any load that is not a footer pull starts from an empty list, so the new
                        // page replaces the old rows, while a footer pull appends to them.
                        if(pull_action!=1){
                            mList.clear();
                        }
                        if(jsonArray!=null&&jsonArray.length()>0)
                        {
                            pullToRefreshView.setVisibility(View.VISIBLE);
                            mIvNoData.setVisibility(View.GONE);
                            btnGoHome.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is turned back into JSON text and mapped by Gson
                                // onto MyPrizeEntity; an element that fails to map throws into the
                                // catch below, keeping the rows added before it.
                                MyPrizeEntity entity = new Gson().fromJson(jsonArray.getJSONObject(i).toString(),MyPrizeEntity.class);
                                mList.add(entity);
                            }
                        }else{
                            // An empty footer page means nothing more to load, so page is stepped
                            // back: after pages 1 and 2, a pull that asked for 3 leaves page at 2
                            // and the next pull asks for 3 again.
                            if(pull_action == 1)
                            {
                                page--;
                                MessageUtils.alertMessageCENTER("已全部加在完毕");
                            }else
                            {
                                // On an empty first page the placeholder image follows the
                                // category: codes 1, 2 and 3 each set their own image and 4 leaves
                                // the image as it was, then the list gives way to the placeholder
                                // and the go-home button.
                                switch (type)
                                {
                                    case "1":
                                        mIvNoData.setImageResource(R.mipmap.icon_no_data_prize);
                                        break;

                                    case "2":
                                        mIvNoData.setImageResource(R.mipmap.icon_no_data);
                                        break;
                                    case "3":
                                        mIvNoData.setImageResource(R.mipmap.icon_no_data_message);
                                        break;

                                    case "4":

                                        break;
                                }
                                btnGoHome.setVisibility(View.VISIBLE);
                                mIvNoData.setVisibility(View.VISIBLE);
                                pullToRefreshView.setVisibility(View.GONE);
                            }

                        }
                    } else {
                        // A non-200 code shows the server's detail text and leaves the rows and
                        // page as they were.
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These steps run after the try block whatever the outcome, so the list redraws
                // and neither pull indicator nor the progress dialog stays up.
                myPrizeAdapter.notifyDataSetChanged();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                mProgressDialog.dissmissProgressDialog();
            }
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error clears the pull indicators and the progress dialog, and a
                // failed footer load undoes its page++, so the next pull asks for it again.
                super.onErrorResponse(error);
                if(pull_action == 1)
                {
                    page--;
                }
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                mProgressDialog.dissmissProgressDialog();
            }
        };
    }

    @Override
    public void onClick(View v) {
        if(v==mTvleft)
        {
            mActivity.finish();
        }else if(v == btnGoHome)
        {
            // The go-home button opens HomeActivity with type "shopping" and
            // FLAG_ACTIVITY_CLEAR_TOP, which closes the screens above HomeActivity when it is
            // already in the task, and then finishes this screen too.
            Intent intent = new Intent(MyPrizeActivity.this,
                    HomeActivity.class);
            intent.putExtra("type", "shopping");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The load starts 500 ms after the pull; pull_action and page are set inside the runnable,
        // just before the request, so the response sees this pull's values.
        pullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {

                pull_action = 1;

                page++;
                initMyPrizeData();
            }

        }, 500);

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull, after the same 500 ms delay, marks pull_action -1 and goes back to page
        // 1, so its response replaces the list.
        pullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {

                pull_action = -1;

                page = 1;
                initMyPrizeData();
            }

        }, 500);
    }
}
