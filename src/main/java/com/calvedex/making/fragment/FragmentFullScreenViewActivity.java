/*
 * Shows one product's image full screen, chosen by the "position" argument from a list handed over
 * through setMyArrList_product_details. Both must be set before the view is created, because init
 * reads them right away. FragmentFullScreenProduct opens it this way from a page's image tap. The
 * image URL is IMAGE_URL + "products/" + the product path with spaces turned into %20, loaded with
 * Picasso, and the noimage placeholder replaces it on a blank path or a failed load.
 */
package com.calvedex.making.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.calvedex.ClassGlobal;
import com.calvedex.R;
import com.calvedex.making.adapter.AdapterFullScreenImageAdapter;
import com.calvedex.model.ProductDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentFullScreenViewActivity extends Fragment {


    View rootView;
    ArrayList<ProductDetails> MyArrList_product_details;
    private ViewPager viewPager;
    private AdapterFullScreenImageAdapter adapter;
    int position;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.xml_fullscreen_view,container,false);
        Bundle b=getArguments();
        if (b!=null){
            // With no arguments or no "position" key, the first product (index 0) is shown.
            position=b.getInt("position",0);
        }

        init();
        return rootView;
    }

    /**
     * Must be called before the view is created; init indexes this list and throws if it is null
     * or shorter than position + 1.
     */
    public void setMyArrList_product_details(ArrayList<ProductDetails> myArrList_product_details) {
        this.MyArrList_product_details = myArrList_product_details;
    }
    private void init() {

         ImageView imgDisplay = rootView.findViewById(R.id.imgDisplay);
         Button btnClose = rootView.findViewById(R.id.btnClose);



        String strpath=MyArrList_product_details.get(position).getFld_product_path();

        String  photoPath = strpath.replaceAll(" ", "%20");

        // The test uses the trimmed raw path, so a path of only spaces shows the placeholder
        // without a network request.
        if (strpath.trim().length()>0){
            String org_img_url=ClassGlobal.IMAGE_URL+"products"+"/"+photoPath;

            try{


                imgDisplay.setVisibility(View.VISIBLE);
                // Loads asynchronously; onSuccess is empty because Picasso has already set the
                // bitmap, and the catch only covers errors thrown while the request is being
                // built.
                Picasso.get()
                        .load(org_img_url)
                        .into(imgDisplay, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                imgDisplay.setImageResource(R.mipmap.noimage);
                            }
                        });


            }
            catch (Exception e){e.printStackTrace();

            }
        }
        else{
            imgDisplay.setVisibility(View.VISIBLE);
            imgDisplay.setImageResource(R.mipmap.noimage);
        }


        }

    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
