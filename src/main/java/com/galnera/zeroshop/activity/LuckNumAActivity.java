/*
 * Shows a results text and a list of entries passed in by the starting Intent. The "result" extra
 * is shown as-is. The "items" extra is parsed as a JSON array into History rows, which
 * HistoryAdapter binds into list cells. If the array cannot be parsed, an empty list is shown. An
 * element that fails to parse is skipped, and the rest are kept.
 */
package com.galnera.zeroshop.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LuckNumAActivity extends BaseActivity implements View.OnClickListener {

    private HistoryAdapter adapter;
    private List<History> list;
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvLeft;
    @ViewInject(id = R.id.tv_right)
    private TextView mTvRight;
    @ViewInject(id = R.id.mTvResult)
    private TextView mTvResult;
    @ViewInject(id = R.id.listview)
    private ListView listView;

    /**
     * One row of the list, holding the nickname, digital and time fields copied from one JSON
     * element.
     */
    class History {
        String acount;
        String num;
        String time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucknum_a);
    }

    @Override
    protected void initData() {
        mTvCentre.setText("参与详情");
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);

        mTvResult.setText(getIntent().getStringExtra("result"));

        // The list is created before parsing, so the adapter always gets a list, even an empty
        // one, when the items extra cannot be parsed.
        list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("items"));
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // The catch sits inside the loop, so only the bad element is dropped and later
                    // elements are still added.
                    try {
                        History history = new History();
                        history.acount = jsonArray.getJSONObject(i).optString("nickname");
                        history.num = jsonArray.getJSONObject(i).optString("digital");
                        history.time = jsonArray.getJSONObject(i).optString("time");
                        list.add(history);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter receives the same list object that bingHolder reads through the outer field.
        adapter = new HistoryAdapter(list, mActivity, R.layout.item_luck_num_view);
        listView.setAdapter(adapter);
    }

    class HistoryAdapter extends FastAdapter<History> {

        public HistoryAdapter(List<History> mList, Context mContext, int mViewId) {
            super(mList, mContext, mViewId);
        }

        @Override
        public FastViewHolder onCreateViewHolder(View convertView) {
            return new ViewHolder(convertView);
        }

        @Override
        public void bingHolder(FastViewHolder fastViewHolder, int i) {
            // The time text is coloured in two parts. Characters 0 to 9 are grey, character 10 is
            // left unstyled, and characters 11 to the end are black. The code assumes the time has
            // more than 10 characters, since setSpan needs both span ranges inside the text.
            SpannableStringBuilder builder = new SpannableStringBuilder(list.get(i).time);

            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#666666"));
            ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#000000"));
            builder.setSpan(span, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(span2, 11, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ViewHolder viewHolder = (ViewHolder) fastViewHolder;
            viewHolder.tv_time.setText(builder);
            // The digital value goes into tv_channel and the nickname into tv_amount. Appending an
            // empty string turns a null field into the text "null" rather than failing.
            viewHolder.tv_channel.setText(list.get(i).num + "");
            viewHolder.tv_amount.setText(list.get(i).acount + "");
        }

        class ViewHolder extends FastViewHolder {
            @ViewInject(id = R.id.tv_time)
            public TextView tv_time;
            @ViewInject(id = R.id.tv_amount)
            public TextView tv_amount;
            @ViewInject(id = R.id.tv_channel)
            public TextView tv_channel;

            public ViewHolder(View convertView) {
                super(convertView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            mActivity.finish();
        }
    }
}
