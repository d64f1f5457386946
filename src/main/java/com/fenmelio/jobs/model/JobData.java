/*
 * Fields shared by job listings, read-only; SavedJobData and ApplyJobData extend it, each with its
 * own job_id. date, logo and profile_image are kept as raw Strings, with no parsing or loading
 * here.
 */
package com.fenmelio.jobs.model;

public class JobData {

    private String id;
    private String title;
    private String company_name;
    private String date;
    private String location;
    private String logo;
    private String profile_image;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getLogo() {
        return logo;
    }

    public String getProfile_image() {
        return profile_image;
    }
}
