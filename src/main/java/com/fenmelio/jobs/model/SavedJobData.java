/*
 * Saved job: the fields of JobData plus job_id, which is kept apart from the inherited id.
 */
package com.fenmelio.jobs.model;

public class SavedJobData extends JobData {

    private String job_id;

    public String getJob_id() {
        return job_id;
    }
}
