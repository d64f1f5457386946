/*
 * Holds one name String, which the class itself never assigns.
 */
package com.fenmelio.jobs.model;

public class SkillData {

    private String name;

    public String getName() {
        return name;
    }
}
