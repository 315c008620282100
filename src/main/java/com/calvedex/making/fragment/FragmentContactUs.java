/*
 * Contact screen with tappable phone numbers, email addresses, links and an embedded map. Each
 * phone text view places a direct call to its own text, but only when CALL_PHONE is already
 * granted. Each email text view opens a chooser for a plain-text message addressed to that text.
 * onMapReady puts a marker at fixed coordinates, and any tap on the map opens a directions URL to
 * that point. The fragment's lifecycle callbacks are passed on to the MapView, which it needs in
 * order to load and release the map.
 */
package com.calvedex.making.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calvedex.ClassGlobal;
import com.calvedex.R;

public class FragmentContactUs extends Fragment implements OnMapReadyCallback {

    View myview;
    MapView mapView;
    ImageView iv_phone_contact;
    TextView tv_mobile1, tv_mobile2, tv_mobile3, tv_email, tv_otheremail;
    TextView tv_link1, tv_link2, tv_link3;
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated before init, which looks up child views through myview.
        myview = inflater.inflate(R.layout.xml_contact_us, container, false);

        init();

        mapView = myview.findViewById(R.id.mapView);
        // MapView needs onCreate with the saved state before getMapAsync, or the map never loads.
        mapView.onCreate(savedInstanceState);

        // onMapReady on this fragment is called once the map is available.
        mapView.getMapAsync(this);

        return myview;
    }

    private void init() {
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo = getActivity().findViewById(
                R.id.ll_logo);
        LinearLayout ll_menu = getActivity().findViewById(
                R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);

        tv_mobile1 = myview.findViewById(R.id.tv_mobile1);
        tv_mobile2 = myview.findViewById(R.id.tv_mobile2);
        tv_mobile3 = myview.findViewById(R.id.tv_mobile3);

        tv_email = myview.findViewById(R.id.tv_email);
        tv_otheremail = myview.findViewById(R.id.tv_otheremail);

        tv_link1 = myview.findViewById(R.id.tv_link1);
        // LinkMovementMethod lets links inside these texts respond to taps.
        tv_link1.setMovementMethod(LinkMovementMethod.getInstance());
        tv_link2 = myview.findViewById(R.id.tv_link2);
        tv_link2.setMovementMethod(LinkMovementMethod.getInstance());
        tv_link3 = myview.findViewById(R.id.tv_link3);
        tv_link3.setMovementMethod(LinkMovementMethod.getInstance());


        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setText("Contact US");

        iv_phone_contact = myview.findViewById(R.id.iv_phone_contact);

        tv_mobile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    String mobile = tv_mobile1.getText().toString();

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // The visible text is used unchanged as the number after "tel:".
                    callIntent.setData(Uri.parse("tel:" + mobile));
                    // Without the CALL_PHONE permission the tap returns silently. No permission
                    // request is made here.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(callIntent);

                } catch (Exception e) {
                    // Any failure while starting the call is only logged, with tag "Error".
                    Log.w("Error", e);
                }

            }
        });

        // Same flow as tv_mobile1, dialing the number shown in tv_mobile2.
        tv_mobile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    String mobile = tv_mobile2.getText().toString();

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + mobile));
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(callIntent);

                } catch (Exception e) {
                    Log.w("Error", e);
                }

            }
        });

        // Same flow again, for the number shown in tv_mobile3.
        tv_mobile3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    String mobile = tv_mobile3.getText().toString();

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + mobile));
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(callIntent);

                } catch (Exception e) {
                    Log.w("Error", e);
                }

            }
        });

        tv_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String email=tv_email.getText().toString();

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailTo:"));
                intent.setType("text/plain");

                // The same address is placed in both the To and the Cc fields.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                intent.putExtra(Intent.EXTRA_CC, new String[]{email});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Enquiry");
                intent.putExtra(Intent.EXTRA_TEXT, "Email Message goes here...");

                try {
                    // Any exception from starting the chooser is treated as meaning no email app
                    // is available, and a toast is shown.
                    startActivity(Intent.createChooser(intent, "Send Mail..."));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Same email flow as tv_email, using the address shown in tv_otheremail.
        tv_otheremail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String email=tv_otheremail.getText().toString();

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailTo:"));
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                intent.putExtra(Intent.EXTRA_CC, new String[]{email});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Enquiry");
                intent.putExtra(Intent.EXTRA_TEXT, "Email Message goes here...");

                try {
                    startActivity(Intent.createChooser(intent, "Send Mail..."));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // Add a marker at the location and move the camera
        LatLng officeLocation = new LatLng(20.0792606, 73.8927018);
        // The info window opens right away, so the title is visible without tapping the marker.
        mMap.addMarker(new MarkerOptions().position(officeLocation).title("Krishidoot")).showInfoWindow();
        mMap.moveCamera(CameraUpdateFactory.newLatLng(officeLocation));

        // moveCamera centers the map at once, and the animated zoom to level 13 runs from that
        // center.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(13));

        // Fires for any tap on the map, whatever point was tapped. The tapped point is ignored.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {

                LatLng officeLocation = new LatLng(20.0792606, 73.8927018);

                // Builds, for example, "...?daddr=20.0792606,73.8927018" from officeLocation's doubles.
                String uri = "http://maps.google.com/maps?daddr=" + officeLocation.latitude + "," + officeLocation.longitude;

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Left to the system to resolve the http URL, usually a maps app or a browser.
                startActivity(intent);

            }
        });

    }

    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        // MapView needs onResume to start showing the map.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
        // Forwarded so the MapView can pause.
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the MapView's resources when the fragment is destroyed.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded so the MapView can free memory when the system runs low.
        mapView.onLowMemory();
    }
}
