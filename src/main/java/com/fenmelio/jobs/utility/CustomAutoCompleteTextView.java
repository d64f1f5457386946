package com.fenmelio.jobs.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

/**
 * Its suggestion rows are HashMaps; picking one puts the row's description in the field.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        HashMap<?, ?> row = (HashMap<?, ?>) selectedItem;
        return (String) row.get("description");
    }
}
