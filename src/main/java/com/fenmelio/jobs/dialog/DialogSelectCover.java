/*
 * Dialog that lists the user's cover letters as radio buttons and applies to one job with the
 * chosen letter. onCreateView adds one button per letter, and onClick sends Apply to applyJob and
 * Cancel to dismiss. applyJob installs a fresh IResult and then hands it to a new VolleyService,
 * together with the request parameters and HomeActivity.TOKEN. The reply comes back in that
 * callback, which shows the server's message. An invalid-token reply instead offers to sign in
 * again, clearing the same three stored keys and opening LoginActivity.
 */
package com.fenmelio.jobs.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.activity.HomeActivity;
import com.fenmelio.jobs.activity.LoginActivity;
import com.fenmelio.jobs.model.CoverLetterData;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.Preference;
import com.fenmelio.jobs.utility.ReloadFragmentInterface;
import com.fenmelio.jobs.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick one of their cover letters and applies to the job with it. On success the
 * listener gets onFinishEditDialog(1).
 */
public class DialogSelectCover extends DialogFragment implements View.OnClickListener {

    Context context;
    /**
     * Display order of the letters; getParamsApplyJob maps a checked button back to its entry by
     * this same index.
     */
    ArrayList<CoverLetterData> coverLetterData;
    /**
     * Sent to the server as "id".
     */
    String jobId;
    ReloadFragmentInterface listener;
    RadioGroup rgCover;
    Button btnApply, btnCancel;

    /**
     * Both are rebuilt on every tap of Apply, so each tap makes its own request with its own
     * callback.
     */
    private VolleyService mVolleyService;
    private IResult resultCallback;

    public DialogSelectCover(ArrayList<CoverLetterData> coverLetterData, String jobId, ReloadFragmentInterface listener) {
        this.coverLetterData = coverLetterData;
        this.jobId = jobId;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_select_cover, container, false);
        // Kept as a field: the reply can come after the fragment is detached.
        context = getActivity();

        rgCover = view.findViewById(R.id.rgCover);
        btnApply = view.findViewById(R.id.btnApply);
        btnCancel = view.findViewById(R.id.btnCancel);

        // One button per letter, in list order, so a button's index is its letter's index.
        for (CoverLetterData data : coverLetterData) {
            RadioButton radioButton = new RadioButton(context);
            // getCheckedRadioButtonId reports this id, and getParamsApplyJob finds the button
            // again by it.
            radioButton.setId(View.generateViewId());
            radioButton.setText(data.getTitle());
            rgCover.addView(radioButton);
        }

        btnApply.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnApply:
                applyJob();
                break;
            case R.id.btnCancel:
                dismiss();
                break;
        }
    }

    private void applyJob() {
        // The callback must exist first, because the VolleyService constructor stores whatever
        // callback it is given at that moment.
        initCallbackApplyJob();
        mVolleyService = new VolleyService(resultCallback, context);
        // The parameters go as one form field, and VolleyService puts the token in a "token"
        // header.
        mVolleyService.postStringRequest(context, "POST", "https://www.careerboard.example/apps/candidates/applyjob",
                getParamsApplyJob(), HomeActivity.TOKEN);
    }

    /**
     * e.g. {"id":"42","cover_letter_id":"7"}; cover_letter_id is "" when no letter is chosen.
     */
    private Map<String, String> getParamsApplyJob() {
        String coverId = "";
        int checkedId = rgCover.getCheckedRadioButtonId();
        // -1 means no button is checked. Otherwise the button's position among rgCover's children
        // picks the letter: with the third button checked, indexOfChild gives 2 and coverId is
        // coverLetterData.get(2).getId().
        if (checkedId != -1) {
            coverId = coverLetterData.get(rgCover.indexOfChild(rgCover.findViewById(checkedId))).getId();
        }
        JSONObject jsonData = new JSONObject();
        try {

            jsonData.put("id", jobId);
            jsonData.put("cover_letter_id", coverId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        // The server gets the JSON as text inside a form field named jsonData, not as the request
        // body.
        params.put("jsonData", jsonData.toString());
        return params;
    }

    private void initCallbackApplyJob() {
        resultCallback = new IResult() {

            @Override
            public void notifySuccess(String requestType, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when a key is missing, so a reply without response_status
                    // or response_msg lands in the catch below and shows no dialog.
                    String getResponseStatus = jsonObject.getString("response_status");
                    String getResponseMessage = jsonObject.getString("response_msg");

                    // The status match ignores case, so "Success" and "SUCCESS" also count.
                    if (getResponseStatus.equalsIgnoreCase("success")) {
                        Utils.dialog(context, getResponseMessage);
                        // 1 marks a completed application; the list pickers report -1 and -2.
                        listener.onFinishEditDialog(1);
                        dismiss();
                    } else {
                        // Unlike the status check, this compares the exact message text with case.
                        if (getResponseMessage.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, context.getResources().getString(R.string.login_again),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            HomeActivity.TOKEN = "";
                                            Preference.getInstance(context).putString("user_id", "");
                                            Preference.getInstance(context).putString("token", "");
                                            Preference.getInstance(context).putString("user_detail", "");
                                            // The cleared task keeps Back from returning to a
                                            // signed-in screen.
                                            context.startActivity(new Intent(context, LoginActivity.class)
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        }
                                    });
                        } else {
                            Utils.dialog(context, getResponseMessage);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Only the error's text form is passed on.
                Utils.getErrors(context, error.toString());
            }
        };
    }
}
