package com.galnera.zeroshop.banner;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Drives a banner made of the ViewPager R.id.viewpaper_banner and the dots R.id.bannerround found
 * under the root view: one image page per url, turning to the next page every few seconds, and
 * reporting a tap with the page index. The caller refills the url list in place and calls
 * update().
 */
public class BannerManager implements ViewPager.OnPageChangeListener {

    private static final long TURN_DELAY = 4000;

    private final ViewPager mViewPager;
    private final BannerRound mBannerRound;
    private final List<String> mImageUrls;
    private final ImageLoader mImageLoader;
    private final BannerAdapter mAdapter = new BannerAdapter();
    private BannerClickLintener mBannerClickLintener;
    /**
     * Moves one page on, wrapping from the last page to the first, and posts itself again only
     * while there are at least two pages.
     */
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            int count = mImageUrls.size();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
                mViewPager.postDelayed(this, TURN_DELAY);
            }
        }
    };

    /**
     * The root must hold viewpaper_banner; bannerround may be absent, which every use checks for.
     * The url list is kept by reference, so changes to it show only after update().
     */
    public BannerManager(View root, List<String> imageUrls, ImageLoader imageLoader) {
        mViewPager = root.findViewById(R.id.viewpaper_banner);
        mBannerRound = root.findViewById(R.id.bannerround);
        mImageUrls = imageUrls;
        mImageLoader = imageLoader;
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        update();
    }

    public void setBannerClickLintener(BannerClickLintener listener) {
        mBannerClickLintener = listener;
    }

    /** Sets the size of the banner: the view holding the pager and its dots. */
    public void setLayoutParams(int width, int height) {
        // The size goes on the pager's parent, so the pager and the dots inside it are sized
        // together.
        View banner = (View) mViewPager.getParent();
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.width = width;
        params.height = height;
        banner.setLayoutParams(params);
    }

    /** Shows the current url list from its first page and restarts the page turning. */
    public void update() {
        // With getItemPosition returning POSITION_NONE, this rebuilds every page; the jump back to
        // page 0 is not animated.
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(0, false);
        if (mBannerRound != null) {
            mBannerRound.setCount(mImageUrls.size());
            mBannerRound.setCurrent(0);
        }
        restartTurning();
    }

    /**
     * Removing first keeps at most one mTurn posted, however often update() or the idle state
     * comes round; two posted would turn pages twice as fast.
     */
    private void restartTurning() {
        mViewPager.removeCallbacks(mTurn);
        if (mImageUrls.size() > 1) {
            mViewPager.postDelayed(mTurn, TURN_DELAY);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The dots follow every selection, whether from the timer, a drag or update().
     */
    @Override
    public void onPageSelected(int position) {
        if (mBannerRound != null) {
            mBannerRound.setCurrent(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // no turning while the user drags; it starts again once the pager settles
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mViewPager.removeCallbacks(mTurn);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            restartTurning();
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are rebuilt after update(), since the urls may have changed in place
            return POSITION_NONE;
        }

        /**
         * The tap reports the position the page was built for; pages are rebuilt on update(), so
         * it matches the current list.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBannerClickLintener != null) {
                        mBannerClickLintener.bannerClick(position);
                    }
                }
            });
            mImageLoader.displayImage(mImageUrls.get(position), imageView,
                    ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * position is the index into the url list given to the manager.
     */
    public interface BannerClickLintener {
        void bannerClick(int position);
    }
}
