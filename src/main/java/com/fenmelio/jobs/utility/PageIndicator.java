/*
 * Lets an implementing indicator be attached to a ViewPager.
 */
package com.fenmelio.jobs.utility;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator {
    void setViewPager(ViewPager view);
}
