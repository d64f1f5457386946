/*
 * Lets the user write a new cover letter, or edit one passed in under the "Cover" extra, and saves
 * it to the backend. Save runs validate, which reads both fields into title and coverLetter and
 * posts them with coverID. The same endpoint serves new and edited letters, and coverID stays ""
 * for a new one. On success a dialog closes the screen. An invalid token clears the stored session
 * and opens login, and any other message is shown in a dialog.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.model.CoverLetterData;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.HideKeyboard;
import com.fenmelio.jobs.utility.Preference;
import com.fenmelio.jobs.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCoverLetterActivity extends Activity implements View.OnClickListener{
    Context                    context;
    Button                     btnSave, btnCancel;
    EditText                   etCoverTitle, etCoverLetter;
    TextView tvTitle;
    /**
     * Filled only in validate, so the request parameters reflect the fields as they read when Save
     * was tapped.
     */
    String  title="",coverLetter="";
    private IResult              resultCallback;
    /**
     * Holds "" unless an existing letter was passed in. The backend receives it as id either way.
     */
    String                   coverID = "";
    CoverLetterData coverLetterData;
    private VolleyService mVolleyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_coveletter);
        new HideKeyboard().setupUI(findViewById(R.id.ll), AddCoverLetterActivity.this);
        context = AddCoverLetterActivity.this;

        tvTitle = findViewById(R.id.tvTitle);
        etCoverTitle = findViewById(R.id.etCoverTitle);
        etCoverLetter = findViewById(R.id.etCoverLetter);
        btnSave = findViewById(R.id.btnSave);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        if (getIntent().getExtras() != null) {
            // Any extras are taken to carry a CoverLetterData under "Cover". If that key is
            // absent, getTitle throws on null.
            coverLetterData=(CoverLetterData)getIntent().getExtras().getSerializable("Cover");
            etCoverTitle.setText(coverLetterData.getTitle());
            etCoverLetter.setText(coverLetterData.getDescription());
            coverID=coverLetterData.getId();
        }
    }
    /**
     * The callback is set before the VolleyService is built, because the service takes the current
     * callback.
     */
    private void saveCoverLetter() {
        initCallbackSaveCoverLetter();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://backend.example/apps/candidates/savecoverletter", getParamsSaveCoverLetter(), HomeActivity.TOKEN);
    }
    /**
     * Builds jsonData, for example {"id":"","title":"Intro","description":"Dear team..."}.
     */
    private Map<String, String> getParamsSaveCoverLetter() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", coverID);
            jsonObject.put("title", title);
            jsonObject.put("description", coverLetter);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonObject.toString());
        return params;
    }
    private void initCallbackSaveCoverLetter() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    // If response_status or response_msg is missing, getString throws. The reply
                    // is then logged and the server error dialog appears.
                    JSONObject object = new JSONObject(response);
                    String responseStatus = object.getString("response_status");
                    String message = object.getString("response_msg");
                    if (responseStatus.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                               finish();

                            }
                        });

                    }else if (message.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Clears the in-memory token and the stored session values. The
                                // task flags then leave login as the only screen.
                                HomeActivity.TOKEN="";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    }else {
                        Utils.dialog(context, message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply shows the generic server error dialog, so the user always
                    // gets feedback.
                    Utils.dialog(context, getResources().getString(R.string.serverError));
                }

            }
            @Override
            public void notifyError(String requestType, final VolleyError error) {

                Utils.getErrors(context, error.toString());
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Cancel closes without saving. Any other view id is ignored.
        switch (v.getId()) {

            case R.id.btnCancel:
                finish();
            break;

            case R.id.btnSave:
                validate();
                break;

        }

    }

    /**
     * The title is checked before the body. isEmpty does not trim, so text made only of spaces
     * passes.
     */
    private void validate() {
        title = etCoverTitle.getText().toString();
        coverLetter=etCoverLetter.getText().toString();
        if(title.isEmpty()){
            Utils.showDialog(context,getResources().getString(R.string.title_error));
        }else if(coverLetter.isEmpty()){
            Utils.showDialog(context,getResources().getString(R.string.cover_letter_error));
        }else {
            saveCoverLetter();
        }
    }
}
