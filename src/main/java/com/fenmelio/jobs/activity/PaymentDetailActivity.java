/*
 * Shows the details of one payment, read as a PaymentData from the launching intent's extras under
 * "DATA", with the amount given a dollar prefix and the dates reformatted through
 * ChangeDateFormat.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmelio.jobs.R;
import com.fenmelio.jobs.model.PaymentData;
import com.fenmelio.jobs.utility.ChangeDateFormat;

public class PaymentDetailActivity extends Activity implements View.OnClickListener {
    ImageView ivBack;
    TextView tvAmount, tvPlanName, tvTransId, tvStartDate, tvEndDate, tvPaidDate;
    PaymentData paymentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_detail);

        ivBack = findViewById(R.id.ivBack);
        tvAmount = findViewById(R.id.tvAmount);
        tvPlanName = findViewById(R.id.tvPlanName);
        tvTransId = findViewById(R.id.tvTransId);
        tvStartDate = findViewById(R.id.tvStartDate);
        tvEndDate = findViewById(R.id.tvEndDate);
        tvPaidDate = findViewById(R.id.tvPaidDate);

        // Without extras, every field keeps its layout default.
        if (getIntent().getExtras() != null) {
            paymentData = (PaymentData) getIntent().getExtras().getSerializable("DATA");

            // The currency sign is fixed in code: an amount of "9.99" shows as "$9.99".
            tvAmount.setText("$" + paymentData.getAmount());
            tvPlanName.setText(paymentData.getPlan_name());
            tvTransId.setText(paymentData.getTransaction_id());
            tvStartDate.setText(ChangeDateFormat.getNewDateTimeFromDate(paymentData.getStart_date()));
            tvEndDate.setText(ChangeDateFormat.getNewDateTimeFromDate(paymentData.getEnd_date()));
            // The paid date is prefixed with the localized "paid on" text and a space.
            tvPaidDate.setText(getResources().getString(R.string.paid_on) + " " + ChangeDateFormat.getNewDateTimeFromDate(paymentData.getCreated()));

        }

        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
