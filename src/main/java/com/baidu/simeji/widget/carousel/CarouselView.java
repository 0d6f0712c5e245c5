/*
 * Hosts a ViewPager over a caller-supplied list of views and draws an optional row of dots over
 * it. With cycle on, the list given to setData must already hold the copies: copy of last, the
 * banners, then copy of first. When a scroll settles on a copy, the pager jumps without animation
 * to the banner it copies, so swiping looks endless. The turn runnable advances one page every
 * WHEEL_DELAY while it is posted. setCycle and setWheel must be called before setData, which reads
 * them.
 */
package com.baidu.simeji.widget.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner pager. With cycle on, the first and last views are copies of the last and first
 * banners, and reaching one jumps to the banner it copies. With wheel on it turns every 3 s until
 * released. The indicator shows a dot for each banner.
 */
public class CarouselView extends FrameLayout {

    /**
     * Time between automatic turns, in milliseconds.
     */
    private static final long WHEEL_DELAY = 3000;

    private final ViewPager pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The pager's pages, read directly by the adapter; setData replaces the whole list.
     */
    private List<View> views = new ArrayList<>();
    private boolean cycle;
    private boolean wheel;
    private boolean indicatorVisible;
    /**
     * Gap in pixels between the view's bottom edge and the bottom of the dots.
     */
    private int indicatorPaddingBottom;

    /**
     * Reposts itself after every turn, so it keeps running until release or a later setData
     * removes it.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Example: 3 banners make 5 pages. From page 3 the next page is 4, the end copy, which
            // the idle listener maps back to page 1.
            int next = pager.getCurrentItem() + 1;
            if (isCycling() && next == views.size()) {
                // Still on the end copy: jump to the banner it copies, then turn on from there.
                pager.setCurrentItem(1, false);
                next = 2;
            }
            // An animated turn; when cycling, a move onto a copy is corrected once the scroll goes
            // idle.
            pager.setCurrentItem(next);
            postDelayed(this, WHEEL_DELAY);
        }
    };

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xFFFFFFFF);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Acts only once the scroll is idle, so the jump never interrupts a swipe. With
                // banners A, B and C the pages are C, A, B, C, A: settling on page 0 jumps to page
                // 3, the real C, and settling on page 4 jumps to page 1, the real A.
                if (state == ViewPager.SCROLL_STATE_IDLE && isCycling()) {
                    if (pager.getCurrentItem() == 0) {
                        pager.setCurrentItem(views.size() - 2, false);
                    } else if (pager.getCurrentItem() == views.size() - 1) {
                        pager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    /**
     * Only setData reads this, so changing it afterwards neither starts nor stops turning.
     */
    public void setWheel(boolean wheel) {
        this.wheel = wheel;
    }

    public void setIndicatorVisibility(boolean visible) {
        indicatorVisible = visible;
        invalidate();
    }

    public void setIndicatorPaddingBottom(int paddingBottom) {
        indicatorPaddingBottom = paddingBottom;
        invalidate();
    }

    public void setData(List<View> views) {
        // The list is kept as given, not copied, and the adapter reads it on every call.
        this.views = views;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return CarouselView.this.views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is the view itself, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = CarouselView.this.views.get(position);
                // A view can have only one parent, so the end copies must be separate view objects
                // from the banners they copy.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (isCycling()) {
            // Start on the first real banner, not on the copy of the last.
            pager.setCurrentItem(1, false);
        }
        // Drops any turn left from an earlier setData, so two timers never run together.
        removeCallbacks(turn);
        if (wheel) {
            postDelayed(turn, WHEEL_DELAY);
        }
    }

    public void release() {
        // Call this when the view goes away, since the runnable otherwise keeps reposting itself.
        removeCallbacks(turn);
    }

    private boolean isCycling() {
        // More than two pages are needed because two of them are copies; with two or fewer the
        // list is shown as it is.
        return cycle && views.size() > 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the dots appear over the banners.
        super.dispatchDraw(canvas);
        // Only real banners get dots; the copies are left out.
        int count = isCycling() ? views.size() - 2 : views.size();
        if (!indicatorVisible || count < 2) {
            return;
        }
        // Maps the page to its banner. With 3 banners: page 1 gives (1+2)%3 = 0, page 0, the copy
        // of C, gives 2, and page 4, the copy of A, gives 0.
        int current = isCycling() ? (pager.getCurrentItem() + count - 1) % count : pager.getCurrentItem();
        // A 3 dp radius, for example 6 px at density 2.
        float radius = getResources().getDisplayMetrics().density * 3;
        // Centres are 3 radii apart and centred as a row. For example, radius 6 and 3 dots span
        // 36, so width 300 gives centres at 132, 150 and 168.
        float left = (getWidth() - radius * 3 * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            // The current dot is fully opaque and the others have alpha 110 of 255.
            paint.setAlpha(i == current ? 255 : 110);
            // The bottom of each dot sits indicatorPaddingBottom above the view's bottom edge.
            canvas.drawCircle(left + radius * 3 * i, getHeight() - indicatorPaddingBottom - radius, radius, paint);
        }
    }
}
