/*
 * Holds a token along with first and last name, email address and profile image text, all
 * read-only. It is not Serializable, so it can't be put whole into a Bundle.
 */
package com.fenmelio.jobs.model;

public class UserData {

    private String token;
    private String first_name;
    private String last_name;
    private String email_address;
    private String profile_image;

    public String getToken() {
        return token;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail_address() {
        return email_address;
    }

    public String getProfile_image() {
        return profile_image;
    }
}
