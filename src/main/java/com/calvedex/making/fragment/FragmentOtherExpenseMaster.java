/*
 * Reuses FragmentExpenseMaster's screen and changes only the host activity's title text.
 */
package com.calvedex.making.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvedex.R;

/**
 * The expense form of FragmentExpenseMaster under the title "Other Expenses".
 */
public class FragmentOtherExpenseMaster extends FragmentExpenseMaster {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass builds the view first, so the title set below replaces any title it set.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setText("Other Expenses");
        return view;
    }
}
