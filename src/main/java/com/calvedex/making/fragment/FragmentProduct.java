/*
 * Shows a scrolling list of products for one crop. When its view is created, it makes the host
 * activity's app bar, logo and menu visible and sets the logo text to the crop name from its
 * arguments. It then binds whatever list was passed through setMyArrList_product_details to a
 * RecyclerView. getProductDetails can instead refill that same list from a POST keyed by the crop
 * id and rebuild the adapter. Each row loads its image with Picasso and, when tapped, pushes a
 * full-screen product fragment with the row's position and the shared list. The list must be set
 * before the view is created, because init reads it only once.
 */
package com.calvedex.making.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calvedex.ClassGlobal;
import com.calvedex.R;
import com.calvedex.model.ProductDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for Product
 */
public class FragmentProduct extends Fragment
{
    /**
     * Found in init from rootview, and configured there or in the response handler, but only when
     * the list has entries.
     */
    RecyclerView rv_product;
    ProductsAdapter productsArrayAdapter;
    /**
     * Read from the arguments in init and left null when there are no arguments; Crop_id is the
     * value posted as fld_crop_id.
     */
    String Crop_id, Crop_name;
    /**
     * Kept so init can look up the fragment's own views after inflation.
     */
    View rootview;

    /**
     * One list object is shared by this fragment, its adapter and any full-screen fragment opened
     * from a row, so clearing or refilling it changes what all of them see.
     */
    ArrayList<ProductDetails> MyArrList_product_details = new ArrayList<ProductDetails>();
    ProgressDialog dialog;

    /**
     * Replaces the reference and does not copy the list. It only takes effect if called before
     * onCreateView, because an adapter built earlier keeps the old list.
     */
    public void setMyArrList_product_details(ArrayList<ProductDetails> myArrList_product_details) {
        MyArrList_product_details = myArrList_product_details;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootview = inflater.inflate(R.layout.xml_product, container, false);
        // init reads rootview, so it has to run after the inflate above.
        init();
        return rootview;
    }


    /**
     * Method to declare and initialize id's of all views
     */
    public void init()
    {
        //Show action bar
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        // These views belong to the activity's layout, not this fragment's, so they are found
        // through getActivity().
        LinearLayout ll_logo = getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);
        // Without arguments the crop fields stay null and the logo keeps its previous text.
        if (getArguments() != null) {
            Crop_id = getArguments().getString("crop_id");
            Crop_name = getArguments().getString("crop_name");
            TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
            tv_logo.setText(Crop_name);
        }

        rv_product = rootview.findViewById(R.id.rv_product);

        // For an empty list only a toast is shown, and the RecyclerView gets no layout manager or
        // adapter.
        if (MyArrList_product_details.size() > 0) {
            rv_product.setHasFixedSize(true);
            productsArrayAdapter = new ProductsAdapter(getActivity(), MyArrList_product_details);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rv_product.setLayoutManager(mLayoutManager);
            rv_product.setItemAnimator(new DefaultItemAnimator());
            rv_product.setAdapter(productsArrayAdapter);
            productsArrayAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(),"No Match Record Found",Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Shows a progress dialog that cannot be cancelled, then sends the request. The success and
     * error listeners both dismiss the dialog, so it closes whichever way the request ends.
     */
    private void getProductDetails() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading Product List");
        dialog.setCancelable(false);
        dialog.show();
        // POSTs to Base_Url + "get_product_details" with a 25000 ms timeout, one retry and a
        // backoff multiplier of 1.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ClassGlobal.Base_Url + "get_product_details",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // The list is cleared before parsing so the response replaces the old
                        // entries instead of being appended to them.
                        MyArrList_product_details.clear();
                        try {
                            // The response must be a JSON array of objects. For example,
                            // [{"fld_product_id":"7","fld_product_name":"A",...}] yields one
                            // ProductDetails. A missing key makes getString throw, which ends the
                            // loop and keeps only the entries added so far.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject u = jsonArray.getJSONObject(i);
                                ProductDetails productDetails = new ProductDetails();
                                productDetails.setFld_product_id(u.getString("fld_product_id"));
                                productDetails.setFld_product_name(u.getString("fld_product_name"));
                                productDetails.setFld_product_path(u.getString("fld_product_path"));
                                productDetails.setFld_product_contents(u.getString("fld_product_contents"));
                                productDetails.setFld_product_dosage(u.getString("fld_product_dosage"));
                                MyArrList_product_details.add(productDetails);
                            }

                            // Binds the same way as init, building a new adapter over the refilled
                            // list each time a response arrives.
                            if (MyArrList_product_details.size() > 0) {
                                rv_product.setHasFixedSize(true);
                                productsArrayAdapter = new ProductsAdapter(getActivity(), MyArrList_product_details);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                rv_product.setLayoutManager(mLayoutManager);
                                rv_product.setItemAnimator(new DefaultItemAnimator());
                                rv_product.setAdapter(productsArrayAdapter);
                                productsArrayAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged; the dialog was already dismissed at
                            // the start of onResponse.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Any Volley failure, including the timeout, ends in this toast with no further
                // retry beyond the policy's one.
                Toast.makeText(getActivity(), "Internal server error...!\nPlease try later", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to product details url
                Map<String, String> params = new HashMap<String, String>();
                // The request body carries one form field, fld_crop_id, taken from the fragment's
                // arguments.
                params.put("fld_crop_id", Crop_id);
                return params;
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1f));
        // A new request queue is built from the activity context on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(strReq);

    }

