/*
 * Shows the static analytical lab layout, sets the host activity's title text and calls the
 * ClassGlobal hooks on resume and pause.
 */
package com.calvedex.making.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvedex.ClassGlobal;
import com.calvedex.R;

public class FragmentAnalyticalLab extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.xml_analytical_lab,container,false);

        TextView tv_logo=getActivity().findViewById(R.id.tv_logo);
        tv_logo.setText("Analytical Lab Details");

        return rootView;
    }

    @Override
    public void onResume(){
        // The ClassGlobal hook runs before super.onResume here and before super.onPause below, in
        // the same order as the other fragments.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause(){
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

}
