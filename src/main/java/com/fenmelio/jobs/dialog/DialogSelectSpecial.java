/*
 * Reuses DialogSelectCourse's list, overriding only where the pick is stored and which code is
 * sent.
 */
package com.fenmelio.jobs.dialog;

import com.fenmelio.jobs.activity.AddEducationActivity;
import com.fenmelio.jobs.utility.ReloadFragmentInterface;

/**
 * Picks a specialization for AddEducationActivity, reported as -2.
 */
public class DialogSelectSpecial extends DialogSelectCourse {

    public DialogSelectSpecial(String[] items, int position, ReloadFragmentInterface listener) {
        super(items, position, listener);
    }

    @Override
    protected void onItemSelected(int which) {
        AddEducationActivity.specialPosition = which;
        // -2 lets AddEducationActivity tell this pick apart from a course pick, which
        // DialogSelectCourse reports as -1.
        listener.onFinishEditDialog(-2);
    }
}
