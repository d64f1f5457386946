/*
 * An id and name pair; the fields are only read here.
 */
package com.fenmelio.jobs.model;

public class DesignationData {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
