package com.norsabex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.activity.LoginActivity;
import com.norsabex.app.webService.API;
import com.norsabex.app.webService.RestAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.ArrayList;

import webservice.WebService;

/**
 * Runs the real app (its manifest, G and screens) under Robolectric against the web service
 * replacement, started afresh on this machine for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected WebService server;

    @Before
    public void startService() {
        server = WebService.start();
        HomeActivity.fragments.clear(); // a static cache: fragments of an earlier test's home screen
        try { // another: the file provider's folders, which are an earlier test's
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        RestAdapter.BASE_URL = server.url();
        G.CAPTCHA_URL = server.captchaUrl();
    }

    @After
    public void stopService() {
        server.stop();
    }

    /** The code in the newest SMS or e-mail of the service's outbox (its last word). */
    protected String lastCode() {
        List<String> box = server.outbox();
        String line = box.get(box.size() - 1);
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    /**
     * Makes an account through the service as the register screen does (captcha, SMS code,
     * details), then logs in through the login screen and returns the home screen it opens.
     */
    protected HomeActivity signIn(String username, String password) {
        try {
            new URL(server.captchaUrl() + "?rand=1").openStream().close();
            API api = RestAdapter.createAPI();
            String mobile = String.format("0912%07d", Math.abs(username.hashCode()) % 10000000);
            api.registerNumber(mobile, server.lastCaptcha(), "").execute();
            String code = lastCode();
            api.registerVerify(mobile, code, "").execute();
            api.registerComplete(mobile, code, "Test User", username, username + "@mail.example",
                    password, password, "").execute();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edtUser, username);
        type(login, R.id.edtPassword, password);
        click(login, "login");
        return next();
    }

    protected HomeActivity signIn() {
        return signIn("tester", "secret1");
    }

    /** Runs the main looper until neither the app nor the service has had work for a while. */
    protected void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, round = 0; quiet < 10 && round < 1000; round++) {
            main.idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            quiet = main.isIdle() && server.busy() == 0 && calls() == 0 ? quiet + 1 : 0;
        }
    }

    /** The app's calls to the service that have not yet handed their answer to the main thread. */
    private static int calls() {
        try {
            java.lang.reflect.Field client = RestAdapter.class.getDeclaredField("CLIENT");
            client.setAccessible(true);
            return ((okhttp3.OkHttpClient) client.get(null)).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the app's clock on, then settles. */
    protected void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    protected <T extends Activity> T launch(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        return activity;
    }

    /** Brings up the screen that the app started last, as the system would; null if none. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view that carries this tag, as a layout's onClick wiring would be used. */
    protected void click(View root, String tag) {
        View view = root.findViewWithTag(tag);
        if (view == null) throw new AssertionError("no view tagged " + tag);
        view.performClick();
        settle();
    }

    protected void click(Activity activity, String tag) {
        click(activity.getWindow().getDecorView(), tag);
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Ends a pull-to-refresh gesture on this SwipeRefreshLayout: runs its listener, as the spinner's end does. */
    protected void pull(View swipe) {
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    /** The texts that a screen shows, in layout order. */
    protected static ArrayList<String> texts(View view) {
        ArrayList<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }
}
