/*
 * Builds a banner carousel in code: a ViewPager filling the frame, with a translucent strip at the
 * bottom holding the current slide's title and one dot per slide. Callers add slides with
 * addImageTitle, then call commit. commit rebuilds the dots and the adapter and posts autoPlay on
 * the main-thread handler. autoPlay advances one page, wrapping to the first, and reposts itself
 * every 4 s. A page change listener keeps title and dot colours in step with the pager, and a tap
 * on a page reports its position to the listener.
 */
package com.symetor.ecpmobile.ecp.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.views.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: slides added with addImageTitle are shown once commit() is called; the pager moves on by
 * itself every few seconds, the current slide's title and a dot per slide are shown at the bottom,
 * and a tap reports the slide's position.
 */
public class ImageSlideshow extends FrameLayout {

    private static final long INTERVAL = 4000;

    /**
     * The slides, in the order they were added.
     */
    public List<ImageTitleBean> imageTitleBeanList = new ArrayList<>();

    private final ViewPager viewPager;
    private final TextView titleView;
    private final LinearLayout dotLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemClickListener onItemClickListener;

    /**
     * autoPlay reposts itself every time, so once started it runs until removeCallbacks. With 3
     * slides, page 2 moves on to (2 + 1) % 3 = 0.
     */
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            int count = imageTitleBeanList.size();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public ImageSlideshow(Context context) {
        this(context, null);
    }

    public ImageSlideshow(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x66000000);
        int pad = dp(8);
        bottom.setPadding(pad, pad / 2, pad, pad / 2);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setSingleLine(true);
        // Zero width with weight 1 gives the title all the space the dots leave over.
        bottom.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dotLayout = new LinearLayout(context);
        dotLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottom.addView(dotLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Fires for both automatic and finger-driven page changes, so title and dots follow
        // either.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelected(position);
            }
        });
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * Only appends to the list; nothing new is shown until commit.
     */
    public void addImageTitle(String imageUrl, String title, String detail, String jsonParam, boolean richText) {
        ImageTitleBean bean = new ImageTitleBean();
        bean.imageUrl = imageUrl;
        bean.title = title;
        bean.detail = detail;
        bean.jsonParam = jsonParam;
        bean.richText = richText;
        imageTitleBeanList.add(bean);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * The JSON text given with the slide at this position, null if there is none.
     */
    public String getJsonParam(int position) {
        // Positions out of range, including -1, give null rather than throwing.
        if (position < 0 || position >= imageTitleBeanList.size()) {
            return null;
        }
        return imageTitleBeanList.get(position).jsonParam;
    }

    /**
     * Builds the pages and dots from the slides added so far and starts the automatic turning.
     */
    public void commit() {
        // Removing any pending autoPlay first stops a repeated commit from running two loops that
        // would each advance the pager.
        handler.removeCallbacks(autoPlay);
        dotLayout.removeAllViews();
        for (int i = 0; i < imageTitleBeanList.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(4);
            dotLayout.addView(dot, lp);
        }
        // A new adapter makes the pager rebuild every page from the current list, starting on the
        // first slide.
        viewPager.setAdapter(new SlideAdapter());
        viewPager.setCurrentItem(0);
        showSelected(0);
        // With one slide or none, no timer is posted.
        if (imageTitleBeanList.size() > 1) {
            handler.postDelayed(autoPlay, INTERVAL);
        }
    }

    /**
     * Stops the automatic turning and drops the pages.
     */
    public void releaseResource() {
        // Cancelling the timer before dropping the adapter keeps autoPlay from turning an empty
        // pager.
        handler.removeCallbacks(autoPlay);
        viewPager.setAdapter(null);
        dotLayout.removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the handler would keep reposting autoPlay after the view leaves the window.
        // Nothing here restarts it on reattach; only commit does.
        handler.removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    private void showSelected(int position) {
        // Guards the title against an empty list, since commit still calls this with 0.
        if (position < imageTitleBeanList.size()) {
            titleView.setText(imageTitleBeanList.get(position).title);
        }
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            // Each dot gets a new oval drawable: opaque for the selected position,
            // half-transparent for the rest.
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            dotLayout.getChildAt(i).setBackground(d);
        }
    }

    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageTitleBeanList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Pages are built on demand. The final position parameter is captured, so each page's
            // tap reports its own index.
            AsyncImageView imageView = new AsyncImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageUrl(imageTitleBeanList.get(position).imageUrl, R.drawable.noimg2);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself as its key, so isViewFromObject is an
            // identity check and this only removes that view.
            container.removeView((View) object);
        }
    }

    public static class ImageTitleBean {
        public String imageUrl;
        public String title;
        public String detail;
        public String jsonParam;
        public boolean richText;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
