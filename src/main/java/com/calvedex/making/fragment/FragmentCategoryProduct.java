/*
 * Shows product categories in a two-column grid, each category carrying its own product list, and
 * opens a product list screen when one is tapped. init reads the "isGetProduct" flag from the
 * "KRISHIDOOT" preferences and either fetches the categories from the server or parses the JSON
 * cached under "products". Both paths go through ParseJSON_category_product, which refills the
 * shared category list and binds a new CategoryAdapter to it. When online, init also starts
 * getProductUpdatedDate, which sets the flag back to true when the server's update stamp changes,
 * so the next visit fetches again. The screen already shown is not refreshed.
 */
package com.calvedex.making.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.calvedex.model.ProductCategory;
import com.calvedex.model.ProductDetails;
import com.calvedex.utils.ClassConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCategoryProduct extends Fragment {

    View rootview;
    RecyclerView rv_category;
    CategoryAdapter categoryArrayAdapter;
    ArrayList<ProductCategory> MyArrList_category_details;
    ClassConnectionDetector cd;
    ProgressDialog dialog;
    String products;
    /**
     * Boxed copy of the stored flag. A true value means the cache is missing or stale and the list
     * must come from the server.
     */
    Boolean isGetProduct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.xml_category_crop, container, false);

        init();

        return rootview;
    }

    public void init() {

        // The same preferences file is opened again inside both request callbacks. Its keys
        // "isGetProduct", "products" and "productUpdatedDate" together make up the category cache.
        SharedPreferences pref = getActivity().getSharedPreferences("KRISHIDOOT",
                Context.MODE_PRIVATE);

        // Defaults to true, so a first launch with no stored flag goes to the server.
        isGetProduct = pref.getBoolean("isGetProduct", true);
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo = getActivity().findViewById(
                R.id.ll_logo);
        LinearLayout ll_menu = getActivity().findViewById(
                R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);

        // A fresh list on each init. The adapter later holds this same instance, not a copy.
        MyArrList_category_details=new ArrayList<>();

        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setText("Products");

        rv_category = rootview.findViewById(R.id.rv_category);

        cd = new ClassConnectionDetector(getActivity());

        if (isGetProduct) {
            if (cd.isConnectingToInternet()) {
                getCategoryProduct();
            } else {
                // With no connection and no valid cache, only this toast appears and the grid
                // stays empty.
                Toast.makeText(getActivity(), "No Internet connection !!!!!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The flag is written as false only together with a response that parsed to at least
            // one category, so this string is normally a previously successful server reply.
            products = pref.getString("products", "");
            ParseJSON_category_product(products);
        }

        // Runs whichever branch was taken above, and at the same time as any category fetch. Its
        // result only takes effect on the next init, and whichever preference write lands last
        // decides the stored flag.
        if(cd.isConnectingToInternet()){
            getProductUpdatedDate();
        }


    }

    private void getCategoryProduct() {

        // Local dialog, separate from the field of the same name. It is not cancelable, and both
        // listeners dismiss it before their activity check, so it is closed even when the result
        // is dropped.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading");
        dialog.setCancelable(false);
        dialog.show();
        // POST with an empty parameter map (see getParams below). The reply is expected to be a
        // JSON array of categories.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_category_product_details" ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialog.dismiss();
                        // The response can arrive after the fragment has left its activity; then
                        // it is dropped, and the next visit fetches again.
                        if (getActivity() == null) {
                            return;
                        }

                        // Parses before caching. The raw response is stored and the flag cleared
                        // only when it gave categories.
                        ParseJSON_category_product(response);
                        if (MyArrList_category_details.size() == 0) {
                            return;
                        }
                        SharedPreferences pref=getActivity().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit=pref.edit();
                        edit.putString("products", response);
                        edit.putBoolean("isGetProduct", false);
                        edit.commit();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        dialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }

                         // The request failed after its retries. Nothing is cached and the flag
                         // stays as it was, so the next visit tries again.
                         Toast.makeText(getActivity(), "Internal server error...!\nPlease try later", Toast.LENGTH_LONG).show();


                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                return params;
            }
        };

        // Each attempt waits up to 25 seconds before timing out, with Volley's default retry count
        // and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created for every call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }

    /**
     * Turns a JSON array of categories into ProductCategory objects, each holding its
     * ProductDetails list, then shows them in the grid. On failure it shows a toast instead.
     */
    private void ParseJSON_category_product(String response) {

        try {
            JSONArray jsonArr = new JSONArray(response);

            // An empty array skips the clear. Whatever the list already held is then what the size
            // check below shows.
            if(jsonArr.length()>0) {

                // Cleared before refilling, so parsing a second time replaces the categories
                // instead of appending to them.
                MyArrList_category_details.clear();

                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj_category = jsonArr.getJSONObject(i);
                    // Each category object must have a "product" array plus the id, name and path
                    // strings read below. A missing key throws and ends the loop early.
                    JSONArray jsonArr_product = jsonObj_category.getJSONArray("product");

                    ArrayList<ProductDetails> MyArrList_product_details = new ArrayList<>();
                    for (int j = 0; j < jsonArr_product.length(); j++) {

                        MyArrList_product_details.add(new ProductDetails(jsonArr_product.getJSONObject(j).getString("fld_product_id"),
                                jsonArr_product.getJSONObject(j).getString("fld_product_name"),
                                jsonArr_product.getJSONObject(j).getString("fld_product_path"),
                                jsonArr_product.getJSONObject(j).getString("fld_product_contents"),
                                jsonArr_product.getJSONObject(j).getString("fld_product_dosage"),
                                jsonArr_product.getJSONObject(j).getString("fld_product_short_details")));

                    }
                    MyArrList_category_details.add(new ProductCategory(jsonObj_category.getString("fld_category_id"), jsonObj_category.getString("fld_category_name"),jsonObj_category.getString("fld_category_path"), MyArrList_product_details));
                }

            }

        }catch(Exception e){
            e.printStackTrace();
        }

        // Builds a new layout manager and adapter on every successful parse, rather than notifying
        // an existing adapter.
        if(MyArrList_category_details.size() >0){

            rv_category.setHasFixedSize(true);

            GridLayoutManager gridLayoutManager;
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);

            categoryArrayAdapter = new CategoryAdapter(getActivity(),MyArrList_category_details);
            rv_category.setLayoutManager(gridLayoutManager);
            rv_category.setItemAnimator(new DefaultItemAnimator());
            rv_category.setAdapter(categoryArrayAdapter);

        } else{
            Toast.makeText(getActivity(),"No Match Record Found",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Binds each ProductCategory to a cell with its name and image. A tap opens FragmentProduct
     * with that category's products.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

        /**
         * Refers to the fragment's own list, so items cleared or added there are visible here by
         * reference.
         */
        ArrayList<ProductCategory> MyArrList_category_details;
        Context mContext;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_category_name;
            ImageView iv_product;
            LinearLayout llCategory;
            ProgressBar progressView;

            public MyViewHolder(View view) {

                super(view);

                tv_category_name = view.findViewById(R.id.tv_category_name);

                iv_product = view.findViewById(R.id.iv_product);
                llCategory = view.findViewById(R.id.llCategory);
                progressView = view.findViewById(R.id.progressView);

            }

        }

        public CategoryAdapter(Context mContext, ArrayList<ProductCategory> MyArrList_category_details) {
            this.MyArrList_category_details = MyArrList_category_details;
            this.mContext = mContext;
        }

        @Override
        public CategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_category, parent, false);

            return new CategoryAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final CategoryAdapter.MyViewHolder holder, int position) {

            final String fld_category_name = MyArrList_category_details.get(position).getFld_category_name();

            final String fld_category_id = MyArrList_category_details.get(position).getFld_category_id();

            String fld_category_path = MyArrList_category_details.get(position).getFld_category_path();

            final ArrayList<ProductDetails> productDetailsArrayList = MyArrList_category_details.get(position).getProduct();

            // Only spaces are escaped. For example, "seed care.png" becomes "seed%20care.png";
            // other characters go into the URL unchanged.
            String categoryPath=fld_category_path.replaceAll(" ", "%20");

            // Tested on the unescaped path, so a path made only of spaces falls to the placeholder
            // branch.
            if(fld_category_path.trim().length()>0){

                String url = ClassGlobal.IMAGE_URL+"category/" +categoryPath;

                try {

                    // Both visibilities are set on every bind because holders are recycled. The
                    // spinner stays visible until Picasso reports success or error.
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);

                    Picasso.get()
                            .load(url)
                            .into(holder.iv_product, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progressView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    holder.progressView.setVisibility(View.GONE);
                                    // A failed download shows the same placeholder used for
                                    // categories that have no image path.
                                    holder.iv_product.setImageResource(R.mipmap.noimage);

                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Set explicitly here too, so a recycled holder that last showed a loaded image,
                // or a spinner, is reset.
                holder.iv_product.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }


            holder.tv_category_name.setText(fld_category_name);

            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The category id and name travel under the keys "crop_id" and "crop_name".
                    Bundle bundle = new Bundle();

                    bundle.putString("crop_id", fld_category_id);
                    bundle.putString("crop_name", fld_category_name);
                    FragmentProduct fPro = new FragmentProduct();
                    // The product list is handed over by reference through a setter, not through
                    // the bundle.
                    fPro.setMyArrList_product_details(productDetailsArrayList);
                    fPro.setArguments(bundle);

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // add rather than replace, so this grid stays underneath. The back-stack entry
                    // lets Back pop FragmentProduct and return here.
                    ft.add(R.id.content_frame, fPro);
                    ft.addToBackStack("Products");
                    ft.commit();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list so RecyclerView draws nothing instead of failing.
            return MyArrList_category_details != null ? MyArrList_category_details.size() : 0;

        }

    }

    /**
     * Asks the server for its product update stamp and compares it with the stored one. A stamp
     * that differs from the stored string marks the cache stale for the next visit.
     */
    private void getProductUpdatedDate() {

        try{

            StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getProductUpdatedDate" ,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                if (getActivity() != null) {

                                    // Get the SharedPreferences
                                    SharedPreferences pref = getActivity().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);

                                    String productUpdatedDate = pref.getString("productUpdatedDate", "");

                                    SharedPreferences.Editor edit = pref.edit();

                                    // An equal stamp writes nothing. A different one stores the
                                    // new stamp and forces a server fetch on the next init.
                                    if(!productUpdatedDate.equals(response)) {
                                        edit.putBoolean("isGetProduct", true);
                                        edit.putString("productUpdatedDate", response);
                                        edit.commit();
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        // Failures are ignored. The flag and the stored stamp keep their current
                        // values.
                        @Override
                        public void onErrorResponse(VolleyError error) {


                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    25000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Wrapped in the outer try so an exception while building or queuing the request is
            // only printed.
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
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
