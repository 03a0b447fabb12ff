package com.norsabex.app.activity;

import static org.junit.Assert.assertEquals;

import com.norsabex.app.AppTest;
import com.norsabex.app.R;

import android.widget.TextView;

import org.junit.Test;

public class HomeActivityTest extends AppTest {

    @Test
    public void loginShowsTheUserInTheDrawer() {
        HomeActivity home = signIn();
        TextView name = home.findViewById(R.id.txtName);
        assertEquals("Test User ", name.getText().toString());
    }
}
