/*
 * Draws one dot for each page of the attached ViewPager and fills the dot of the current item. It
 * redraws when a page is selected. With no pager or no adapter it draws nothing.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot for each page of a ViewPager; the current page's dot is filled.
 */
public class CirclePageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF607D8B);
        // Line width in pixels of the outlined, unselected dots.
        paint.setStrokeWidth(2);
    }

    public void setViewPager(ViewPager pager) {
        // Each call adds another page listener to the pager.
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Redraw so the filled dot follows the selected page.
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        // The radius is a quarter of the height, so each dot's diameter is half the view's height.
        float radius = getHeight() / 4F;
        // Centres are 3 radii apart and centred as a row. For example, height 40 gives radius 10;
        // 4 pages span 90, so width 200 puts the first centre at 55, then 85, 115 and 145.
        float left = (getWidth() - radius * 3 * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == pager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + radius * 3 * i, getHeight() / 2F, radius, paint);
        }
    }
}
