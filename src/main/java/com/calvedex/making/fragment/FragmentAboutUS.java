/*
 * Shows the static About Us layout and sets the host activity's title text. It calls the shared
 * ClassGlobal hooks when the fragment resumes and pauses.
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
import com.calvedex.utils.ClassConnectionDetector;

public class FragmentAboutUS extends Fragment{

    View myview;

    ClassConnectionDetector cd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myview = inflater.inflate(R.layout.xml_about_us,container,false);

        cd = new ClassConnectionDetector(getActivity());

        // The title view lives in the activity layout, not in this fragment's view, so it must
        // already exist when this fragment view is created.
        TextView tv_logo=getActivity().findViewById(R.id.tv_logo);
        tv_logo.setText("About Us");

        TextView tv_about_us=myview.findViewById(R.id.activity_main_jtv_text);

        return myview;
    }

    @Override
    public void onResume(){
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause(){
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
