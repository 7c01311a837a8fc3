/*
 * Checks that each of the three options-menu items, handled in BaseActivity, starts its own screen
 * from MainActivity.
 */
package com.syvorio.app.eyoubika.MainUI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.syvorio.app.eyoubika.MainUI.Setting.About.FeedbackActivity;
import com.syvorio.app.eyoubika.MainUI.Setting.About.PrivateContractActivity;
import com.syvorio.app.eyoubika.MainUI.Setting.About.ServiceContractActivity;
import com.syvorio.app.eyoubika.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuOpensFeedbackAndTerms() {
        // setup takes the activity through create, start and resume, so its options menu exists
        // before the clicks.
        ShadowActivity main = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());

        main.clickMenuItem(R.id.menu_feedback);
        // getNextStartedActivity removes the intent it returns, so each click below is checked
        // against only the intent it started.
        assertEquals(FeedbackActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
        main.clickMenuItem(R.id.menu_service_contract);
        assertEquals(ServiceContractActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
        main.clickMenuItem(R.id.menu_private_contract);
        assertEquals(PrivateContractActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
    }
}
