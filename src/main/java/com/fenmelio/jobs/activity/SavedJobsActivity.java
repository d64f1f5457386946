/*
 * Lists the signed-in candidate's saved jobs and lets each one be removed. onCreate attaches the
 * adapter and then fetches the list. The fetch and the delete share the resultCallback and
 * mVolleyService fields, and each reassigns both just before sending its own request. A row's
 * delete tap writes the entry's id into savedJobId and then calls deleteSavedJob, whose parameter
 * builder reads that field. After a successful delete, confirming the dialog fetches the list
 * again. Both response handlers treat the message "Token is invalid." by clearing the stored
 * session and restarting at LoginActivity.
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
import com.fenmelio.jobs.model.SavedJobData;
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

public class SavedJobsActivity extends Activity implements View.OnClickListener {
    private Context context;
    /**
     * Holds whichever handler was built most recently. Each request method reassigns it before
     * constructing the VolleyService that receives it.
     */
    private IResult resultCallback;
    private VolleyService mVolleyService;
    /**
     * One Gson instance is reused to parse every row of the list response.
     */
    private Gson gson = new Gson();
    ImageView ivBack;
    LinearLayoutManager layoutManager;
    RecyclerView rvSavedjobs;
    TextView tvNoData;
    /**
     * Backing list that the adapter reads directly. Only the fetch handler clears and refills it,
     * and it then notifies the adapter.
     */
    ArrayList<SavedJobData> saveList = new ArrayList<>();
    /**
     * Created with the activity. As an inner class it reads saveList and context through the
     * enclosing instance.
     */
    JobAdapter jobAdapter = new JobAdapter();
    /**
     * This field is set by a row's delete tap just before deleteSavedJob(). It is read when the request
     * parameters are built.
     */
    String savedJobId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_jobs);
        context = this;
        ivBack = findViewById(R.id.ivBack);
        tvNoData = findViewById(R.id.tvNoData);
        rvSavedjobs = findViewById(R.id.rvSavedjobs);
        layoutManager = new LinearLayoutManager(this);
        rvSavedjobs.setLayoutManager(layoutManager);
        // The adapter is attached before the fetch, so the list is empty until the first response
        // arrives.
        rvSavedjobs.setAdapter(jobAdapter);

        ivBack.setOnClickListener(this);
        getSavedJobs();
    }

    /**
     * The callback is rebuilt first because deleteSavedJob() replaces the shared resultCallback
     * with its own handler.
     */
    private void getSavedJobs() {
        // The callback is rebuilt on each call because deleteSavedJob() replaces the shared
        // resultCallback with its own handler.
        initCallbackSavedJobs();
        mVolleyService = new VolleyService(resultCallback, context);
        // HomeActivity.TOKEN is passed as the final argument; the same argument is used for the
        // delete request.
        mVolleyService.postStringRequest(context, "POST", "https://www.careers.example/apps/candidates/getsavejoblist", getParamsSavedJobs(), HomeActivity.TOKEN);
    }

    /**
     * Returns a new, empty map on every call, so the list request sends no form fields.
     */
    private Map<String, String> getParamsSavedJobs() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void initCallbackSavedJobs() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String msg = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // The list is cleared only on a success status. On any other status the
                        // previously shown entries stay in place.
                        saveList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        // An empty array hides the list and shows tvNoData. For example, after the
                        // last saved job is deleted, the refetch returns [] and the placeholder
                        // appears.
                        if (jsonArray.length() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            rvSavedjobs.setVisibility(View.GONE);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                            rvSavedjobs.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is turned back into text and mapped by Gson onto
                                // SavedJobData by field name.
                                SavedJobData savedJobData = gson.fromJson(jsonArray.getJSONObject(i).toString(), SavedJobData.class);
                                saveList.add(savedJobData);
                            }
                            jobAdapter.notifyDataSetChanged();
                        }
                    } else if (jsonObject.getString("response_msg").equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears the static token and the three stored preference entries
                                // before login restarts. NEW_TASK together with CLEAR_TASK removes
                                // this screen from the back stack.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        Utils.dialog(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

                // Transport failures are passed to Utils.getErrors as the error's string form.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /**
     * This removes the saved entry whose id is in savedJobId, then swaps in a callback that handles the
     * delete response.
     */
    private void deleteSavedJob() {
        initCallbackDeleteSavedJob();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.careers.example/apps/candidates/deletesavedjob", getParamsDeleteSavedJob(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsDeleteSavedJob() {
        JSONObject json = new JSONObject();
        try {
            // The id is whatever the last delete tap stored. If no row has been tapped, it is
            // still the empty default.
            json.put("id", savedJobId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", json.toString());
        return params;
    }

    private void initCallbackDeleteSavedJob() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String msg = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The list is fetched again only when the user acts on the dialog.
                                // Until then the deleted row stays on screen.
                                getSavedJobs();
                            }
                        });
                    } else if (msg.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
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
        if (view.getId() == R.id.ivBack) {
            finish();
        }
    }

    private class JobAdapter extends RecyclerView.Adapter<JobAdapter.Holder> {
        @Override
        public JobAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_job_new, parent, false);
            return new JobAdapter.Holder(v);
        }

        @Override
        public void onBindViewHolder(JobAdapter.Holder holder, int position) {
            // The position indexes straight into saveList, so the list and getItemCount always
            // agree.
            SavedJobData savedJobData = saveList.get(position);
            // The delete icon is made visible explicitly for every bound row.
            holder.ivDeleteJob.setVisibility(View.VISIBLE);
            // Both URLs are built, but only one is loaded. A non-empty logo wins; an empty logo
            // falls back to the profile image. Either failure shows ic_company, and fit() scales
            // the image to the ImageView's bounds.
            String profileimg = "https://www.careers.example/app/webroot/files/user/full/" + savedJobData.getProfile_image();
            String joblogo = "https://www.careers.example/app/webroot/files/joblogo/" + savedJobData.getLogo();
            if (!savedJobData.getLogo().equals("")) {
                Picasso.with(context).load(joblogo).error(R.drawable.ic_company).fit().into(holder.ivCompanyLogo);
            } else {
                Picasso.with(context).load(profileimg).error(R.drawable.ic_company).fit().into(holder.ivCompanyLogo);
            }
            holder.tvJobTitle.setText(savedJobData.getTitle());
            holder.tvCompanyName.setText(savedJobData.getCompany_name());
            holder.tvDate.setText(savedJobData.getDate());
            // An empty location shows the location_not_found string instead of a blank field.
            if (!savedJobData.getLocation().equals("")) {
                holder.tvAddress.setText(savedJobData.getLocation());
            } else {
                holder.tvAddress.setText(getResources().getString(R.string.location_not_found));
            }

            // The listeners capture this binding's item, and rebinding replaces them, so a
            // recycled row always acts on the item it currently shows.
            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the job's job_id under "JOBID". This differs from the saved entry's
                    // id, which the delete uses.
                    startActivity(new Intent(context, JobDetailActivity.class).putExtra("JOBID", savedJobData.getJob_id()));
                }
            });

            holder.ivDeleteJob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id must be stored before deleteSavedJob runs, because
                    // getParamsDeleteSavedJob reads savedJobId rather than taking a parameter.
                    savedJobId = savedJobData.getId();
                    deleteSavedJob();
                }
            });
        }

        @Override
        public int getItemCount() {
            return saveList.size();
        }

        /**
         * Looks up the row's views once per inflated layout, so binding only sets their contents.
         */
        public class Holder extends RecyclerView.ViewHolder {
            ImageView ivCompanyLogo, ivDeleteJob;
            TextView tvJobTitle, tvCompanyName, tvDate, tvAddress;
            CardView llMain;

            public Holder(View v) {
                super(v);
                ivCompanyLogo = v.findViewById(R.id.ivCompanyLogo);
                tvJobTitle = v.findViewById(R.id.tvJobTitle);
                tvCompanyName = v.findViewById(R.id.tvCompanyName);
                tvDate = v.findViewById(R.id.tvDate);
                tvAddress = v.findViewById(R.id.tvAddress);
                llMain = v.findViewById(R.id.llMain);
                ivDeleteJob = v.findViewById(R.id.ivDeleteJob);
            }
        }
    }
}
