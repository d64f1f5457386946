/*
 * Loads the signed-in user's profile from the server each time the screen resumes and spreads it
 * over header views and two lists. getUserData builds the reply callback and then posts with the
 * shared HomeActivity.TOKEN. The callback maps response_data with Gson, reads its arrays with
 * org.json, refills educationList and paymentList, and notifies the two inner adapters, which read
 * those lists directly. Rows and links open the editing or detail screens. Coming back from them
 * triggers onResume, and so a fresh load.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.model.EducationData;
import com.fenmelio.jobs.model.PaymentData;
import com.fenmelio.jobs.model.UserData;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.Preference;
import com.fenmelio.jobs.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the signed-in user's profile from viewprofile: name, email, picture, skills, education
 * and payments, with the ways into the screens that edit them.
 */
public class ProfileActivity extends Activity implements View.OnClickListener {
    Context context;
    ImageView ivBack, ivUserImg;
    TextView tvName, tvEmail, tvSkills, tvEditSkills, tvAddEducation, tvCoverLetters;
    RecyclerView rvEducation, rvPayments;
    /**
     * Lists owned by the activity and read by position in the inner adapters. They are only
     * cleared and refilled in place, so the adapters always see the current contents.
     */
    ArrayList<EducationData> educationList = new ArrayList<>();
    ArrayList<PaymentData> paymentList = new ArrayList<>();
    /**
     * Created with the fields, so they exist before onCreate attaches them to the RecyclerViews.
     */
    EducationAdapter educationAdapter = new EducationAdapter();
    PaymentAdapter paymentAdapter = new PaymentAdapter();
    private VolleyService mVolleyService;
    private IResult resultCallback;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        context = ProfileActivity.this;
        ivBack = findViewById(R.id.ivBack);
        ivUserImg = findViewById(R.id.ivUserImg);
        tvName = findViewById(R.id.tvName);
        tvEmail = findViewById(R.id.tvEmail);
        tvSkills = findViewById(R.id.tvSkills);
        tvEditSkills = findViewById(R.id.tvEditSkills);
        tvAddEducation = findViewById(R.id.tvAddEducation);
        tvCoverLetters = findViewById(R.id.tvCoverLetters);
        rvEducation = findViewById(R.id.rvEducation);
        rvPayments = findViewById(R.id.rvPayments);

        // Each list gets its own vertical LinearLayoutManager, since a RecyclerView shows no rows
        // without one.
        rvEducation.setLayoutManager(new LinearLayoutManager(this));
        rvEducation.setAdapter(educationAdapter);
        rvPayments.setLayoutManager(new LinearLayoutManager(this));
        rvPayments.setAdapter(paymentAdapter);