    /**
     * Renders each ProductDetails as a row and opens the full-screen view on tap; it holds the
     * same list object it was given.
     */
    private class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.MyViewHolder> {

        ArrayList<ProductDetails> MyArrList_product_details;
        Context mContext;

        public ProductsAdapter(Context context, ArrayList<ProductDetails> MyArrList) {
            MyArrList_product_details = MyArrList;
            mContext = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Fills name, short details and image for one row and sets the tap handler for that
         * position.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            String product_id = MyArrList_product_details.get(position).getFld_product_id();
            String name = MyArrList_product_details.get(position).getFld_product_name();
            String product_path = MyArrList_product_details.get(position).getFld_product_path();
            String fld_product_short_details= MyArrList_product_details.get(position).getFld_product_short_details();
            // Spaces are encoded so the file name is valid inside a URL; for example, "my
            // seed.png" becomes "my%20seed.png", giving IMAGE_URL + "products/my%20seed.png".
            String concat_image = product_path.replaceAll(" ", "%20");
            holder.tv_product_name.setText(name);
            holder.tv_short_details.setText(fld_product_short_details);
            holder.position = position;
            final ProgressBar progress = holder.progressView;
            // A path that trims to empty skips loading and shows the noimage placeholder straight
            // away.
            if (product_path.trim().length()>0) {
                String image_url = ClassGlobal.IMAGE_URL + "products/" + concat_image;
                try {
                    // The progress bar stays visible until Picasso reports success or error; on
                    // error the placeholder replaces the image.
                    progress.setVisibility(ProgressBar.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);
                    Picasso.get()
                            .load(image_url)
                            .into(holder.iv_product, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progress.setVisibility(ProgressBar.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    progress.setVisibility(ProgressBar.GONE);
                                    holder.iv_product.setImageResource(R.mipmap.noimage);
                                }
                            });
                } catch (Exception e) {
                    // An exception while starting the load is only logged.
                    e.printStackTrace();
                }
            }else {
                holder.iv_product.setVisibility(View.VISIBLE);
                progress.setVisibility(ProgressBar.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }

            // position is the value captured at bind time, passed as the "position" argument along
            // with the shared list.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    FragmentFullScreenProduct fragmentFullScreenProduct = new FragmentFullScreenProduct();
                    fragmentFullScreenProduct.setArguments(bundle);
                    fragmentFullScreenProduct.setMyArrList_product_details(MyArrList_product_details);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // The fragment is added rather than replaced, so this list stays underneath,
                    // and addToBackStack lets Back return to it.
                    fragmentTransaction.add(R.id.content_frame, fragmentFullScreenProduct);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so the RecyclerView shows no rows instead of failing.
            return (MyArrList_product_details != null) ? MyArrList_product_details.size() : 0;
        }

        /**
         * The constructor looks up only the image, name, short-details and progress views; the
         * other view fields are not assigned here.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_product_name, tv_short_details;
            TextView tv_crops, tv_dose, tv_success_stories;
            ImageView iv_product, iv_product_name;
            View view;
            ProgressBar progressView;
            /**
             * Updated on every bind so the holder records which list index it currently shows.
             */
            int position;

            public MyViewHolder(View view) {
                super(view);
                this.view = view;
                iv_product = view.findViewById(R.id.iv_product);
                tv_product_name = view.findViewById(R.id.tv_product_name);
                tv_short_details = view.findViewById(R.id.tv_short_details);
                progressView = view.findViewById(R.id.progressView);
            }
        }

    }

    @Override
    public void onResume() {
        // Calls the ClassGlobal resume hook before the superclass callback; onPause calls its
        // matching hook in the same order.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
