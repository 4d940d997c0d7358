/*
 * Base class for the Robolectric tests. Before each test it starts a fresh Backend, points
 * Api.HOST at its url, and resets the PreferenceUtils singleton so it binds to that test's
 * application. After each test it stops the backend. Subclasses use loggedIn to create and store
 * an account, waitFor to run the main looper until backend replies land, and texts to read what a
 * view tree shows.
 */
package com.dorritia.www.yuntongzhi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Starts the backend replacement for each test and points the app at it. */
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        // This must be set before any activity is built, so that every request made in the test
        // reaches this test's backend.
        Api.HOST = backend.url();
        // PreferenceUtils keeps the first Context it is given; each test has a new application.
        Field instance = PreferenceUtils.class.getDeclaredField("mPreferenceInstance");
        instance.setAccessible(true);
        // Clearing the static field by reflection makes the next getInstance call bind to the
        // current application instead of a previous test's.
        instance.set(null, null);
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** An account at the backend, logged in on this phone. */
    protected Backend.Account loggedIn(String username) {
        Backend.Account account = backend.addAccount(username, "secret");
        // The token is set by hand instead of coming from a login, and the same value is stored on
        // the phone, so requests carry a token that matches the account.
        account.token = "token-" + username;
        PreferenceUtils.setPrefString("username", username);
        PreferenceUtils.setPrefString("token", account.token);
        return account;
    }

    /** Runs the main looper until the condition holds, as the backend's replies arrive. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The loop runs up to 500 rounds with a 10 ms sleep, about five seconds, before failing.
        // The looper is idled first, so a reply that is already posted counts on the first round.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The texts of the visible TextViews (buttons and fields included) under a view. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // A view that is not visible contributes nothing, and neither do its children, because the
        // recursion stops here.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        // Each non-empty text is followed by a newline, in depth-first order. The exact-match
        // assertions in the subclasses rely on this layout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