        ivBack.setOnClickListener(this);
        tvEditSkills.setOnClickListener(this);
        tvAddEducation.setOnClickListener(this);
        tvCoverLetters.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so changes made in the screens opened from here show on return.
        getUserData();
    }

    /**
     * The callback is rebuilt before the service because VolleyService takes it when constructed.
     * The request carries no body fields, only the token.
     */
    private void getUserData() {
        initCallbackViewProfile();

        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.careerboard.example/apps/candidates/viewprofile",
                getParamsViewProfile(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsViewProfile() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void initCallbackViewProfile() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                String responseStatus, responseMsg;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    responseStatus = jsonObject.getString("response_status");
                    responseMsg = jsonObject.getString("response_msg");
                    if (responseStatus.equalsIgnoreCase("success")) {

                        JSONObject data = jsonObject.getJSONObject("response_data");
                        // Gson maps the response_data object onto UserData. The same object is
                        // read again below with org.json for the skills, education and payments
                        // arrays.
                        UserData userData = gson.fromJson(data.toString(), UserData.class);

                        tvName.setText(userData.getFirst_name() + " " + userData.getLast_name());
                        tvEmail.setText(userData.getEmail_address());
                        // An empty image name leaves ivUserImg as it was. Otherwise the file name
                        // is appended to the image folder address, and ic_user shows if loading
                        // fails.
                        if (!userData.getProfile_image().equals("")) {
                            Picasso.with(context).load("https://www.jobboard.example/app/webroot/files/user/full/" + userData.getProfile_image()).error(R.drawable.ic_user).into(ivUserImg);
                        }

                        // Skills arrive as an array of strings and are joined for display. For
                        // example, ["Java","SQL"] becomes "Java, SQL", and an empty array gives
                        // "".
                        JSONArray skills = data.getJSONArray("skills");
                        ArrayList<String> skillList = new ArrayList<>();
                        for (int i = 0; i < skills.length(); i++) {
                            skillList.add(skills.getString(i));
                        }
                        tvSkills.setText(TextUtils.join(", ", skillList));

                        // Cleared before refilling, so each resume replaces the rows instead of
                        // appending to them.
                        educationList.clear();
                        JSONArray education = data.getJSONArray("education");
                        for (int i = 0; i < education.length(); i++) {
                            // Each element is mapped on its own. A non-object element throws
                            // JSONException, which skips the remaining arrays and the adapter
                            // refresh.
                            educationList.add(gson.fromJson(education.getJSONObject(i).toString(), EducationData.class));
                        }

                        paymentList.clear();
                        JSONArray payments = data.getJSONArray("payments");
                        for (int i = 0; i < payments.length(); i++) {
                            paymentList.add(gson.fromJson(payments.getJSONObject(i).toString(), PaymentData.class));
                        }

                        // Both refreshes run after both lists are filled, so each adapter redraws
                        // from the complete new data.
                        educationAdapter.notifyDataSetChanged();
                        paymentAdapter.notifyDataSetChanged();

                    } else if (responseMsg.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Signs out by emptying the shared token and the three stored user
                                // keys, then starts LoginActivity in a cleared task.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        // Any other failure message from the server is shown as it is.
                        Utils.dialog(context, responseMsg);
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks an expected key, is only logged, and
                    // the views keep their previous content.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network and server errors are passed to Utils.getErrors as the error's text.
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
            case R.id.tvEditSkills:
                startActivity(new Intent(context, AddSkillsActivity.class));
                break;
            case R.id.tvAddEducation:
                startActivity(new Intent(context, AddEducationActivity.class));
                break;
            case R.id.tvCoverLetters:
                startActivity(new Intent(context, CoverLetterActivity.class));
                break;
        }
    }

    /**
     * Draws one row per entry in educationList. Tapping a row opens AddEducationActivity with that
     * entry, and the onResume reload then shows any change.
     */
    private class EducationAdapter extends RecyclerView.Adapter<EducationAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_education, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int i) {

            // final so the click listener keeps this row's own entry rather than reading the list
            // at tap time.
            final EducationData educationData = educationList.get(i);
            holder.tvCourseName.setText(educationData.getCourse_name());
            holder.tvSpecialization.setText(educationData.getSpecialization());
            holder.tvUniversity.setText(educationData.getUniversity());
            holder.tvPassedIn.setText(educationData.getPassed_in());

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry itself travels under "Detail", with "Type" set to "edit".
                    startActivity(new Intent(context, AddEducationActivity.class).putExtra("Detail", educationData).putExtra("Type", "edit"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return educationList.size();
        }

        public class Holder extends RecyclerView.ViewHolder {

            TextView tvCourseName, tvSpecialization, tvUniversity, tvPassedIn;
            LinearLayout llMain;

            public Holder(@NonNull View itemView) {
                super(itemView);

                tvCourseName = itemView.findViewById(R.id.tvCourseName);
                tvSpecialization = itemView.findViewById(R.id.tvSpecialization);
                tvUniversity = itemView.findViewById(R.id.tvUniversity);
                tvPassedIn = itemView.findViewById(R.id.tvPassedIn);
                llMain = itemView.findViewById(R.id.llMain);
            }
        }
    }

    /**
     * Draws one row per entry in paymentList. Tapping a row opens the payment detail screen.
     */
    private class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_payment, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int i) {

            final PaymentData paymentData = paymentList.get(i);
            holder.tvPlanName.setText(paymentData.getPlan_name());
            // The amount is shown after a dollar sign, so an amount of 25 reads "$25".
            holder.tvAmount.setText("$" + paymentData.getAmount());

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole PaymentData under "DATA".
                    startActivity(new Intent(context, PaymentDetailActivity.class).putExtra("DATA", paymentData));
                }
            });
        }

        @Override
        public int getItemCount() {
            return paymentList.size();
        }

        public class Holder extends RecyclerView.ViewHolder {

            TextView tvPlanName, tvAmount;
            LinearLayout llMain;

            public Holder(@NonNull View itemView) {
                super(itemView);

                tvPlanName = itemView.findViewById(R.id.tvPlanName);
                tvAmount = itemView.findViewById(R.id.tvAmount);
                llMain = itemView.findViewById(R.id.llMain);
            }
        }
    }
}
