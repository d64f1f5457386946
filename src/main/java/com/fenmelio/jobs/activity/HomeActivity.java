/*
 * Home screen of a job board that lists new and recommended jobs. onCreate copies any filter
 * values from the launching intent into fields, then posts them as one JSON-encoded "jsonData"
 * form parameter through VolleyService. The result callback parses "new_jobs" and
 * "recommended_jobs" into two lists backing a vertical and a horizontal RecyclerView, and each row
 * opens JobDetailActivity. The filter fields are shared state: getFilterData fills them,
 * getParamsHomeJobs serialises them, and the filter icon hands them back to FilterActivity. A
 * pull-to-refresh repeats the same request, and an invalid-token reply offers a re-login that
 * wipes stored credentials.
 */
package com.fenmelio.jobs.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.model.JobData;
import com.fenmelio.jobs.model.UserData;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    Context context;
    ImageView ivUserImg, ivSetting, ivFilter;
    /**
     * Static, so every instance sends the same value as the last argument of the home request; the
     * re-login action resets it to an empty string.
     */
    public static String TOKEN = "";
    TextView tvUserName, tvNoData;

    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView rvJobList;
    LinearLayoutManager layoutManager;
    private VolleyService mVolleyService;
    private IResult resultCallback = null;
    private Gson gson = new Gson();
    EditText etSearch;

    int currentHour;

    RecyclerView rvRecommend;
    LinearLayout llRecommend;
    /**
     * Filters start as empty strings so the request body carries every key. getFilterData may
     * replace them with null for absent extras, and org.json's put with a null value removes the
     * key, so that filter is then left out of the body.
     */
    String keyword = "", category_id = "", location = "", exp = "", salary = "", skill = "", designation = "", work_type = "", img;
    /**
     * Of these, only sort and page go into the request; cat, sal, experience and work are only
     * carried through to FilterActivity. page is never assigned a value other than empty in this
     * class.
     */
    String sort = "", page = "", cat = "", sal = "", experience = "", work = "";
    /**
     * Read once in onCreate; an empty value suppresses the greeting in setUserName and makes the
     * profile icon do nothing in onClick.
     */
    String userID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;

        new HideKeyboard().setupUI(findViewById(R.id.ll), HomeActivity.this);

        userID = Preference.getInstance(context).getString("user_id");
        ivUserImg = findViewById(R.id.ivUserImg);
        ivSetting = findViewById(R.id.ivSetting);
        ivFilter = findViewById(R.id.ivFilter);
        tvUserName = findViewById(R.id.tvUserName);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        rvJobList = findViewById(R.id.rvJobList);

        layoutManager = new LinearLayoutManager(context);
        rvJobList.setLayoutManager(layoutManager);
        // The adapters are field initialisers, so they already exist here, but jobList is still
        // empty; rows appear only after the home response refills the list and notifies again.
        rvJobList.setAdapter(jobAdapter);
        jobAdapter.notifyDataSetChanged();

        rvRecommend = findViewById(R.id.rvRecommend);
        // Recommended jobs scroll sideways, unlike the vertical main list.
        LinearLayoutManager recommendManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvRecommend.setLayoutManager(recommendManager);
        rvRecommend.setAdapter(recommendAdapter);

        etSearch = findViewById(R.id.etSearch);

        tvNoData = findViewById(R.id.tvNoData);

        llRecommend = findViewById(R.id.llRecommend);

        swipeRefreshLayout.setOnRefreshListener(this);

        ivUserImg.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivFilter.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning true consumes it, while
                // false lets any other action fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String str = etSearch.getText().toString().trim();
                    startActivity(new Intent(context, SearchActivity.class)
                            .putExtra("Keyword", str));
                    hidekeyboard(etSearch);
                    return true;
                }
                return false;
            }
        });
        // A plain tap opens SearchActivity with the keyword field, not the typed text, and keyword
        // stays empty throughout this class.
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, SearchActivity.class)
                        .putExtra("Keyword", keyword));
            }
        });

        // Order matters: the filter fields must be filled before getHomeJobs serialises them,
        // otherwise the first request would go out without the launch filters.
        getFilterData();
        getHomeJobs();

        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY gives the 24-hour value, 0 to 23, at the moment the screen is created.
        currentHour = c.get(Calendar.HOUR_OF_DAY);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the greeting and picture pick up whatever user_detail holds
        // after returning from another screen.
        setUserName();
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // When the activity was started with a data URI, a dialog shows the intent action, a
        // newline, then the still-encoded path of that URI.
        if (data != null) {
            String text = data.getEncodedPath();

            Utils.showDialog(context, action + "\n" + text);
        }

    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once rather than when the reply arrives; the refresh re-sends
        // the request with the current filter fields.
        swipeRefreshLayout.setRefreshing(false);
        getHomeJobs();
    }

    private void getFilterData() {
        // Any extras at all count as a filtered launch: every field is overwritten, with null for
        // keys not supplied, and the filter icon switches to its "on" image even if all values are
        // empty.
        if (getIntent().getExtras() != null) {
            sort = getIntent().getStringExtra("sort");
            category_id = getIntent().getStringExtra("category_id");
            location = getIntent().getStringExtra("location");
            exp = getIntent().getStringExtra("exp");
            salary = getIntent().getStringExtra("salary");
            skill = getIntent().getStringExtra("skill");
            designation = getIntent().getStringExtra("designation");
            work_type = getIntent().getStringExtra("work_type");
            ivFilter.setImageResource(R.drawable.ic_filteron);

            cat = getIntent().getStringExtra("cat");
            // Experience travels under the key "exe", the same key onClick writes it to, so the
            // two must stay matched.
            experience = getIntent().getStringExtra("exe");
            sal = getIntent().getStringExtra("sal");
            work = getIntent().getStringExtra("work");

        }
    }

    private void setUserName() {

        try {
            String userData = Preference.getInstance(this).getString("user_detail");
            // Parsing through JSONObject first means an empty or malformed user_detail, such as
            // the empty string the re-login stores, throws and is caught below, leaving greeting
            // and picture unchanged.
            JSONObject obj = new JSONObject(userData);
            UserData userData1 = gson.fromJson(obj.toString(), UserData.class);

            // With a stored user id, the label reads "Hello " followed by the stored first name;
            // otherwise the layout's own text stays.
            if (!userID.equals("")) {
                tvUserName.setText("Hello " + userData1.getFirst_name());
            }
            img = userData1.getProfile_image();
            if (!img.equals("")) {
                // The profile picture is fetched by file name from the server's user folder; if
                // loading fails Picasso shows ic_user instead.
                Picasso.with(context).load("https://www.jobboard.example/app/webroot/files/user/full/" + img).error(R.drawable.ic_user).into(ivUserImg);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void hidekeyboard(EditText etSearch) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void getHomeJobs() {
        // The callback is rebuilt and a new VolleyService created on every call, so each request
        // reports through a fresh IResult to notifySuccess or notifyError.
        initCallbackHomeJobs();

        mVolleyService = new VolleyService(resultCallback, context);

        mVolleyService.getStringRequest(context, "POST", "https://www.jobboard.example/apps/candidates/homescreen", getParamsHomeJobs(), TOKEN);
    }

    /**
     * The server receives a single form field "jsonData" whose value is the JSON text of all
     * filters, for example keyword, category_id and the rest as string members, with sort and page
     * last.
     */
    private Map<String, String> getParamsHomeJobs() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword", keyword);
            jsonObject.put("category_id", category_id);
            jsonObject.put("location", location);
            jsonObject.put("exp", exp);
            jsonObject.put("salary", salary);
            jsonObject.put("skill", skill);
            jsonObject.put("designation", designation);
            jsonObject.put("work_type", work_type);
            jsonObject.put("sort", sort);
            jsonObject.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonObject.toString());

        return params;
    }

    private void initCallbackHomeJobs() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestTag, String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    // getString throws JSONException when either key is missing; that lands in the
                    // catch at the end and the screen is left as it was.
                    String response_status = object.getString("response_status");
                    String response_msg = object.getString("response_msg");

                    if (response_status.equalsIgnoreCase("success")) {
                        // Both lists are emptied before refilling, so a refresh replaces the rows
                        // rather than appending duplicates.
                        jobList.clear();
                        recommendList.clear();

                        JSONObject data = object.getJSONObject("response_data");
                        JSONArray all_jobs = data.getJSONArray("new_jobs");
                        JSONArray recommendedJobs = data.getJSONArray("recommended_jobs");

                        // An empty new_jobs array swaps the list for the "no data" text; the
                        // recommended section is shown or hidden independently below.
                        if (all_jobs.length() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            rvJobList.setVisibility(View.GONE);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                            rvJobList.setVisibility(View.VISIBLE);
                            for (int i = 0; i < all_jobs.length(); i++) {
                                // Each array element is turned back into JSON text and mapped by
                                // Gson onto JobData.
                                JobData MyDataJob = gson.fromJson(all_jobs.getJSONObject(i).toString(), JobData.class);
                                jobList.add(MyDataJob);
                            }

                        }

                        if (recommendedJobs.length() == 0) {
                            llRecommend.setVisibility(View.GONE);

                        } else {
                            llRecommend.setVisibility(View.VISIBLE);

                            for (int i = 0; i < recommendedJobs.length(); i++) {
                                JobData recommendData = gson.fromJson(recommendedJobs.getJSONObject(i).toString(), JobData.class);
                                recommendList.add(recommendData);
                            }

                        }

                        // Adapters are notified only after both lists are rebuilt, so neither
                        // RecyclerView redraws from a half-filled list.
                        jobAdapter.notifyDataSetChanged();
                        recommendAdapter.notifyDataSetChanged();

                    } else {

                        // Only the invalid-token message logs out. Any other non-success status
                        // shows response_msg.
                        if (response_msg.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Runs only when the user taps the dialog's action: the
                                    // in-memory token and the three stored login values are
                                    // cleared before LoginActivity starts, and NEW_TASK with
                                    // CLEAR_TASK removes this screen from the back stack so Back
                                    // cannot return to it.
                                    TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("token", "");
                                    Preference.getInstance(context).putString("user_detail", "");
                                    startActivity(new Intent(context, LoginActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            });

                        } else {
                            Utils.dialog(context, response_msg);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestTag, VolleyError error) {
                // Network failures are passed to Utils.getErrors as the error's text form; the
                // lists are not touched.
                Utils.getErrors(context, error.toString());
            }
        };
    }


    /**
     * Adapter and list are created with the activity; the adapter reads jobList by position on
     * each bind, so list changes appear only after a notify call.
     */
    JobAdapter jobAdapter = new JobAdapter();
    ArrayList<JobData> jobList = new ArrayList<>();

    /**
     * Binds jobList into row_job_new rows for the vertical main list.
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

            // When the job has no logo file name, the poster's profile image from the user folder
            // is used instead; either load failing falls back to ic_company.
            if (!MyData.getLogo().equals("")) {
                Picasso.with(context).load("https://www.jobboard.example/app/webroot/files/joblogo/" + MyData.getLogo()).error(R.drawable.ic_company).into(holder.ivCompanyLogo);
            } else {
                Picasso.with(context).load("https://www.jobboard.example/app/webroot/files/user/full/" + MyData.getProfile_image()).error(R.drawable.ic_company).into(holder.ivCompanyLogo);
            }
            holder.tvJobTitle.setText(MyData.getTitle());
            holder.tvCompanyName.setText(MyData.getCompany_name());

            Date date = null;

            try {
                String inputPattern = "MMMM dd, yyyy";
                // The date text must be a full month name, a two-digit day, a comma and a
                // four-digit year; Locale.US lets English month names parse whatever the device
                // language. On ParseException date stays null and is still handed to DateHelper.
                date = new SimpleDateFormat(inputPattern, Locale.US).parse(MyData.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DateHelper dateHelper = new DateHelper(date, context);

            holder.tvDate.setText(dateHelper.getFormatteddate());

            // An empty location shows the location_not_found string instead of a blank line.
            if (MyData.getLocation().equals("")) {
                holder.tvAddress.setText(getResources().getString(R.string.location_not_found));
            } else {
                holder.tvAddress.setText(MyData.getLocation());
            }

            // MyData is final so each row's listener keeps its own job; the id travels under
            // "JOBID".
            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

    RecommendAdapter recommendAdapter = new RecommendAdapter();
    ArrayList<JobData> recommendList = new ArrayList<>();

    /**
     * Same binding as JobAdapter, but inflates row_job_list_home and reads recommendList; a change
     * to the shared row logic has to be made in both adapters.
     */
    private class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_job_list_home, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {

            // The position indexes recommendList, whose size getItemCount reports, so it is always
            // in range.
            final JobData MyData = recommendList.get(position);

            // Same logo fallback as the main list: the job logo, else the poster's profile image,
            // else ic_company.
            if (!MyData.getLogo().equals("")) {
                Picasso.with(context).load("https://www.jobboard.example/app/webroot/files/joblogo/" + MyData.getLogo()).error(R.drawable.ic_company).into(holder.ivCompanyLogo);
            } else {
                Picasso.with(context).load("https://www.jobboard.example/app/webroot/files/user/full/" + MyData.getProfile_image()).error(R.drawable.ic_company).into(holder.ivCompanyLogo);
            }
            holder.tvJobTitle.setText(MyData.getTitle());
            holder.tvCompanyName.setText(MyData.getCompany_name());

            Date date = null;

            try {
                String inputPattern = "MMMM dd, yyyy";
                // Same parsing as the main list: Locale.US, and a null date on failure.
                date = new SimpleDateFormat(inputPattern, Locale.US).parse(MyData.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DateHelper dateHelper = new DateHelper(date, context);

            holder.tvDate.setText(dateHelper.getFormatteddate());

            if (MyData.getLocation().equals("")) {
                holder.tvAddress.setText(getResources().getString(R.string.location_not_found));
            } else {
                holder.tvAddress.setText(MyData.getLocation());
            }

            // Opens the same detail screen with the id under "JOBID", as the main list does.
            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, JobDetailActivity.class)
                            .putExtra("JOBID", MyData.getId()));
                }
            });

        }

        @Override
        public int getItemCount() {
            return recommendList.size();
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

    @Override
    public void onClick(View view) {
        // Dispatches the three icons registered in onCreate; other views reaching this listener
        // fall through with no action.
        switch (view.getId()) {
            case R.id.ivUserImg:
                // Without a stored user id the profile icon does nothing.
                if (!userID.equals("")) {
                    startActivity(new Intent(context, ProfileActivity.class));
                }
                break;
            case R.id.ivSetting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.ivFilter:
                // Passes the current filter state so FilterActivity can show it; the keys match
                // those getFilterData reads, including "exe" for experience.
                Intent intent = new Intent(context, FilterActivity.class);
                intent.putExtra("sort", sort);
                intent.putExtra("category_id", category_id);
                intent.putExtra("location", location);
                intent.putExtra("exp", exp);
                intent.putExtra("salary", salary);
                intent.putExtra("skill", skill);
                intent.putExtra("designation", designation);
                intent.putExtra("work_type", work_type);

                intent.putExtra("cat", cat);
                intent.putExtra("exe", experience);
                intent.putExtra("sal", sal);
                intent.putExtra("work", work);
                startActivity(intent);
                break;
        }
    }

    /**
     * Window in milliseconds within which a second Back press exits.
     */
    private static final int TIME_DELAY = 2000;
    /**
     * Static, so the last press time survives across instances of this activity; it starts at 0.
     */
    private static long back_pressed;

    // Exit only when back is pressed twice within TIME_DELAY
    @Override
    public void onBackPressed() {
        // Example: first press at 10000 ms with back_pressed 0 gives 2000 > 10000, false, so a
        // toast shows and 10000 is stored; a press at 11500 gives 12000 > 11500 and exits; a press
        // at 12500 would toast again and restart the window.
        if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
            super.onBackPressed();
        }
        else {
            Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, exiting or not, so each toast starts a fresh two-second window.
        back_pressed = System.currentTimeMillis();
    }
}
