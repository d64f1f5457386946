/*
 * Holds amount, plan_name, transaction_id, start_date, end_date and created as raw Strings, none
 * of them parsed or assigned here. It is Serializable with only String fields, so it fits whole in
 * an Intent or Bundle.
 */
package com.fenmelio.jobs.model;

import java.io.Serializable;

public class PaymentData implements Serializable {

    private String amount;
    private String plan_name;
    private String transaction_id;
    private String start_date;
    private String end_date;
    private String created;

    public String getAmount() {
        return amount;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getCreated() {
        return created;
    }
}
