/*
 * Reuses DialogSelectCourse's single-choice list but overrides only the step that stores the pick.
 */
package com.fenmelio.jobs.dialog;

import com.fenmelio.jobs.activity.AddSkillsActivity;
import com.fenmelio.jobs.utility.ReloadFragmentInterface;

/**
 * Picks a skill name for AddSkillsActivity, reported as -1.
 */
public class DialogSelectSkill extends DialogSelectCourse {

    public DialogSelectSkill(String[] items, int position, ReloadFragmentInterface listener) {
        super(items, position, listener);
    }

    @Override
    protected void onItemSelected(int which) {
        // Stored before the callback, so the listener already sees the new position when
        // onFinishEditDialog runs.
        AddSkillsActivity.skillPosition = which;
        listener.onFinishEditDialog(-1);
    }
}
