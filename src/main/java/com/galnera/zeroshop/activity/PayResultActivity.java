/*
 * Shows the outcome of a purchase from a JSON string passed in the "json" intent extra. It builds
 * a headline with the number of items and total participations, and a list of per-item results.
 * initData parses the extra once, colours the two counts in the headline with spans, and fills the
 * adapter's list from the "ghs" array. Tapping a row opens that item's detail page by its ghid.
 */
package com.galnera.zeroshop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.PayResultAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.BuyResultEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;
    @ViewInject(id = R.id.tv_left,click = true)
    private TextView mTvleft;
    @ViewInject(id = R.id.tv_right)
    private TextView mTvright;
    @ViewInject(id = R.id.mTVTitle)
    private TextView mTVTitle;
    @ViewInject(id = R.id.mlistview,itemClick = true)
    private ListView mlistview;
    @ViewInject(id = R.id.mTvBuyHistory,click = true)
    private TextView mTvBuyHistory;
    @ViewInject(id = R.id.mTvExit,click = true)
    private TextView mTvExit;
    private PayResultAdapter mAdapter;
    /**
     * Backing list shared with the adapter. It is filled in place once in initData and read by
     * onItemClick to find the tapped row's ghid.
     */
    private List<BuyResultEntity> list;
    private String mAttendNum;
    private String mAttendTimes;
    private String mJsonStr=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_result);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        if(v==mTvleft){
            finish();
        }else if(v==mTvBuyHistory){
            startActivity(new Intent(mActivity,MyBuyHistoryActivity.class));
        }else if(v==mTvExit){
            mActivity.finish();
        }
    }

    @Override
    protected void initData() {
        mTvcentre.setText("支付结果");
        mTvleft.setText("返回");
        mTvright.setVisibility(View.INVISIBLE);
        list =new ArrayList<>();
        mAdapter = new PayResultAdapter(list, mActivity);
        mlistview.setAdapter(mAdapter);
        // Everything below expects this extra to hold a JSON object with "total", "totaltimes" and
        // "ghs". A JSONException is only printed, which leaves the title and list empty.
        mJsonStr = getIntent().getStringExtra("json");
        try {
            JSONObject json = new JSONObject(mJsonStr);
            mAttendNum = json.optString("total");
            mAttendTimes = json.optString("totaltimes");
            String text ="您成功参与了"+mAttendNum+"件商品,共"+mAttendTimes+"人次,参与结果如下:";
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan redTwo =new ForegroundColorSpan(Color.parseColor("#FF5500"));//"您成功参与了
            ForegroundColorSpan red =new ForegroundColorSpan(Color.parseColor("#FF5500"));//共
            // Span offsets count characters in text: the prefix before the item count is 6
            // characters, and the text between the two counts is 5. With total "3" and totaltimes
            // "12", redTwo covers [6,7) ("3") and red covers [12,14) ("12"). Both use #FF5500 with
            // end-exclusive bounds.
            builder.setSpan(red, 6+mAttendNum.length()+5, 6+mAttendNum.length()+5+mAttendTimes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(redTwo, 6, mAttendNum.length()+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTVTitle.setText(builder);
            Gson gson = new Gson();
            // Gson turns the "ghs" array into BuyResultEntity objects, which are appended to the
            // adapter's list before the refresh.
            list.addAll(gson.fromJson(json.optJSONArray("ghs").toString(), new TypeToken<List<BuyResultEntity>>() {
            }.getType()));
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's ghid, looked up by position in list, is passed as the "id" extra of
        // ShopDetailActivity.
        Intent intent = new Intent(mActivity , ShopDetailActivity.class);
        intent.putExtra("id", list.get(position).ghid);
        mActivity.startActivity(intent);
    }
}
