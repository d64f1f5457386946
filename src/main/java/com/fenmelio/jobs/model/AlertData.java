/*
 * Read-only job alert record whose fields are never assigned here. It is Serializable and holds
 * only Strings, so it can go whole into an Intent or Bundle.
 */
package com.fenmelio.jobs.model;

import java.io.Serializable;

public class AlertData implements Serializable {

    private String id;
    private String location;
    private String name;
    private String designation;

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }
}
