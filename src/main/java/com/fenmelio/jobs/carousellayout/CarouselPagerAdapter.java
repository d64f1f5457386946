/*
 * Feeds the membership-plan pager: page i is an ItemFragment built from plans.get(i), and the page
 * count is the list size. The list is kept by reference, so a change to it shows only after
 * notifyDataSetChanged.
 */
package com.fenmelio.jobs.carousellayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenmelio.jobs.activity.MembershipPlan;
import com.fenmelio.jobs.model.MembershipPlanData;

import java.util.ArrayList;

/**
 * One page per membership plan.
 */
public class CarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private ArrayList<MembershipPlanData> plans;

    public CarouselPagerAdapter(MembershipPlan context, FragmentManager fm, ArrayList<MembershipPlanData> plans) {
        // Only the visible page is moved to RESUMED; neighbouring pages that are kept alive stay
        // at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.plans = plans;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only for positions that have no kept fragment, so a page that is already built
        // keeps its old plan text.
        return ItemFragment.newInstance(plans.get(position));
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    // MembershipPlan registers this adapter as the pager's listener; the pages need no reaction.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
