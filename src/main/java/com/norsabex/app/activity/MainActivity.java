/*
 * Entry screen that forces a left-to-right layout and sends a signed-in user to HomeActivity.
 * Otherwise it routes clicks to the register, login or recovery screen by the view's tag.
 */
package com.norsabex.app.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norsabex.app.G;
import com.norsabex.app.R;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // keep the layout left-to-right even on RTL devices
        Configuration conf = getResources().getConfiguration();
        conf.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }

        setView();
        // Checked on both create and resume, so a user who signs in elsewhere and returns here is
        // redirected.
        if (G.isLogin()) {
            gotoPanel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (G.isLogin()) {
            gotoPanel();
        }
    }

    public void gotoPanel() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }


    /**
     * This screen has no views to look up.
     */
    public void setView() {
    }

    /**
     * Tags are compared ignoring case and each target finishes this screen, so it is not left
     * under the opened one; an unknown tag does nothing.
     */
    public void openActivity(View v) {
        String tag = v.getTag().toString();
        if (tag.equalsIgnoreCase("register")) {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        } else if (tag.equalsIgnoreCase("login")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (tag.equalsIgnoreCase("forget")) {
            startActivity(new Intent(this, ForgetActivity.class));
            finish();
        }
    }
}
