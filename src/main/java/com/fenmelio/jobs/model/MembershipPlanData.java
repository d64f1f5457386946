/*
 * One membership plan. It is not Serializable, so ItemFragment copies its name, amount and
 * description into a Bundle instead of storing the object.
 */
package com.fenmelio.jobs.model;

public class MembershipPlanData {

    private String id;
    private String name;
    private String amount;
    private String description;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }
}
