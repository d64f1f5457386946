/*
 * One education entry, read-only. The course and the specialization each come as an id plus a
 * display name, and university and passed_in are plain text. It is Serializable with only String
 * fields, so it can be passed whole in an Intent or Bundle.
 */
package com.fenmelio.jobs.model;

import java.io.Serializable;

public class EducationData implements Serializable {

    private String id;
    private String course_id;
    private String course_name;
    private String specialization_id;
    private String specialization;
    private String university;
    private String passed_in;

    public String getId() {
        return id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getSpecialization_id() {
        return specialization_id;
    }

    public String getSpecialization() {
        return specialization;
    }

    public String getUniversity() {
        return university;
    }

    public String getPassed_in() {
        return passed_in;
    }
}
