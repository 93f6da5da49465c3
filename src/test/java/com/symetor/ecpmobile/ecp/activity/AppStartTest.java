/*
 * Walks the launcher screens in order under Robolectric, against a backend started fresh for each
 * test. Each step opens the intent the previous screen started and checks whether that screen
 * finished. Stored preferences decide the route, so each test first seeds them through
 * Screens.prefs. The backend's state map is edited directly when a test needs a different server
 * reply, as the update test does with the app version. Asynchronous results are awaited through
 * Screens.waitFor.
 */
package com.symetor.ecpmobile.ecp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ecp.fragment.HomeFragment;
import com.symetor.ecpmobile.ecp.fragment.HomeParentFragment;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseApplication;
import com.symetor.ecpmobilecore.db.DBHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.stub.backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The launcher's routes: first run Guide -> ChoiceVersion -> Main, later runs Guide -> Welcome -> Main or the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Started before and stopped after every test, so each test gets the backend's initial state,
     * including any edits made to its state map.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.startBackend();
    }

    @After
    public void tearDown() {
        Screens.stopBackend(backend);
    }

    @Test
    public void firstRunShowsTheGuideThenTheVersionChoiceThenMain() throws Exception {
        // Confirms Robolectric created the app's own Application class, on which the later screens
        // rely.
        assertTrue(BaseApplication.getInstance() instanceof ECPMobileYNTAPP);
        // Seeds the preferences of an install never run before, with an empty version type and no
        // member.
        Screens.prefs(false, "", null, null);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.in_viewpager)).getAdapter().getCount());

        // Skipping opens the version choice; by the time it is open, version type "1" is already
        // stored.
        guide.findViewById(R.id.guide_skip).performClick();
        ChoiceVersionActivity choice = Screens.open(Screens.nextStarted(guide));
        assertEquals("1", SharedPreferencesHelper.getInstance().getString("currentVersionType", ""));
        // Picks the parent card and confirms; the screen must finish and record that the first run
        // is over.
        choice.findViewById(R.id.lin_parent_view).performClick();
        choice.findViewById(R.id.make_sure).performClick();
        assertTrue(choice.isFinishing());
        assertTrue(SharedPreferencesHelper.getInstance().getBoolean("first_in_app", false));

        MainActivity main = Screens.open(Screens.nextStarted(choice));
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        // The home fragment fills its container later, so the check polls until a
        // HomeParentFragment is shown there.
        Screens.waitFor("the parent version on the home tab", () ->
                home.getChildFragmentManager().findFragmentById(R.id.home_container) instanceof HomeParentFragment);
    }

    @Test
    public void laterRunChecksTheVersionStoresTheRemindIntervalAndOpensMain() throws Exception {
        Screens.prefs(true, "1", null, null);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // On a later run the guide starts Welcome and finishes at once, without showing its pages.
        Intent welcomeIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        WelcomeActivity welcome = Screens.open(welcomeIntent);
        Intent mainIntent = Screens.nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // The remind interval arrives with the version check's reply, so the check polls until the
        // stored value is 5.
        Screens.waitFor("remind_time from the server", () ->
                SharedPreferencesHelper.getInstance().getLong("remind_time", 0L) == 5L);
        // Welcome's resume ran the Application's init: the push and reminder tables exist.
        DBHelper.getInstance().openDB();
        // The database is opened just before these queries and closed after; a non-null result
        // from each query means the table exists.
        assertNotNull(DBHelper.getInstance().execQuerySQL("select * from sys_pushmsg", new String[]{}));
        assertNotNull(DBHelper.getInstance().execQuerySQL("select * from sys_remind_msg", new String[]{}));
        DBHelper.getInstance().closeDB();
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialogInsteadOfMain() throws Exception {
        Screens.prefs(true, "1", null, null);
        ((Map<String, Object>) backend.state().get("appVersion")).put("version", "1.2.0");
        // With the backend's app version raised to 1.2.0 just above, Welcome's version check finds
        // a newer version.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Screens.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.confirm_dialog_titleTv)).getText().toString().contains("1.2.0"));
        // No activity is started, and Welcome stays open behind the dialog, so Main is never
        // reached.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
    }
}
