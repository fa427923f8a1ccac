/*
 * Checks where the app goes on launch and what the login/register chooser opens. launch builds the
 * Splash screen and returns the first intent it starts, so each routing test compares that
 * intent's target class: StartActivity with nothing saved, MainActivity after signIn. The chooser
 * test clicks each chooser button and then the email or phone entry it reveals, and checks the
 * screen started for each of the four pairs.
 */
package com.cydedex.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.cydedex.CloudTest;
import com.cydedex.R;
import com.cydedex.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Launch routing and the login/register chooser. */
public class StartTest extends CloudTest {

    /**
     * The one-slot array lets the lambda store the started intent, since a captured local must be
     * effectively final; the same lambda stores and tests it, so the intent returned is the one
     * the condition saw.
     */
    private Intent launch() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(splash)) != null);
        return next[0];
    }

    @Test
    public void nothingSavedGoesToTheChooser() {
        assertEquals(StartActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void savedValidLoginGoesToTheMainScreen() {
        signIn("ann@example.com", "secret12");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void chooserOpensEachLoginAndRegisterScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Opening the chooser starts nothing, so every intent read in the loop below comes from a
        // click.
        assertNull(nextStarted(start));
        // Each row pairs a chooser button with the entry it reveals, in the same order as screens;
        // for example, i = 3 clicks btn_register, then register_tv_phone, and expects
        // PhoneRegisterActivity.
        int[][] clicks = {{R.id.btn_login, R.id.login_tv_email}, {R.id.btn_login, R.id.login_tv_phone},
                {R.id.btn_register, R.id.register_tv_email}, {R.id.btn_register, R.id.register_tv_phone}};
        Class<?>[] screens = {EmailLoginActivity.class, PhoneLoginActivity.class,
                EmailRegisterActivity.class, PhoneRegisterActivity.class};
        for (int i = 0; i < clicks.length; i++) {
            start.findViewById(clicks[i][0]).performClick();
            View entry = start.findViewById(clicks[i][1]);
            // The entry's parent must be visible after the button click, so a click on an entry
            // that is still hidden cannot pass.
            assertEquals(View.VISIBLE, ((View) entry.getParent()).getVisibility());
            entry.performClick();
            assertEquals(screens[i].getName(), nextStarted(start).getComponent().getClassName());
            // back on the chooser once the screen returns
            assertEquals(View.VISIBLE, start.findViewById(R.id.container_login_or_register).getVisibility());
        }
    }
}
