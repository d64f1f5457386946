/*
 * Searches jobs by keyword and lists the matches. onCreate reads the "Keyword" extra, shows it in
 * the search field, and sends the first search. The keyboard's search action takes a new keyword
 * from the field and searches again. Each search rebuilds the callback and posts the homescreen
 * parameters. The reply refills jobList and switches between the list and the no-data text, and
 * JobAdapter draws rows from jobList.
 */
package com.fenmelio.jobs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.model.JobData;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.DateHelper;
import com.fenmelio.jobs.utility.HideKeyboard;
import com.fenmelio.jobs.utility.Preference;
import com.fenmelio.jobs.utility.Utils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the new jobs that match the "Keyword" extra, through the same homescreen request as
 * HomeActivity with every filter left empty. The keyboard's search action searches again.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    ImageView ivBack;
    EditText etSearch;
    RecyclerView rvJobList;
    TextView tvNoData;
    LinearLayoutManager layoutManager;
    private VolleyService mVolleyService;
    private IResult resultCallback = null;
    private Gson gson = new Gson();
    /**
     * Term of the latest search. getParamsSearchJobs reads it, so it must be set before
     * getSearchJobs runs.
     */
    String keyword = "";

    JobAdapter jobAdapter = new JobAdapter();
    ArrayList<JobData> jobList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;
        new HideKeyboard().setupUI(findViewById(R.id.ll), SearchActivity.this);

        ivBack = findViewById(R.id.ivBack);
        etSearch = findViewById(R.id.etSearch);
        rvJobList = findViewById(R.id.rvJobList);
        tvNoData = findViewById(R.id.tvNoData);

        layoutManager = new LinearLayoutManager(context);
        rvJobList.setLayoutManager(layoutManager);
        rvJobList.setAdapter(jobAdapter);

        // getStringExtra gives null when the extra is absent. JSONObject.put with a null value
        // removes the key, so such a search sends no "keyword" field.
        keyword = getIntent().getStringExtra("Keyword");
        etSearch.setText(keyword);

        ivBack.setOnClickListener(this);
        // Only IME_ACTION_SEARCH is consumed. Returning false for other actions leaves them to the
        // default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword is read fresh from the field and trimmed, and the keyboard is
                    // hidden before the request goes out.
                    keyword = etSearch.getText().toString().trim();
                    hidekeyboard(etSearch);
                    getSearchJobs();
                    return true;
                }
                return false;
            }
        });

        // The first search runs at once with the extra's keyword.
        getSearchJobs();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivBack) {
            finish();
        }
    }

    private void hidekeyboard(EditText editText) {
        // hideSoftInputFromWindow needs the field's window token. HIDE_NOT_ALWAYS leaves open a
        // keyboard the user opened explicitly.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void getSearchJobs() {
        // The callback must exist before the service, which takes it in its constructor.
        initCallbackSearchJobs();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.jobboard.example/apps/candidates/homescreen", getParamsSearchJobs(), HomeActivity.TOKEN);
    }

    /**
     * HomeActivity's keys, with only the keyword set.
     */
    private Map<String, String> getParamsSearchJobs() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword", keyword);
            jsonObject.put("category_id", "");
            jsonObject.put("location", "");
            jsonObject.put("exp", "");
            jsonObject.put("salary", "");
            jsonObject.put("skill", "");
            jsonObject.put("designation", "");
            jsonObject.put("work_type", "");
            jsonObject.put("sort", "");
            jsonObject.put("page", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        // The body is one form field, jsonData, holding the JSON string.
        params.put("jsonData", jsonObject.toString());
        return params;
    }

    private void initCallbackSearchJobs() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestTag, String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    String response_status = object.getString("response_status");
                    String response_msg = object.getString("response_msg");

                    if (response_status.equalsIgnoreCase("success")) {
                        // Cleared before reading the array, so an empty result leaves no old rows
                        // behind.
                        jobList.clear();

                        JSONObject data = object.getJSONObject("response_data");
                        // Only the new_jobs array inside response_data is read.
                        JSONArray all_jobs = data.getJSONArray("new_jobs");

                        // No match swaps the list for the no-data text.
                        if (all_jobs.length() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            rvJobList.setVisibility(View.GONE);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                            rvJobList.setVisibility(View.VISIBLE);
                            for (int i = 0; i < all_jobs.length(); i++) {
                                // Each job object is mapped by Gson on its own.
                                JobData MyDataJob = gson.fromJson(all_jobs.getJSONObject(i).toString(), JobData.class);
                                jobList.add(MyDataJob);
                            }
                        }
                        // Runs in both branches, so the adapter drops old rows even when the
                        // no-data text is shown.
                        jobAdapter.notifyDataSetChanged();

                    } else if (response_msg.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
                        Utils.dialog(context, response_msg);
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks an expected key, is only logged, and
                    // the list keeps its previous rows.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestTag, VolleyError error) {
                // Network and server errors are passed to Utils.getErrors as the error's text.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /**
     * Binds a row as HomeActivity's JobAdapter does.
     */
    private class JobAdapter extends RecyclerView.Adapter<JobAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_job_new, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {

            final JobData MyData = jobList.get(position);

            // Uses the job's logo file when its name is non-empty, and the poster's profile image
            // otherwise. ic_company shows if either load fails.
            if (!MyData.getLogo().equals("")) {
                Picasso.with(context).load("https://www.jobboard.example/app/webroot/files/joblogo/" + MyData.getLogo()).error(R.drawable.ic_company).into(holder.ivCompanyLogo);
            } else {
                Picasso.with(context).load("https://www.jobboard.example/app/webroot/files/user/full/" + MyData.getProfile_image()).error(R.drawable.ic_company).into(holder.ivCompanyLogo);
            }
            holder.tvJobTitle.setText(MyData.getTitle());
            holder.tvCompanyName.setText(MyData.getCompany_name());

            // Dates arrive as a full month name, a two-digit day and a four-digit year. Parsing
            // with Locale.US reads English month names on any device locale. A string that fails
            // to parse leaves date null, and null is still passed to DateHelper.
            Date date = null;
            try {
                String inputPattern = "MMMM dd, yyyy";
                date = new SimpleDateFormat(inputPattern, Locale.US).parse(MyData.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DateHelper dateHelper = new DateHelper(date, context);
            holder.tvDate.setText(dateHelper.getFormatteddate());

            // An empty location shows the location_not_found string instead.
            if (MyData.getLocation().equals("")) {
                holder.tvAddress.setText(getResources().getString(R.string.location_not_found));
            } else {
                holder.tvAddress.setText(MyData.getLocation());
            }

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the job detail screen with the job id under "JOBID".
                    startActivity(new Intent(context, JobDetailActivity.class)
                            .putExtra("JOBID", MyData.getId()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return jobList.size();
        }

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
