package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.a.b;
import com.youth.banner.b.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the banner library's carousel (not the library's code), written from its callers:
 * the settings calls, then a() shows one page per image, drawn by the loader, and turns the pages
 * every delay ms while autoplay is on. A tap on slide p reports p.
 */
public class Banner extends FrameLayout {

    private final ViewPager pager;
    private final TextView counter;
    private a_2 loader;
    private List<?> images = new ArrayList<>();
    private b clickListener;
    private int delay = 3000;
    /**
     * Autoplay stays off until a(true) is called here; in the library it is on by default.
     */
    private boolean autoPlay;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // After the last slide this goes back to the first by passing every slide in between,
            // where the library loops on to the first with no jump back.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
            postDelayed(this, delay);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        counter = new TextView(context);
        counter.setVisibility(GONE);
        addView(counter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                counter.setText((position + 1) + "/" + images.size());
            }
        });
    }

    /** The loader that draws each slide. */
    public void a(a_2 imageLoader) {
        loader = imageLoader;
    }

    /** The slides: each element reaches the loader as its path. */
    public void b(List<?> imageList) {
        images = imageList;
    }

    /** Indicator style: 1 shows a "slide/count" counter, 0 nothing. */
    public void d(int style) {
        counter.setVisibility(style == 1 ? VISIBLE : GONE);
    }

    /** How many slides are kept ready on each side of the one shown. */
    public void b(int pagesKept) {
        pager.setOffscreenPageLimit(pagesKept);
    }

    /** The effect between two slides. */
    public void a(e effect) {
        pager.setPageTransformer(false, effect);
    }

    /** The time each slide is shown while autoplaying, in ms. */
    public void a(int delayMs) {
        delay = delayMs;
    }

    public void a(boolean autoPlayOn) {
        autoPlay = autoPlayOn;
    }

    public void a(b listener) {
        clickListener = listener;
    }

    /** Shows the slides from the first and starts autoplay. */
    public void a() {
        pager.setAdapter(new Slides());
        counter.setText("1/" + images.size());
        startAutoPlay();
    }

    private void startAutoPlay() {
        removeCallbacks(turnPage);
        if (autoPlay && images.size() > 1 && pager.getAdapter() != null) {
            postDelayed(turnPage, delay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    private class Slides extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView slide = new ImageView(getContext());
            slide.setId(android.R.id.icon); // the launcher names the slides "icon"
            slide.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loader.a(getContext(), images.get(position), slide);
            slide.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.a(position);
                    }
                }
            });
            container.addView(slide);
            return slide;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
