/*
 * Shows a list of goods in recycled rows, each in one of three states: finished items (status 1)
 * show the winner's details, items with status 2 and a nonnegative seconds value show a running
 * countdown, and items with status 2 and negative seconds show an error layout. Countdowns are
 * MyTimer objects kept in a map keyed by the item's ghid. Rebinding a row reuses the item's timer
 * and points it at the new position and view. Each tick writes the remaining whole seconds back
 * into the list item, so a later rebind starts from that value. cancelAllTimer stops and forgets
 * every timer.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.UserInfoOthersActivity;
import com.galnera.zeroshop.model.ZXJXGoodsItemEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.widget.MyCountDownTimer;
import com.galnera.zeroshop.widget.pulltoloadview.PullToLoadView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZxjxRecyclerAdapter extends BaseRecyclerView<ZXJXGoodsItemEntity, ZxjxRecyclerAdapter.ZxjxViewHolder> {
    private TimeEndListener mListener;
    private ImageLoader mImageLoader;
    /**
     * The last seconds value seen and its formatted text, so rows with the same value reuse mTime.
     * The -1 start never matches a bound item, because the countdown branch only runs for seconds
     * of zero or more.
     */
    private long mSecond = -1;
    private String mTime;

    private PullToLoadView mPullToLoadView;
    /**
     * One timer per goods item, keyed by ghid cast to int; it outlives the row holders it writes
     * into.
     */
    private Map<Integer, MyTimer> timers;

    public void setTimeEndListener(TimeEndListener listener) {
        this.mListener = listener;
    }
    public ZxjxRecyclerAdapter(List<ZXJXGoodsItemEntity> mList, Context mContext, ImageLoader loader, PullToLoadView pullToLoadView) {
        super(mList, mContext, R.layout.item_zxjx_view);
        mImageLoader = loader;
        mPullToLoadView = pullToLoadView;

        timers = new HashMap<Integer, MyTimer>();
    }

    @Override
    public ZxjxViewHolder createViewHolder(View v) {
        return new ZxjxViewHolder(v);
    }

    @Override
    public void baseOnBingViewHolder(final ZxjxViewHolder viewHolder, final int position, ZXJXGoodsItemEntity zxjxGoodsItemEntity) {
        viewHolder.mLayoutError.setVisibility(View.GONE);
        viewHolder.mLayoutFinish.setVisibility(View.GONE);
        viewHolder.mLayoutIng.setVisibility(View.GONE);
        // The countdown view is tagged with the position it now shows, so a timer of another goods
        // that last wrote into this recycled holder stops writing into it.
        viewHolder.mTving.setTag(position);

        // Only the part of the title before the first "-" is shown; a title with no "-" is shown
        // whole.
        viewHolder.mTvShopName.setText("(第" + mList.get(position).issue + "期)" + mList.get(position).title.split("-")[0]);
        mImageLoader.displayImage(mList.get(position).img, viewHolder.mIvShop, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
        if (mList.get(position).status == 1) {
            viewHolder.mLayoutFinish.setVisibility(View.VISIBLE);
            viewHolder.mTvUser.setText(mList.get(position).nickname);
            viewHolder.mTvJoinNum.setText("参与次数:" + mList.get(position).joinintimes);
            viewHolder.mTvLuckNum.setText(mList.get(position).luckyno + "");
            // Drops the first five characters of opened_at, so the string must be at least five
            // characters long or substring throws.
            viewHolder.mTvOpenTime.setText("揭晓时间:" + mList.get(position).opened_at.substring(5));
        } else if (mList.get(position).status == 2) {
            if (mList.get(position).seconds < 0) {
                viewHolder.mLayoutError.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mLayoutIng.setVisibility(View.VISIBLE);
                // For example, two rows bound in a row with 90 seconds format "00:01:30:00" once;
                // a third row with 45 seconds replaces both cached values.
                if (mSecond != mList.get(position).seconds) {
                    mSecond = mList.get(position).seconds;
                    mTime = longSecondToTime(mSecond * 1000);
                }
                viewHolder.mTving.setText(mTime);
                MyTimer timer = timers.get((int)(mList.get(position).ghid));
                LUtils.d("position",""+position);
                if (timer == null){
                    // A new timer starts from the item's seconds in milliseconds, e.g. 90 seconds
                    // gives 90000, with a tick interval of 1 ms.
                    timer = new MyTimer(mSecond * 1000, 1, position, viewHolder.mTving);
                    timers.put((int)mList.get(position).ghid,timer);
                }else{
                    // A reused timer is retargeted to the current position and view, and its
                    // length is reset from the item's seconds, which earlier ticks have kept
                    // current; it is then started again below.
                    timer.pos=position;
                    timer.setmMillisInFuture(mSecond * 1000);
                    timer.setmCountdownInterval(1);
                    timer.textView = viewHolder.mTving;
                }
                timer.start();
            }
        }
        // The listener captures this row's position and opens the other-user screen with that
        // item's uid.
        viewHolder.mTvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserInfoOthersActivity.class);
                intent.putExtra("uid", mList.get(position).uid);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Called from a finishing timer whose position is at or after the first visible row.
     */
    public static interface TimeEndListener {
        void onTimeEnd();
    }

    /**
     * Cancels each timer and then empties the map, so the next bind of a counting item creates a
     * fresh timer.
     */
    public void cancelAllTimer() {
        Iterator<Integer> iter = timers.keySet().iterator();
        while(iter.hasNext()){
            int key = iter.next();
            timers.get(key).cancel();
        }
        timers.clear();
    }

    /**
     * Holds the position and view it writes into as plain fields, so the adapter can retarget it
     * when a row is rebound.
     */
    class MyTimer extends MyCountDownTimer {
        TextView textView;
        int pos;

        public MyTimer(long millisInFuture, long countDownInterval, int position, TextView textView) {
            super(millisInFuture, countDownInterval);
            LUtils.d("zxjxAdapter",millisInFuture + "       "+countDownInterval);
            this.textView = textView;
            this.pos = position;
        }

        @Override
        public void onFinish() {
            // mListener is called without a null check, so setTimeEndListener must be called
            // before any countdown reaches its end.
            int mFirstPos = mPullToLoadView.getFirstVisibleItem();
            int mPos = pos - mFirstPos;
            if (mPos >= 0) {
                mListener.onTimeEnd();
            }
            mList.set(pos, mList.get(pos));
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Stops the timer if the list has shrunk below its position, which would make
            // mList.get throw.
            if(pos >= mList.size()){
                cancel();
                return;
            }
            int mFirstPos = mPullToLoadView.getFirstVisibleItem();
            int mPos = pos - mFirstPos;
            // The text is written only when the position is at or after the first visible row and
            // the view's tag still equals this timer's position; a recycled view tagged for
            // another row is left alone.
            if (mPos >= 0 && Integer.valueOf(pos).equals(textView.getTag())) {
                textView.setText(longSecondToTime(millisUntilFinished));
            }

            ZXJXGoodsItemEntity entity = mList.get(pos);
            // Whole seconds are truncated, e.g. 2500 ms left stores 2.
            entity.seconds = (int) (millisUntilFinished / 1000);
            mList.set(pos, entity);
        }

    }

    /**
     * Splits a millisecond count into hours, minutes, seconds and hundredths. For example, 3725450
     * gives hour 1, minute (3725 - 3600) / 60 = 2, second 3725 % 60 = 5 and less "45".
     */
    public String longSecondToTime(long time) {
        int hour = (int) (time / 1000 / 3600);
        int minute = (int) ((time / 1000 - hour * 60 * 60) / 60);
        int second = (int) ((time / 1000) % 60);
        // first two digits of the zero-padded millisecond part
        String less = time % 1000 + "";
        if (less.length() == 1) {
            less = "00";
        } else if (less.length() == 2) {
            less = "0" + less.charAt(0);
        } else {
            less = less.substring(0, 2);
        }
        // The hour field appears only when at least one full hour remains, so 3725450 gives
        // "01:02:05:45" while 125450 gives "02:05:45".
        if (hour > 0) {
            return String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second) + ":" + less;
        } else {
            return String.format("%02d", minute) + ":" + String.format("%02d", second) + ":" + less;
        }
    }

    public class ZxjxViewHolder extends BaseRecyclerViewHolder {
        @ViewInject(id = R.id.tv_timing)
        public TextView mTving;
        @ViewInject(id = R.id.iv_shop)
        public ImageView mIvShop;

        @ViewInject(id = R.id.layout_error)
        public LinearLayout mLayoutError;

        @ViewInject(id = R.id.layout_zxjx_ing)
        public LinearLayout mLayoutIng;

        @ViewInject(id = R.id.layout_zxjx_finish)
        public LinearLayout mLayoutFinish;

        @ViewInject(id = R.id.tv_name)
        public TextView mTvShopName;
        @ViewInject(id = R.id.tv_time)
        public TextView mTvOpenTime;
        @ViewInject(id = R.id.tv_join_num)
        public TextView mTvJoinNum;

        @ViewInject(id = R.id.tv_user)
        public TextView mTvUser;
        @ViewInject(id = R.id.tv_lucky_num)
        public TextView mTvLuckNum;


        public ZxjxViewHolder(View itemView) {
            super(itemView);
        }
    }
}
