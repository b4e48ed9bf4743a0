/*
 * Header view inflated from one layout that holds a banner pager, a message flipper, an icon row
 * and a strip of five sort tabs. Annotated fields are bound by the view injector during init.
 * Choosing a tab greys the previous one, slides the indicator view to the new tab and colors the
 * new tab red. Each click that reaches onClick is then passed to the registered listener.
 */
package com.galnera.zeroshop.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.banner.BannerRound;
import com.galnera.zeroshop.utils.CommonUtils;
import com.galnera.zeroshop.utils.WindowUtils;
import com.bravorix.fast.view.ViewInject;
import com.bravorix.fast.view.ViewUtils;

public class LQGHeaderView extends LinearLayout implements View.OnClickListener {

    @ViewInject(id = R.id.layout_sort_head)
    public LinearLayout sordHeadLayout;
    @ViewInject(click = true, id = R.id.tv_all_asc)
    public TextView mTvAllAsc;
    @ViewInject(click = true, id = R.id.tv_all_desc)
    public TextView mTvAllDesc;
    @ViewInject(click = true, id = R.id.tv_hot)
    public TextView mTvHot;
    @ViewInject(click = true, id = R.id.tv_new)
    public TextView mTvNew;
    @ViewInject(click = true, id = R.id.tv_remain)
    public TextView mTvRemain;
    @ViewInject(id = R.id.view_move)
    public View mMoveView;

    @ViewInject(id = R.id.layout_move)
    public FrameLayout mMoveLayout;
    @ViewInject(id = R.id.recycleview_icons)
    public RecyclerView mLQGRecycleview;
    /**
     * Optional callback; while it is null, clicks only update the tab strip.
     */
    public HeadViewClickListener mListener;
    /**
     * The tab currently shown as selected. init sets it to mTvHot, and it must not be null,
     * because onClick greys it and animates from it before switching.
     */
    public TextView mLastChooseView;
    @ViewInject(id = R.id.bannerround)
    public BannerRound mBannerRound;
    @ViewInject(id = R.id.viewpaper_banner)
    public ViewPager mBannerViewPager;
    @ViewInject(id = R.id.layout_banner)
    public FrameLayout mBannerLayout;
    @ViewInject(id = R.id.layout_message)
    public ViewFlipper mMessageLayout;
    @ViewInject(click = true,id = R.id.layout_message_out)
    public LinearLayout mMessageOutLayout;

    public LQGHeaderView(Context context) {
        super(context);
        init();
    }

    public void init() {
        // Inflating with this view as root attaches the layout directly under it. initViews must
        // run next, because the lines below read the injected fields.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.include_lqg_headview, this);
        ViewUtils.initViews(this, view);
        ViewGroup.LayoutParams layoutParams = mLQGRecycleview.getLayoutParams();
        // The icon row height and the indicator width are each one fifth of the window width; for
        // example, a 1080 px wide window gives 216 px.
        layoutParams.height = WindowUtils.getWIndowWidth(getContext()) / 5;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams moveViewParams = mMoveView.getLayoutParams();
        moveViewParams.width = WindowUtils.getWIndowWidth(getContext()) / 5;
        moveViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The hot tab is the starting selection, so the first click on another tab moves the
        // indicator away from it.
        mLastChooseView = mTvHot;

    }

    @Override
    public void onClick(View v) {
        // Each branch keeps the same order: grey the old tab, animate from the old tab to the new
        // one, then record and redden the new tab. The old reference must be read before it is
        // replaced. Clicking the tab that is already selected runs the same steps with the same
        // view as both start and end.
        if (v == mTvAllAsc) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            com.galnera.zeroshop.utils.ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvAllAsc, mMoveView);
            mLastChooseView = mTvAllAsc;
            mTvAllAsc.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));

        } else if (v == mTvAllDesc) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            com.galnera.zeroshop.utils.ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvAllDesc, mMoveView);
            mLastChooseView = mTvAllDesc;
            mTvAllDesc.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));
        } else if (v == mTvHot) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            com.galnera.zeroshop.utils.ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvHot, mMoveView);
            mLastChooseView = mTvHot;
            mTvHot.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));
        } else if (v == mTvNew) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            com.galnera.zeroshop.utils.ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvNew, mMoveView);
            mLastChooseView = mTvNew;
            mTvNew.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));
        } else if (v == mTvRemain) {
            mLastChooseView.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_text_gray));
            com.galnera.zeroshop.utils.ViewUtils.cursorMoveBtnItemAnimation(mLastChooseView, mTvRemain, mMoveView);
            mLastChooseView = mTvRemain;
            mTvRemain.setTextColor(CommonUtils.getColor(getContext(), R.color.theme_comm_red));
        }
        // This also runs for clicks that change no tab, such as the message area.
        if (mListener != null) {
            mListener.headViewClickListener(v);
        }
    }

    public void setmListener(HeadViewClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Receives the clicked view, so the host can compare it with the public fields to see which
     * control was pressed.
     */
    public interface HeadViewClickListener {
        void headViewClickListener(View v);
    }
}
