/*
 * Shows the splash layout for two seconds, then reads the saved login values from the private
 * preferences file and opens the home activity, finishing itself so Back does not return to the
 * splash.
 */
package com.calvedex.making.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.calvedex.R;

public class ActSplash extends AppCompatActivity {

    String user_id,user_name,is_login;

    /**
     * Delay in milliseconds before the posted runnable runs; 2000 gives a two second splash.
     */
    private static int SPLASH_TIME_OUT=2000;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_splash);
        // The Handler is created on the main thread, so the runnable and the activity start run on
        // that thread once the delay has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                SharedPreferences shared = getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);
                user_id=shared.getString("user_id","");
                user_name=shared.getString("user_name","");
                is_login=shared.getString("is_login","");

                if(is_login.equals("yes")){
                    Intent i=new Intent(ActSplash.this,ActHome.class);
                    startActivity(i);
                    finish();
                }
                else{
                    Intent i=new Intent(ActSplash.this,ActHome.class);
                    startActivity(i);
                    finish();
                }
            }
        },SPLASH_TIME_OUT);
    }
}
