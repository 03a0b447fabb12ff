package com.norsabex.app.activity;

import static org.junit.Assert.assertTrue;

import com.norsabex.app.AppTest;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

    @Test
    public void withoutSessionOpensLoginAfterTheWait() {
        launch(SplashActivity.class);
        later(3000);
        assertTrue(next() instanceof LoginActivity);
    }
}
