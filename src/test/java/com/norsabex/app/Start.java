package com.norsabex.app;

import android.app.Activity;

import com.norsabex.app.activity.SplashActivity;

import org.junit.Test;

/**
 * The start, not a test: brings up the web service replacement and the app from its launcher
 * screen under Robolectric, runs it until it settles and prints the screen it reached.
 * Run with: mvn -q test -Dtest=Start
 */
public class Start extends AppTest {

    @Test
    public void start() {
        System.out.println("web service replacement: " + server.url());
        Activity screen = launch(SplashActivity.class);
        for (Activity next = screen; next != null; next = next()) {
            screen = next;
            later(3000);
        }
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : texts(screen.getWindow().getDecorView())) System.out.println("  " + text);
    }
}
