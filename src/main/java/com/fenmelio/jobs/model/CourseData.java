/*
 * A course and the specializations offered under it, both read-only. Unlike EducationData, it is
 * not Serializable.
 */
package com.fenmelio.jobs.model;

import java.util.ArrayList;

public class CourseData {

    private String id;
    private String name;
    private ArrayList<Specialization> specialization;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Specialization> getSpecialization() {
        return specialization;
    }

    /**
     * Static nested, so an instance holds no reference to a CourseData; its id and name are only
     * read here.
     */
    public static class Specialization {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
