/*
 * Shows a swipeable pager of product detail pages, starting at the product the caller picked. The
 * caller must hand over the product list through setMyArrList_product_details and may put a
 * "position" int in the arguments, both before the view is created, because init builds the
 * adapter from them at once. Each page loads the product image from ClassGlobal.IMAGE_URL under
 * "products/" with Picasso, shows the product name and renders the product's HTML contents in a
 * WebView. Tapping a page's image adds a FragmentFullScreenViewActivity on top of content_frame
 * with the same list and that page's index. A nested RecyclerView adapter and holder list strings
 * as underlined links that open on tap.
 */
package com.calvedex.making.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvedex.ClassGlobal;
import com.calvedex.R;
import com.calvedex.model.ProductDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentFullScreenProduct extends Fragment {

    View rootView;
    /**
     * Shared with the pager adapter and passed on to the full-screen image fragment; it is set
     * through the setter, not the arguments bundle, and getCount and instantiateItem dereference
     * it, so it must be non-null before onCreateView runs.
     */
    ArrayList<ProductDetails> MyArrList_products_details;
    private ViewPager viewPager;
    private Adapter_FullScreenProductAdapter adapter;
    /**
     * Index of the page shown first; it stays 0 when there are no arguments or the "position" key
     * is missing.
     */
    int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_full_screen_product_view, container, false);
        Bundle b = getArguments();
        if (b != null) {
            position = b.getInt("position", 0);
        }

        init();
        return rootView;
    }

    private void init() {
        viewPager = rootView.findViewById(R.id.pager);
        // The adapter gets the same list reference, so the page count is the list size at the
        // moment the pager asks for it.
        adapter = new Adapter_FullScreenProductAdapter(getActivity(), MyArrList_products_details, position);
        viewPager.setAdapter(adapter);
        // displaying selected image first
        viewPager.setCurrentItem(position);
    }

    /**
     * Each page is a freshly inflated layout that instantiateItem adds to the pager and returns as
     * its own key object, so destroyItem can remove exactly that view.
     */
    private class Adapter_FullScreenProductAdapter extends PagerAdapter {

        private Context context;
        ArrayList<ProductDetails> myArrList_products_details;
        int position;
        private LayoutInflater inflater;

        public Adapter_FullScreenProductAdapter(Context context, ArrayList<ProductDetails> myArrList_products_details, int position) {
            this.context = context;
            this.myArrList_products_details = myArrList_products_details;
            this.position = position;
        }

        @Override
        public int getCount() {
            return this.myArrList_products_details.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key is the page view itself, so identity comparison matches a page to its key;
            // the cast needs the page layout's root to be a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.xml_fullscreen_product_details, container,
                    false);

            final ImageView imgDisplay = viewLayout.findViewById(R.id.imgDisplay);
            Button btnClose = viewLayout.findViewById(R.id.btnClose);
            TextView tv_product_name= viewLayout.findViewById(R.id.tv_product_name);
            TextView tv_technical_details= viewLayout.findViewById(R.id.tv_technical_details);
            WebView webView= viewLayout.findViewById(R.id.webViewProductDetails);
            TextView tv_dose= viewLayout.findViewById(R.id.tv_dose);
            LinearLayout ll_dosage= viewLayout.findViewById(R.id.ll_dosage);

            // Both branches hide the dose text and the dosage row, so every product, whether or
            // not its name contains "G5 Granules" (a case-sensitive check), ends with both hidden.
            if (myArrList_products_details.get(position).getFld_product_name().contains("G5 Granules")){

                ll_dosage.setVisibility(View.GONE);
                tv_dose.setVisibility(View.GONE);

            }
            else {

                tv_dose.setVisibility(View.GONE);
                ll_dosage.setVisibility(View.GONE);
            }


            // Captures this page's index (the final parameter), not the starting position, so the
            // tapped product's image is opened. add keeps this pager underneath, and
            // addToBackStack(null) lets Back remove the image fragment and return here.
            imgDisplay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    Bundle b = new Bundle();
                    b.putInt("position", position);
                    FragmentFullScreenViewActivity fragment = new FragmentFullScreenViewActivity();
                    fragment.setArguments(b);
                    fragment.setMyArrList_product_details(myArrList_products_details);

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.content_frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                }
            });


            // Only spaces are encoded, e.g. "seed bag.jpg" becomes "seed%20bag.jpg"; the emptiness
            // test uses the raw trimmed path, so a path of only spaces shows the placeholder
            // instead of a request.
            String strpath=myArrList_products_details.get(position).getFld_product_path();

            String  photoPath = strpath.replaceAll(" ", "%20");

            if (strpath.trim().length()>0){
                // Built as IMAGE_URL + "products/" + encoded path, so IMAGE_URL must end with its
                // own separator if one is needed.
                String org_img_url=ClassGlobal.IMAGE_URL+"products"+"/"+photoPath;

                try{


                    imgDisplay.setVisibility(View.VISIBLE);
                    // Picasso loads asynchronously and sets the bitmap itself, so onSuccess has
                    // nothing to do; onError swaps in the noimage placeholder. The try/catch only
                    // covers exceptions thrown while the request is being set up, not load
                    // failures.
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


            tv_product_name.setText(myArrList_products_details.get(position).getFld_product_name());

            String mimeType = "text/html; charset=utf-8";
            String encoding = "UTF-8";

            // The charset in the mime type lets non-ASCII text in the product HTML render
            // correctly. The HTML is passed as it is, so a '%' or '#' in it is shown, not decoded.
            webView.loadDataWithBaseURL(null, myArrList_products_details.get(position).getFld_product_contents(), mimeType, encoding, null);

            ((ViewPager) container).addView(viewLayout);

            // Returned as the page key that isViewFromObject and destroyItem compare against.
            return viewLayout;



        }

        /**
         * Removes the same view that instantiateItem added; the cast matches the one in
         * isViewFromObject.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }

    }

    /**
     * Must be called before the fragment's view is created, since init passes this list to the
     * adapter straight away.
     */
    public void setMyArrList_product_details(ArrayList<ProductDetails> myArrList_products_details) {
        this.MyArrList_products_details = myArrList_products_details;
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

    /**
     * One underlined row per string in the array; a null array gives zero rows rather than an
     * exception.
     */
    public class RecyclerViewAdapterGrid extends RecyclerView.Adapter<RecyclerViewHolder> {
        String[] succesStories;
        private Context context;

        public RecyclerViewAdapterGrid(Context context, String[] succesStories) {
            this.context = context;
            this.succesStories = succesStories;
        }

        @Override
        public int getItemCount() {
            return (null != succesStories ? succesStories.length : 0);
        }

        /**
         * binding data in views
         *
         * @param holder
         * @param position
         */
        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
            String strSuccessStory = succesStories[position];
            SpannableString spanB = new SpannableString(strSuccessStory);
            // The underline covers the whole string, from 0 to its length.
            spanB.setSpan(new UnderlineSpan(), 0, spanB.length(), 0);

            holder.tv_benefites.setText(spanB);

            // First tries an ACTION_VIEW text/plain intent aimed at the package
            // "com.youtube.android" with the string as EXTRA_TEXT. If no activity handles it, the
            // inner catch retries with a plain ACTION_VIEW on the string parsed as a Uri. Any
            // exception from either attempt, including an ActivityNotFoundException thrown by the
            // fallback, reaches the outer catch and shows a toast.
            holder.tv_benefites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{

                        Intent ytintent = new Intent(Intent.ACTION_VIEW);
                        ytintent.setType("text/plain");
                        ytintent.setPackage("com.youtube.android");
                        // Concatenating with "" turns a null entry into the text "null" instead of
                        // throwing.
                        String message = "" + succesStories[position];
                        ytintent.putExtra(Intent.EXTRA_TEXT, message);
                        try {
                            // startActivity here is the enclosing fragment's, so the fragment must
                            // still be attached when the row is tapped.
                            startActivity(ytintent);
                        }
                        catch (ActivityNotFoundException ex) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(""+succesStories[position])));
                        }
                    }
                    catch (Exception e){
                        Toast.makeText(getActivity(), " Unable To Open Link.....!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_crop_benefites, parent, false);
            return new RecyclerViewHolder(view);
        }

        /**
         * Returning the position makes every row its own view type, so RecyclerView only reuses a
         * holder for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }


    /**
     * Only tv_benefites is looked up from the row view; tv_readmore is never assigned here and
     * stays null.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tv_readmore;
        TextView tv_benefites;

        public RecyclerViewHolder(View view) {
            super(view);
            tv_benefites = view.findViewById(R.id.tv_benefites);
        }
    }
}
