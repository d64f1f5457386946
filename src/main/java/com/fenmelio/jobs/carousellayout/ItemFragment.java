/*
 * Shows one plan as a pager page. newInstance copies the plan's name, amount and description into
 * the arguments Bundle, and onCreateView reads them back into the three TextViews of item_plan, so
 * the page can be rebuilt from its arguments alone.
 */
package com.fenmelio.jobs.carousellayout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenmelio.jobs.R;
import com.fenmelio.jobs.model.MembershipPlanData;

/**
 * One plan's page: its name, price and description.
 */
public class ItemFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreateView; both must use the same key for a value
     * to make the round trip.
     */
    private static final String NAME = "name", AMOUNT = "amount", DESCRIPTION = "description";

    // MembershipPlanData is not Serializable, so the page keeps only the texts it shows.
    public static ItemFragment newInstance(MembershipPlanData data) {
        Bundle bundle = new Bundle();
        bundle.putString(NAME, data.getName());
        bundle.putString(AMOUNT, data.getAmount());
        bundle.putString(DESCRIPTION, data.getDescription());
        ItemFragment fragment = new ItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_plan, container, false);
        TextView tvPlanName = view.findViewById(R.id.tvPlanName);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        TextView tvDescription = view.findViewById(R.id.tvDescription);

        tvPlanName.setText(getArguments().getString(NAME));
        // The amount is shown as received after a dollar sign, e.g. "9.99" becomes "$9.99"; a null
        // amount would read "$null".
        tvAmount.setText("$" + getArguments().getString(AMOUNT));
        tvDescription.setText(getArguments().getString(DESCRIPTION));
        return view;
    }
}
