/*
 * An AutoCompleteTextView subclass that adds no behaviour; its one constructor passes the context
 * and XML attributes straight to the parent.
 */
package com.calvedex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The dealer search box of xml_pin_location.
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
