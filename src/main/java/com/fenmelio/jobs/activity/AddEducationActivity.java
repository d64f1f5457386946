/*
 * Screen for adding, editing or deleting one education entry of the signed-in candidate. onCreate
 * fills the form from a serialized EducationData in the intent extras, and a "Type" extra of
 * "edit" changes the title, reveals Delete and sends Save to the edit request. Course and
 * specialization are chosen from a catalogue fetched from the server each time the course field is
 * tapped. The selection dialogs report back through onFinishEditDialog, which reads the shared
 * static positions to copy the chosen name and id into the form. Each server call rebuilds
 * resultCallback and a new VolleyService and posts with the stored token. On success the server
 * message is shown and the screen closes; an invalid-token reply clears the stored login and
 * returns to the login screen.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.dialog.DialogSelectCourse;
import com.fenmelio.jobs.dialog.DialogSelectSpecial;
import com.fenmelio.jobs.model.CourseData;
import com.fenmelio.jobs.model.EducationData;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.HideKeyboard;
import com.fenmelio.jobs.utility.Preference;
import com.fenmelio.jobs.utility.ReloadFragmentInterface;
import com.fenmelio.jobs.utility.UtilCalender;
import com.fenmelio.jobs.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEducationActivity extends Activity implements View.OnClickListener, ReloadFragmentInterface {
    Context context;
    ImageView ivBack;
    TextView tvTitle, tvSave;
    EditText etCourseName, etSpecialization, etUniversity, etPassingYear;
    /**
     * Values read from the form at save time. request stays "normal" unless the intent's Type
     * extra replaces it, and only the value "edit" changes behaviour.
     */
    String courseName = "", specialization = "", university = "", year = "", courseId = "", specialId = "",
            educationId = "", request = "normal";
    /**
     * Labels for whichever picker was opened last; showCourse and showSpecial both overwrite it.
     */
    private String[] options;
    /**
     * Static, so these outlive this instance and can be reached from outside it.
     * onFinishEditDialog reads them as the picked indexes, and -1 means nothing is picked.
     */
    public static int coursePosition = -1, specialPosition = -1;
    private DatePickerDialog picker_date;
    Calendar myCalendar;
    Button btnDelete;
    private VolleyService mVolleyService;
    private IResult resultCallback;
    private Gson gson = new Gson();
    /**
     * Filled only by a successful course-list reply. The picked positions index into it, so its
     * order must match the labels the dialogs showed.
     */
    ArrayList<CourseData> courseList = new ArrayList<>();
    EducationData educationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_education);
        new HideKeyboard().setupUI(findViewById(R.id.ll), this);
        context = this;
        ivBack = findViewById(R.id.ivBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvSave = findViewById(R.id.tvSave);
        etCourseName = findViewById(R.id.etCourseName);
        etSpecialization = findViewById(R.id.etSpecialization);
        etUniversity = findViewById(R.id.etUniversity);
        etPassingYear = findViewById(R.id.etPassingYear);
        btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        etCourseName.setOnClickListener(this);
        etPassingYear.setOnClickListener(this);
        etSpecialization.setOnClickListener(this);
        // With no extras the form starts blank in add mode. With extras, "Detail" must be present,
        // because its getters run unconditionally.
        if (getIntent().getExtras() != null) {
            educationData = (EducationData) getIntent().getExtras().getSerializable("Detail");
            request = getIntent().getStringExtra("Type");
            etCourseName.setText(educationData.getCourse_name());
            etSpecialization.setText(educationData.getSpecialization());
            etUniversity.setText(educationData.getUniversity());
            etPassingYear.setText(educationData.getPassed_in());
            // courseId and specialId are catalogue ids that are only replaced when the user picks
            // again. educationId is this education record's own id and is sent as "id" by edit and
            // delete.
            courseId = educationData.getCourse_id();
            specialId = educationData.getSpecialization_id();
            educationId = educationData.getId();
            // Any other Type value keeps the add title and does not reveal Delete, and Save goes
            // through addEducation, though the prefilled ids are still used.
            if (request.equals("edit")) {
                tvTitle.setText(getResources().getString(R.string.edit_education));
                btnDelete.setVisibility(View.VISIBLE);
            }
        } else {
            etCourseName.setText("");
            etSpecialization.setText("");
            etUniversity.setText("");
            etPassingYear.setText("");
            courseId = "";
            specialId = "";
            educationId = "";
        }
        // Reset here because static values left from an earlier visit would otherwise point into a
        // course list this instance has not fetched yet.
        specialPosition = -1;
        coursePosition = -1;
    }

    @Override
    public void onClick(View view) {
        // One listener serves every tappable view. Tapping the course, specialization and year
        // fields opens pickers instead of relying on typing.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.etCourseName:
                getCourseList();
                break;
            case R.id.etSpecialization:
                showSpecial();
                break;
            case R.id.etPassingYear:
                getDatePicker();
                break;
            case R.id.tvSave:
                validate();
                break;
            case R.id.btnDelete:
                // Delete runs only after the user confirms; No just dismisses the dialog.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddEducationActivity.this);
                alertDialog.setTitle(getResources().getString(R.string.app_name));
                alertDialog.setMessage(getResources().getString(R.string.delete_edu_msg));
                alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEdu();
                    }
                });
                alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                break;
        }
    }

    /**
     * Fetches the catalogue on every tap, so the course dialog opens only after a successful
     * reply. An error reply opens nothing.
     */
    private void getCourseList() {
        // The callback must be built first, because the VolleyService constructor receives the
        // current resultCallback.
        initCallbackCourseList();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.careerboard.example/apps/candidates/getcourselist", getParamsCourseList(), HomeActivity.TOKEN);
    }

    /**
     * The course list needs no parameters, so the map is sent empty.
     */
    private Map<String, String> getParamsCourseList() {
        Map<String, String> params = new HashMap<String, String>();
        return params;
    }

    private void initCallbackCourseList() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Both keys are read with getString, which throws when either is missing, so
                    // such a reply lands in the catch and is only logged.
                    String res_status = jsonObj.getString("response_status");
                    String res_msg = jsonObj.getString("response_msg");
                    if (res_status.equalsIgnoreCase("success")) {
                        // Cleared before refilling so repeated taps don't append the same courses
                        // twice.
                        courseList.clear();
                        JSONArray mainArray = jsonObj.getJSONArray("response_data");
                        for (int a = 0; a < mainArray.length(); a++) {
                            CourseData data = gson.fromJson(mainArray.getJSONObject(a).toString(), CourseData.class);

                            courseList.add(data);
                        }
                        showCourse();
                    } else if (res_msg.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears the in-memory token and the stored login, then starts
                                // LoginActivity with NEW_TASK and CLEAR_TASK so the old back stack
                                // is dropped and Back cannot return here.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        Utils.dialog(context, res_msg);
                    }
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network and HTTP failures are passed to Utils.getErrors as the error's text.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /**
     * Builds the labels in courseList order, so the dialog's chosen index maps straight back into
     * courseList. The current coursePosition is passed along with them.
     */
    private void showCourse() {
        options = new String[courseList.size()];
        for (int a = 0; a < courseList.size(); a++) {
            options[a] = courseList.get(a).getName();
        }
        DialogSelectCourse dialogFragment = new DialogSelectCourse(options, coursePosition, this);
        dialogFragment.show(getFragmentManager(), "Data");
    }

    private void showSpecial() {
        try {
            try {

                // With no course picked (coursePosition -1) or the list not yet fetched, get()
                // throws an IndexOutOfBoundsException. The catches below swallow it, so tapping
                // specialization first does nothing.
                options = new String[courseList.get(coursePosition).getSpecialization().size()];
                for (int a = 0; a < courseList.get(coursePosition).getSpecialization().size(); a++) {
                    options[a] = courseList.get(coursePosition).getSpecialization().get(a).getName();
                }
                // A course with an empty specialization list skips the dialog. The field shows the
                // not-available text and specialId becomes empty, and that text still passes the
                // non-empty check in validate.
                if (options.length == 0) {
                    etSpecialization.setText(getResources().getString(R.string.not_available));
                    specialId = "";
                } else {
                    DialogSelectSpecial dialogFragment = new DialogSelectSpecial(options, specialPosition, AddEducationActivity.this);
                    dialogFragment.show(getFragmentManager(), "Data");
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        } catch (IndexOutOfBoundsException ex) {
        }
    }

    /**
     * Snapshots the four fields before choosing the request, because the parameter builders read
     * these fields rather than the views.
     */
    private void validate() {
        courseName = etCourseName.getText().toString();
        specialization = etSpecialization.getText().toString();
        university = etUniversity.getText().toString();
        year = etPassingYear.getText().toString();

        // Edit mode sends the request without the empty-field checks. Add mode checks the fields
        // in form order and reports only the first empty one.
        if (request.equals("edit")) {
            editCourse();
        } else {
            if (courseName.isEmpty()) {
                Utils.showDialog(context, getResources().getString(R.string.course_name_error));
            } else if (specialization.isEmpty()) {
                Utils.showDialog(context, getResources().getString(R.string.specialization_error));
            } else if (university.isEmpty()) {
                Utils.showDialog(context, getResources().getString(R.string.university_error));
            } else if (year.isEmpty()) {
                Utils.showDialog(context, getResources().getString(R.string.passing_year_error));
            } else {
                saveCourse();
            }
        }
    }

    private void saveCourse() {
        initCallbackSaveCourse();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.careerboard.example/apps/candidates/addEducation", getParamsSaveCourse(), HomeActivity.TOKEN);
    }

    /**
     * Course and specialization are sent only as their ids, never as the typed or shown names;
     * university and year go as typed.
     */
    private Map<String, String> getParamsSaveCourse() {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("course_id", courseId);
            mainObj.put("specialization_id", specialId);
            mainObj.put("university", university);
            mainObj.put("year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole record travels as one JSON string under the jsonData key.
        params.put("jsonData", mainObj.toString());
        return params;
    }

    private void initCallbackSaveCourse() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String res_status = jsonObj.getString("response_status");
                    String res_msg = jsonObj.getString("response_msg");
                    if (res_status.equalsIgnoreCase("success")) {
                        // On success the screen waits for the user to dismiss the message before
                        // finishing.
                        Utils.showDialogAction(context, res_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else if (res_msg.equals("Token is invalid.")) {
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
                        Utils.dialog(context, res_msg);
                    }
                } catch (JSONException jsonEx) {
                    // Unlike the other callbacks here, an unparsable save reply also tells the
                    // user, using the server-error message.
                    jsonEx.printStackTrace();
                    Utils.dialog(context, getResources().getString(R.string.serverError));
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }

    private void editCourse() {
        initCallbackEditCourse();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.careerboard.example/apps/candidates/editEducation", getParamsEditCourse(), HomeActivity.TOKEN);
    }

    /**
     * Carries the same fields as add plus id, so the server knows which record to change. Pickers
     * left untouched keep the ids loaded in onCreate.
     */
    private Map<String, String> getParamsEditCourse() {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("id", educationId);
            mainObj.put("course_id", courseId);
            mainObj.put("specialization_id", specialId);
            mainObj.put("university", university);
            mainObj.put("year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("jsonData", mainObj.toString());
        return params;
    }

    private void initCallbackEditCourse() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String res_status = jsonObj.getString("response_status");
                    String res_msg = jsonObj.getString("response_msg");
                    if (res_status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, res_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else if (res_msg.equals("Token is invalid.")) {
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
                        Utils.dialog(context, res_msg);
                    }
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /**
     * Called only from the Yes button of the delete confirmation.
     */
    private void deleteEdu() {
        initCallbackDeleteEdu();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.careerboard.example/apps/candidates/deleteEducation", getParamsDeleteEdu(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsDeleteEdu() {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject mainObj = new JSONObject();
        try {
            // Only the record id is sent. The Delete button is shown only in edit mode, where
            // educationId came from the extras.
            mainObj.put("id", educationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("jsonData", mainObj.toString());
        return params;
    }

    private void initCallbackDeleteEdu() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String res_status = jsonObj.getString("response_status");
                    String res_msg = jsonObj.getString("response_msg");
                    if (res_status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, res_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else if (res_msg.equals("Token is invalid.")) {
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
                        Utils.dialog(context, res_msg);
                    }
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }

    private void getDatePicker() {
        // A fresh Calendar each time, so the picker always opens on today rather than on an
        // earlier pick.
        myCalendar = Calendar.getInstance();
        picker_date = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        try {

                            picker_date.getDatePicker().setCalendarViewShown(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Calendar.getInstance keeps the current time of day; only the date part
                        // is replaced before formatting with UtilCalender.sdf1, whose pattern
                        // decides what the field shows.
                        Calendar passingDate = Calendar.getInstance();
                        passingDate.set(year, monthOfYear, dayOfMonth);
                        etPassingYear.setText(UtilCalender.sdf1.format(passingDate.getTime()));

                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        try {
            // Caps the picker at the current moment, so a future passing date cannot be chosen.
            picker_date.getDatePicker().setMaxDate(System.currentTimeMillis());
            picker_date.getDatePicker().setCalendarViewShown(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        picker_date.show();
    }

    // -1: a course was picked, -2: a specialization was picked
    @Override
    public void onFinishEditDialog(int inputText) {
        // Both branches read the static positions, so they must be set before this call. If
        // specialPosition is still -1, get throws, and the catch only logs it.
        try {
            if (inputText == -1) {
                // Another course drops the specialization, which belongs to the earlier course.
                if (!courseList.get(coursePosition).getId().equals(courseId)) {
                    etSpecialization.setText("");
                    specialId = "";
                    specialPosition = -1;
                }
                etCourseName.setText(courseList.get(coursePosition).getName());
                courseId = courseList.get(coursePosition).getId();
            } else if (inputText == -2) {
                // Also indexes by coursePosition, so the specialization is looked up under the
                // course most recently picked in this session.
                etSpecialization.setText(courseList.get(coursePosition).getSpecialization().get(specialPosition).getName());
                specialId = courseList.get(coursePosition).getSpecialization().get(specialPosition).getId();
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }
}
