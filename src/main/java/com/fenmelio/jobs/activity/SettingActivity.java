/*
 * Menu screen that sends each tapped row somewhere else. onCreate finds the back arrow and five
 * text rows and makes the activity itself their single click listener, and onClick tells them
 * apart by view id. Four rows open another screen on top of this one, the back arrow closes this
 * one, and the logout row clears the session before starting the sign-in screen.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmelio.jobs.R;
import com.fenmelio.jobs.utility.Preference;

/**
 * Settings list: the ways into saved jobs, applied jobs, job alerts and membership plans, and
 * logging out.
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    /**
     * Set to the activity itself in onCreate, then used to build every Intent and to reach
     * Preference.
     */
    Context context;
    ImageView ivBack;
    TextView tvSavedJobs, tvAppliedJobs, tvJobAlerts, tvMembership, tvLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        context = SettingActivity.this;
        ivBack = findViewById(R.id.ivBack);
        tvSavedJobs = findViewById(R.id.tvSavedJobs);
        tvAppliedJobs = findViewById(R.id.tvAppliedJobs);
        tvJobAlerts = findViewById(R.id.tvJobAlerts);
        tvMembership = findViewById(R.id.tvMembership);
        tvLogout = findViewById(R.id.tvLogout);

        ivBack.setOnClickListener(this);
        tvSavedJobs.setOnClickListener(this);
        tvAppliedJobs.setOnClickListener(this);
        tvJobAlerts.setOnClickListener(this);
        tvMembership.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each view registered in onCreate has a case here; a click from any other view matches
        // none and does nothing.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSavedJobs:
                startActivity(new Intent(context, SavedJobsActivity.class));
                break;
            case R.id.tvAppliedJobs:
                startActivity(new Intent(context, AppliedJobsActivity.class));
                break;
            case R.id.tvJobAlerts:
                startActivity(new Intent(context, ManageAlertActivity.class));
                break;
            case R.id.tvMembership:
                startActivity(new Intent(context, MembershipPlan.class));
                break;
            case R.id.tvLogout:
                // The session lives in two places, the static token on HomeActivity and three
                // Preference keys, so both are emptied before the sign-in screen is started.
                HomeActivity.TOKEN = "";
                Preference.getInstance(context).putString("user_id", "");
                Preference.getInstance(context).putString("token", "");
                Preference.getInstance(context).putString("user_detail", "");
                // A cleared task, so Back cannot return to a signed-in screen.
                startActivity(new Intent(context, LoginRegistrationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
        }
    }
}
