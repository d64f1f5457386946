/*
 * Draws one dot per page of a ViewPager. setViewPager must be called first: it registers this view
 * as a page-change listener and reads the current page, and until then onDraw draws nothing. Each
 * page selection stores the new page and redraws, so the highlight jumps to the new dot rather
 * than following the drag.
 */
package com.fenmelio.jobs.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.fenmelio.jobs.R;

/**
 * One dot per page of the pager, the current page in colorAccent, centred.
 */
public class CirclePageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {

    private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp converted to pixels, e.g. 8px at density 2.
        radius = 4 * getResources().getDisplayMetrics().density;
        paintPage.setStyle(Paint.Style.FILL);
        paintPage.setColor(ContextCompat.getColor(context, R.color.textGrey));
        paintCurrent.setStyle(Paint.Style.FILL);
        paintCurrent.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        // The count is read on every draw, so a change in the number of plans shows at the next
        // redraw; with a count of 0 nothing is drawn.
        int count = viewPager.getAdapter().getCount();
        float gap = 3 * radius;
        // Dot centres are three radii apart, and the row is centred in the width. Example: width
        // 300, radius 8 and 3 pages give gap 24 and startX (300-48)/2 = 126, so the centres sit at
        // 126, 150 and 174.
        float startX = (getWidth() - (count - 1) * gap) / 2;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * gap, centerY, radius, i == currentPage ? paintCurrent : paintPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
