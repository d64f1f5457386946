/*
 * One cover letter; DialogSelectCover shows its title and sends its id. It is Serializable with
 * only String fields, so it can go whole into a Bundle.
 */
package com.fenmelio.jobs.model;

import java.io.Serializable;

public class CoverLetterData implements Serializable {

    private String id;
    private String title;
    private String description;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
