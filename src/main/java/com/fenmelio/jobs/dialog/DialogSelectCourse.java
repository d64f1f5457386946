package com.fenmelio.jobs.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.fenmelio.jobs.activity.AddAlertActivity;
import com.fenmelio.jobs.activity.AddEducationActivity;
import com.fenmelio.jobs.utility.ReloadFragmentInterface;

/**
 * A single-choice list of names. The pick is left in the calling screen's static position field,
 * then the screen is told through onFinishEditDialog.
 */
public class DialogSelectCourse extends DialogFragment {

    String[] items;
    int position;
    ReloadFragmentInterface listener;

    public DialogSelectCourse(String[] items, int position, ReloadFragmentInterface listener) {
        this.items = items;
        this.position = position;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(items, position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onItemSelected(which);
                dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Stores the picked position where the caller reads it and notifies the caller. Subclasses
     * change only this step.
     */
    protected void onItemSelected(int which) {
        if (listener instanceof AddAlertActivity) {
            AddAlertActivity.designationPosition = which;
        } else {
            AddEducationActivity.coursePosition = which;
        }
        listener.onFinishEditDialog(-1);
    }
}
