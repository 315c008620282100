/*
 * Pages a list of product images in a ViewPager, one full-screen page per product entry. Each page
 * is inflated when the pager asks for it. Picasso fetches its image from the product path under
 * the global image URL, and its close button finishes the hosting activity. Pages are added to and
 * removed from the pager directly, and the inflated root serves as the page key.
 */
package com.calvedex.making.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvedex.ClassGlobal;
import com.calvedex.R;
import com.calvedex.model.ProductDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterFullScreenImageAdapter extends PagerAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    ArrayList<ProductDetails> MyArrList_product_details;
    int position;

    // constructor
    public AdapterFullScreenImageAdapter(Activity activity,
                                         ArrayList<ProductDetails> MyArrList_product_details,int position) {
        this.activity = activity;
        this.MyArrList_product_details = MyArrList_product_details;
        this.position=position;
    }

    @Override
    public int getCount() {
        // There is one page per product entry, so an empty list gives a pager with no pages.
        return this.MyArrList_product_details.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated root itself, so the layout root must be a RelativeLayout or
        // this cast and the one in destroyItem fail.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imgDisplay;
        Button btnClose;

        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.xml_fullscreen_image, container,
                false);

        imgDisplay = viewLayout.findViewById(R.id.imgDisplay);
        btnClose = viewLayout.findViewById(R.id.btnClose);

        final String fld_product_path=MyArrList_product_details.get(position).getFld_product_path();
        // Spaces are encoded as %20 so the path can be used in a URL. The emptiness check below
        // still uses the raw path, and a blank path loads no image.
        String str_product_path=fld_product_path.replaceAll(" ","%20");

        if (fld_product_path.trim().length()>0) {
            final String product_path = ClassGlobal.IMAGE_URL+"products/"+str_product_path;

            try {
                imgDisplay.setVisibility(View.VISIBLE);

                Picasso.get().load(product_path).into(imgDisplay, new Callback() {
                    @Override
                    public void onSuccess() {


                    }

                    @Override
                    public void onError(Exception e) {
                        // When the load fails, the page shows the bundled no-image placeholder
                        // instead of staying blank.
                        imgDisplay.setImageResource(R.mipmap.noimage);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close activity
                activity.finish();
            }
        });

        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
