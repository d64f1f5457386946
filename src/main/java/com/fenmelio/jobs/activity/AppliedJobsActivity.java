/*
 * Lists the jobs the signed-in candidate has applied to. onCreate attaches JobAdapter to the
 * RecyclerView and posts one request. Its success handler maps each element of response_data onto
 * an ApplyJobData with Gson and stores it in appliedList, which the adapter reads directly. Each
 * row shows a logo, title, company, date and location, and tapping it opens JobDetailActivity with
 * the job id. An invalid token sends the user back to login after clearing the stored session, and
 * other failures show the server's message.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.model.ApplyJobData;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.HideKeyboard;
import com.fenmelio.jobs.utility.Preference;
import com.fenmelio.jobs.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppliedJobsActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; used by the callback, Picasso and the row click intents.
     */
    Context context;
    ImageView ivBack;
    RecyclerView rvAppliedJobs;
    TextView tvNoData;
    /**
     * Reads appliedList directly, so the list must be fully rebuilt before notifyDataSetChanged is
     * called.
     */
    JobAdapter jobAdapter = new JobAdapter();
    private Gson gson = new Gson();
    /**
     * Replaced in full on each successful reply; its order matches the server's array.
     */
    ArrayList<ApplyJobData> appliedList = new ArrayList<>();
    private VolleyService mVolleyService;
    /**
     * Must be assigned by initCallbackAppliedJobs before the VolleyService is constructed, which
     * takes the handler at that moment.
     */
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applied_jobs);
        HideKeyboard hideKeyboard = new HideKeyboard();
        hideKeyboard.setupUI(findViewById(R.id.ll), this);
        context = this;
        ivBack = findViewById(R.id.ivBack);
        tvNoData = findViewById(R.id.tvNoData);
        rvAppliedJobs = findViewById(R.id.rvAppliedJobs);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        rvAppliedJobs.setLayoutManager(layoutManager1);
        rvAppliedJobs.setAdapter(jobAdapter);
        ivBack.setOnClickListener(this);
        getAppliedJobs();
    }

    private void getAppliedJobs() {
        initCallbackAppliedJobs();
        mVolleyService = new VolleyService(resultCallback, context);
        // Sends no body parameters; the only per-user value passed is HomeActivity.TOKEN.
        mVolleyService.postStringRequest(context, "POST", "https://portal.example/apps/candidates/getapplyjoblist", getParamsAppliedJobs(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsAppliedJobs() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void initCallbackAppliedJobs() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response1) {
                try {
                    // A malformed body or missing key throws JSONException, which is only printed,
                    // so the list stays as it was.
                    JSONObject obj = new JSONObject(response1);
                    String status = obj.getString("response_status");
                    String msg = obj.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // Cleared first so a reply replaces earlier rows rather than appending to
                        // them.
                        appliedList.clear();
                        JSONArray data = obj.getJSONArray("response_data");
                        // An empty array shows the no-data text and hides the list.
                        if (data.length() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            rvAppliedJobs.setVisibility(View.GONE);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                            rvAppliedJobs.setVisibility(View.VISIBLE);
                            for (int i = 0; i < data.length(); i++) {
                                // Each element is turned back into text and mapped by Gson onto
                                // ApplyJobData; JSON fields with no matching member are ignored.
                                ApplyJobData data1 = gson.fromJson(data.getJSONObject(i).toString(), ApplyJobData.class);
                                appliedList.add(data1);
                            }
                            jobAdapter.notifyDataSetChanged();
                        }
                    } else if (obj.getString("response_msg").equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs only when the dialog's button is tapped: clears the
                                // in-memory token and stored session values, then starts login
                                // with NEW_TASK and CLEAR_TASK so back cannot return to this list.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        // Any other failure shows the server's own message.
                        Utils.dialog(context, msg);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack: {
                finish();
                break;
            }
        }
    }

    private class JobAdapter extends RecyclerView.Adapter<JobAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_job_new, parent, false);
            Holder holder = new Holder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            ApplyJobData data = appliedList.get(position);
            // Both URLs are built by appending the stored file name to a fixed folder; only one of
            // them is loaded below.
            String profileImage = "https://portal.example/app/webroot/files/user/full/" + data.getProfile_image();
            String url = "https://portal.example/app/webroot/files/joblogo/" + data.getLogo();

            // Fall back to the poster's profile image when the job has no logo
            if (!data.getLogo().equals("")) {
                // error shows the ic_company drawable if loading fails, and fit scales the image
                // to the ImageView's measured size.
                Picasso.with(context).load(url).error(R.drawable.ic_company).fit().into(holder.ivCompanyLogo);
            } else {
                Picasso.with(context).load(profileImage).error(R.drawable.ic_company ).fit().into(holder.ivCompanyLogo);
            }
            holder.tvJobTitle.setText(data.getTitle());
            holder.tvCompanyName.setText(data.getCompany_name());
            holder.tvDate.setText(data.getDate());
            // An empty location string shows the location-not-found text instead.
            if (!data.getLocation().equals("")) {
                holder.tvAddress.setText(data.getLocation());
            } else {
                holder.tvAddress.setText(getResources().getString(R.string.location_not_found));
            }
            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the job's detail screen, passing its id under the JOBID extra.
                    startActivity(new Intent(context, JobDetailActivity.class).putExtra("JOBID", data.getJob_id()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return appliedList.size();
        }

        /**
         * Caches the row's views; llMain is the row's CardView and takes the click that opens the
         * job.
         */
        public class Holder extends RecyclerView.ViewHolder {

            ImageView ivCompanyLogo;
            TextView tvJobTitle, tvCompanyName, tvDate, tvAddress;
            CardView llMain;

            public Holder(View itemView) {
                super(itemView);
                ivCompanyLogo = itemView.findViewById(R.id.ivCompanyLogo);
                tvJobTitle = itemView.findViewById(R.id.tvJobTitle);
                tvCompanyName = itemView.findViewById(R.id.tvCompanyName);
                tvDate = itemView.findViewById(R.id.tvDate);
                tvAddress = itemView.findViewById(R.id.tvAddress);
                llMain = itemView.findViewById(R.id.llMain);
            }
        }
    }
}
