/*
 * Shows one job's details fetched from the server and lets the user share its link, save it, or
 * apply with a cover letter. onCreate reads the job id from the launching Intent, picks auth_type
 * "1" when a stored user_id exists and "2" otherwise, then posts the detail request. The detail
 * callback fills the text views, the skillData list behind SkillAdapter, the coverLetterData list
 * handed to DialogSelectCover, the share url and the apply and save flags. The detail and save
 * requests share the resultCallback and mVolleyService fields, and each init method replaces the
 * callback before a new VolleyService is built from it. When the cover letter dialog reports 1
 * through onFinishEditDialog, the details are fetched again.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.dialog.DialogSelectCover;
import com.fenmelio.jobs.model.CoverLetterData;
import com.fenmelio.jobs.model.SkillData;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.Preference;
import com.fenmelio.jobs.utility.ReloadFragmentInterface;
import com.fenmelio.jobs.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailActivity extends Activity implements View.OnClickListener, ReloadFragmentInterface {

    /**
     * tvCompanyName1 is filled with the experience value and tvCompanyName2 with a second copy of
     * company_name, so go by the detail callback rather than the names.
     */
    TextView tvJobTitle, tvViews, tvCompanyName, tvLocation, tvCategory, tvDesignation, tvCompanyName1,
            tvSalaryRange, tvCompanyAddress, tvCompanyName2, tvJobType, tvJobDesc, tvWebsite, tvContact, tvRecruiter,
            tvCompanyProfile, tvJobDate, tvSaveJobs, tvApplyJobs, tvSkills;
    Context context;
    ImageView ivBack, ivCompanyLogo, ivShare;
    /**
     * url stays empty until a detail load succeeds, so sharing before then sends an empty text.
     */
    String JobId = "", authType = "", userID = "", url = "";
    RecyclerView rvJobSkills;
    private Gson gson = new Gson();
    /**
     * apply and save are 1 when the server reports the job applied or saved. While a flag is 1, a
     * signed-in user's tap on that button does nothing.
     */
    int apply = 0, save = 0;
    /**
     * skillData backs both SkillAdapter and the tvSkills text. It is cleared and refilled on every
     * successful detail load.
     */
    private ArrayList<SkillData> skillData = new ArrayList<>();
    /**
     * Filled from the response's "coverletter" array and passed to DialogSelectCover. It is
     * cleared on every successful detail load.
     */
    ArrayList<CoverLetterData> coverLetterData = new ArrayList<>();

    /**
     * Both request kinds reuse these two fields. The callback is handed over when the service is
     * constructed, so it must be assigned before the service is created.
     */
    private VolleyService mVolleyService;
    private IResult resultCallback;

    /**
     * Created with the activity so it can be attached in onCreate before any data arrives. It
     * reads skillData directly, so it shows nothing until the first load.
     */
    SkillAdapter skillAdapter = new SkillAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);
        context = this;
        // An empty user_id marks a guest. LoginActivity writes this key, and the invalid-token
        // path below clears it.
        userID = Preference.getInstance(JobDetailActivity.this).getString("user_id");

        ivBack = findViewById(R.id.ivBack);
        ivCompanyLogo = findViewById(R.id.ivCompanyLogo);
        ivShare = findViewById(R.id.ivShare);

        tvJobTitle = findViewById(R.id.tvJobTitle);
        tvCompanyName = findViewById(R.id.tvCompanyName);
        tvCompanyAddress = findViewById(R.id.tvCompanyAddress);
        tvJobDate = findViewById(R.id.tvJobDate);
        tvSaveJobs = findViewById(R.id.tvSaveJobs);
        tvApplyJobs = findViewById(R.id.tvApplyJobs);

        tvCompanyName1 = findViewById(R.id.tvCompanyName1);
        tvSalaryRange = findViewById(R.id.tvSalaryRange);
        tvCategory = findViewById(R.id.tvCategory);
        tvJobType = findViewById(R.id.tvJobType);
        tvDesignation = findViewById(R.id.tvDesignation);
        tvViews = findViewById(R.id.tvViews);
        tvSkills = findViewById(R.id.tvSkills);
        rvJobSkills = findViewById(R.id.rvJobSkills);
        // Skills are laid out in one horizontal row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(JobDetailActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rvJobSkills.setLayoutManager(linearLayoutManager);
        rvJobSkills.setAdapter(skillAdapter);

        tvCompanyName2 = findViewById(R.id.tvCompanyName2);
        tvWebsite = findViewById(R.id.tvWebsite);
        tvRecruiter = findViewById(R.id.tvRecruiter);
        tvCompanyProfile = findViewById(R.id.tvCompanyProfile);
        tvContact = findViewById(R.id.tvContact);
        tvJobDesc = findViewById(R.id.tvJobDesc);

        tvLocation = findViewById(R.id.tvLocation);
        tvSaveJobs.setOnClickListener(this);
        tvApplyJobs.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);

        // The launching Intent must carry extras with a JOBID string.
        JobId = getIntent().getExtras().getString("JOBID");
        // authType tells the detail endpoint whether the request comes from a signed-in user ("1")
        // or a guest ("2").
        if (userID.equals("")) {
            authType = "2";
        } else {
            authType = "1";
        }
        // Details are requested only here and from onFinishEditDialog. onResume adds nothing, so
        // returning to this screen does not refresh it.
        getJobDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void getJobDetail() {
        // Replaces resultCallback with the detail handler, which a previous saveJobs call may have
        // swapped out.
        initCallbackJobDetail();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.careerboard.example/apps/candidates/jobdetail",
                getParamsJobDetail(), HomeActivity.TOKEN);
    }

    /**
     * The server receives one form field, "jsonData", holding a JSON string. For example, JobId
     * "42" for a guest gives {"id":"42","auth_type":"2"}.
     */
    private Map<String, String> getParamsJobDetail() {
        JSONObject jsonData = new JSONObject();
        try {

            jsonData.put("id", JobId);
            jsonData.put("auth_type", authType);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonData.toString());

        return params;
    }

    private void initCallbackJobDetail() {
        resultCallback = new IResult() {

            @Override
            public void notifySuccess(String requestType, String response) {

                try {

                    // A response without response_status or response_msg throws JSONException and
                    // goes to the catch below without any dialog.
                    JSONObject jsonObject = new JSONObject(response);
                    String getResponseStatus = jsonObject.getString("response_status");
                    String getResponseMessage = jsonObject.getString("response_msg");

                    if (getResponseStatus.equalsIgnoreCase("success")) {
                        // Both lists are emptied before parsing, so a reload replaces the entries
                        // instead of appending duplicates.
                        skillData.clear();
                        coverLetterData.clear();
                        JSONObject jsonObject1 = jsonObject.getJSONObject("response_data");

                        // Both arrays are read before any view is set, so a missing array leaves
                        // the text views unchanged. A missing string key further down throws
                        // JSONException part-way, and views set before it keep their new values.
                        JSONArray jsonArray = jsonObject1.getJSONArray("skills_array");
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("coverletter");

                        tvJobTitle.setText(jsonObject1.getString("title"));
                        tvViews.setText(jsonObject1.getString("view_count") + " " + getResources().getString(R.string.views));
                        tvJobDate.setText(jsonObject1.getString("posted_date"));
                        tvCompanyName.setText(jsonObject1.getString("company_name"));
                        tvLocation.setText(jsonObject1.getString("location"));

                        tvCategory.setText(jsonObject1.getString("category"));
                        tvDesignation.setText(jsonObject1.getString("designation"));
                        tvCompanyName1.setText(jsonObject1.getString("experience"));
                        tvSalaryRange.setText(jsonObject1.getString("salary"));
                        tvJobType.setText(jsonObject1.getString("job_type"));
                        tvJobDesc.setText(Html.fromHtml(jsonObject1.getString("description")));

                        tvCompanyName2.setText(jsonObject1.getString("company_name"));
                        tvWebsite.setText(jsonObject1.getString("website"));
                        tvContact.setText(jsonObject1.getString("contact_number"));
                        tvRecruiter.setText(jsonObject1.getString("contact_name"));
                        tvCompanyProfile.setText(Html.fromHtml(jsonObject1.getString("company_profile")));

                        url = jsonObject1.getString("url");

                        // Each skills_array element is re-serialised and mapped by Gson into a
                        // SkillData.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objectt = jsonArray.getJSONObject(i);
                            SkillData data = gson.fromJson(objectt.toString(), SkillData.class);
                            skillData.add(data);
                        }
                        // The names are joined with ", " and the trailing separator is cut. Skills
                        // Java and SQL give "Java, SQL, " and then "Java, SQL". An empty array
                        // leaves "".
                        String res = "";
                        for (SkillData data : skillData) {
                            res = res + data.getName() + ", ";
                        }
                        if (res.endsWith(", ")) {
                            res = res.substring(0, res.length() - 2);
                        }
                        tvSkills.setText(res);
                        // The adapter is told only after skillData is fully rebuilt, because it
                        // reads the list on demand.
                        skillAdapter.notifyDataSetChanged();

                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject objectt = jsonArray1.getJSONObject(i);
                            CoverLetterData data = gson.fromJson(objectt.toString(), CoverLetterData.class);
                            coverLetterData.add(data);
                        }

                        // Only the exact string "1" counts as applied. Any other value resets the
                        // button to apply and allows another application.
                        if (jsonObject1.getString("is_applied").equals("1")) {
                            tvApplyJobs.setText(getResources().getString(R.string.applied));
                            apply = 1;
                        } else {
                            tvApplyJobs.setText(getResources().getString(R.string.apply));
                            apply = 0;
                        }

                        if (jsonObject1.getString("is_saved").equals("1")) {
                            tvSaveJobs.setText(getResources().getString(R.string.saved));
                            save = 1;
                        } else {
                            tvSaveJobs.setText(getResources().getString(R.string.save));
                            save = 0;
                        }

                        // Both image paths are built before choosing. A non-empty logo loads the
                        // job logo, otherwise the profile image is used, and ic_company is shown
                        // if loading fails.
                        String ImagePath = "https://www.careerboard.example/app/webroot/files/user/full/" + jsonObject1.getString("profile_image");
                        String ImagePath1 = "https://www.careerboard.example/app/webroot/files/joblogo/" + jsonObject1.getString("logo");

                        if (!jsonObject1.getString("logo").equals("")) {
                            Picasso.with(context).load(ImagePath1).error(R.drawable.ic_company).into(ivCompanyLogo);
                        } else {
                            Picasso.with(context).load(ImagePath).error(R.drawable.ic_company).into(ivCompanyLogo);

                        }

                    } else {
                        // Only this exact message triggers a re-login. Any other failure message
                        // is shown as it stands.
                        if (getResponseMessage.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The in-memory token and all three stored session
                                            // keys are cleared before LoginActivity starts, so the
                                            // next screens see a signed-out user.
                                            HomeActivity.TOKEN = "";
                                            Preference.getInstance(context).putString("user_id", "");
                                            Preference.getInstance(context).putString("token", "");
                                            Preference.getInstance(context).putString("user_detail", "");
                                            // Clearing the task means Back from the login screen
                                            // cannot return to this screen.
                                            startActivity(new Intent(context, LoginActivity.class)
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        }
                                    });
                        } else {
                            Utils.dialog(context, getResponseMessage);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The lists may have been cleared before the failure, so the skill list is redrawn.
                    skillAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network failures are handed to Utils.getErrors with the error's text, and the
                // screen keeps its current contents.
                Utils.getErrors(context, error.toString());
            }
        };

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivShare:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the job link taken from the last successful detail load.
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.tvApplyJobs:

                // A guest gets an error dialog. A signed-in user who has already applied gets no
                // response.
                if (!userID.equals("") && apply == 0) {
                    applyJob();
                } else {
                    if (userID.equals("")) {
                        Utils.showDialog(context, getResources().getString(R.string.apply_job_error));
                    }
                }
                break;
            case R.id.tvSaveJobs:
                // Same rule as apply: a guest is told to sign in, and an already saved job ignores
                // the tap.
                if (!userID.equals("") && save == 0) {
                    saveJobs();
                } else {

                    if (userID.equals("")) {
                        Utils.showDialog(context, getResources().getString(R.string.save_job_error));
                    }
                }
                break;
        }
    }

    private void applyJob() {

        // The dialog gets the cover letters from the last detail load, the job id, and this
        // activity as the ReloadFragmentInterface listener.
        DialogSelectCover cdd = new DialogSelectCover(coverLetterData, JobId, this);
        cdd.show(getFragmentManager(), "Data");

    }

    @Override
    public void onFinishEditDialog(int position) {
        // reload the job details after the cover letter dialog reports a change
        if (position == 1) {
            // Any value other than 1 leaves the screen unchanged. A reload re-reads is_applied, so
            // the apply button reflects the server's state.
            getJobDetail();
        }
    }

    private void saveJobs() {
        // After this call resultCallback is the save handler, and getJobDetail installs the detail
        // handler again when it next runs.
        initCallbackSaveJobs();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.careerboard.example/apps/candidates/savejob",
                getParamsSaveJobs(), HomeActivity.TOKEN);
    }

    /**
     * Unlike the detail request, only the job id is sent, with no auth_type.
     */
    private Map<String, String> getParamsSaveJobs() {
        JSONObject jsonData = new JSONObject();
        try {

            jsonData.put("id", JobId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonData.toString());
        return params;
    }

    private void initCallbackSaveJobs() {
        resultCallback = new IResult() {

            @Override
            public void notifySuccess(String requestType, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String getResponseStatus = jsonObject.getString("response_status");
                    String getResponseMessage = jsonObject.getString("response_msg");

                    if (getResponseStatus.equalsIgnoreCase("success")) {
                        // On success the button is marked saved locally, without fetching the
                        // details again.
                        Utils.dialog(context, getResponseMessage);
                        tvSaveJobs.setText(getResources().getString(R.string.saved));
                        save = 1;
                    } else {
                        Utils.dialog(context, getResponseMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };

    }

    /**
     * Binds rows straight from the activity's skillData list, so any change to that list must be
     * followed by notifyDataSetChanged.
     */
    private class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_skills, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {

            // position is always below skillData.size(), because getItemCount returns that size.
            SkillData data = skillData.get(position);
            holder.tvSkills.setText(data.getName());

        }

        @Override
        public int getItemCount() {
            return skillData.size();
        }

        public class Holder extends RecyclerView.ViewHolder {

            TextView tvSkills;

            public Holder(View itemView) {
                super(itemView);
                tvSkills = itemView.findViewById(R.id.tvSkills);

            }
        }
    }


}
