/*
 * Drives MainActivity's four tabs under Robolectric against a backend started for each test.
 * Preferences are seeded by Screens.prefs, and the Application's init runs before the activity is
 * built. Tests switch tabs by clicking the bottom items, then poll with Screens.waitFor until
 * asynchronous replies have filled adapters and text views, read through the small view helpers
 * here. Other tests cover the lifecycle: after a recreate the check-in reply must still reach the
 * restored home, destroy must end the remind poll's timer thread, and back must ask before
 * finishing. The reminder test changes backend data through the app's own OkHttpHelper and checks
 * the home list after each change.
 */
package com.symetor.ecpmobile.ecp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ecp.fragment.HomeFragment;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.view.ImageSlideshow;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.stub.backend.BackendStandIn;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

/** MainActivity's tabs against the backend stand-in's seed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The member name and ID number seeded as the logged-in member; the ID is also checked to be
     * absent from the finance logs.
     */
    private static final String MEMBER = "张秀英";
    private static final String ID_NO = "110101195001011234";

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.startBackend();
    }

    @After
    public void tearDown() {
        Screens.stopBackend(backend);
    }

    /** Main as the app reaches it: after Guide or Welcome ran the Application's init. */
    private static MainActivity main() {
        return started().get();
    }

    /**
     * Returns the controller rather than the activity, so tests can recreate, pause, stop and
     * destroy it.
     */
    private static ActivityController<MainActivity> started() {
        ((ECPMobileYNTAPP) ECPMobileYNTAPP.getInstance()).init();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static View tab(MainActivity main, String tag) {
        // Throws NullPointerException when no fragment has the tag; getView can also be null
        // before the fragment is created.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static View home(MainActivity main) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        // Home shows one child fragment in its container. This returns null until one is added or
        // while it has no view, so conditions test home(main) != null first.
        Fragment shown = home.getChildFragmentManager().findFragmentById(R.id.home_container);
        return shown == null ? null : shown.getView();
    }

    private static int count(View root, int recyclerId) {
        RecyclerView.Adapter<?> a = ((RecyclerView) root.findViewById(recyclerId)).getAdapter();
        // Returns -1 for a list with no adapter yet, so a wait for 0 items cannot pass before the
        // list is bound.
        return a == null ? -1 : a.getItemCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertOnlyShown(MainActivity main, String tag, int txtId) {
        // Idles the main looper so fragment transactions from the tab click are applied before the
        // hidden flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (String t : new String[]{"home", "finance", "service", "mine"}) {
            // Each of the four tabs must be hidden exactly when it is not the selected one; the
            // tag serves as the assertion message.
            assertEquals(t, !t.equals(tag), main.getSupportFragmentManager().findFragmentByTag(t).isHidden());
        }
        // The selected tab's label must have this exact ARGB color.
        assertEquals(0xFFFF7400, ((TextView) main.findViewById(txtId)).getCurrentTextColor());
    }

    @Test
    public void eachTabShowsTheSeededDataOfTheLoggedInMember() {
        Screens.prefs(true, "1", MEMBER, ID_NO);
        MainActivity main = main();

        // Polls until the home child exists, its cards pager has 3 pages, and the reminder,
        // nursing-record and institution lists hold 2 items each.
        Screens.waitFor("cards, reminders, orders and institutions", () -> home(main) != null
                && ((ViewPager) home(main).findViewById(R.id.viewPager_crads)).getAdapter().getCount() == 3
                && count(home(main), R.id.memorandum_reminding_recycler) == 2
                && count(home(main), R.id.nursing_records_recycler) == 2
                && count(home(main), R.id.recycler_institutions) == 2);
        // The check-in organization's name arrives in GlobalDataHelper under the intatus_name key.
        Screens.waitFor("the check-in organization", () -> "阳光养老院".equals(GlobalDataHelper.getInstance().get("intatus_name")));
        assertOnlyShown(main, "home", R.id.item_home_txt);

        main.findViewById(R.id.item_finance).performClick();
        assertOnlyShown(main, "finance", R.id.item_finance_txt);
        View finance = tab(main, "finance");
        Screens.waitFor("holdings and products", () -> "12345678.90".equals(text(finance, R.id.finance_card_value))
                && count(finance, R.id.recycler_finance_recommend) == 2);
        assertEquals("昨日收益 12.30", text(finance, R.id.yesterday_earnings_view));
        // Searching for 12345678.9 also matches the shown 12345678.90, so neither the figure in
        // any format nor the ID number may appear in FinanceFragment's log lines.
        assertTrue(ShadowLog.getLogsForTag("FinanceFragment").stream().noneMatch(l -> l.msg.contains(ID_NO) || l.msg.contains("12345678.9")));
        // The logged-in card is shown, because a member is seeded.
        assertEquals(View.VISIBLE, finance.findViewById(R.id.finance_card_logined).getVisibility());

        main.findViewById(R.id.item_service).performClick();
        assertOnlyShown(main, "service", R.id.item_service_txt);
        View service = tab(main, "service");
        // The banner count is read from the slideshow's data list, not from laid-out views.
        Screens.waitFor("two banners", () -> ((ImageSlideshow) service.findViewById(R.id.is_gallery)).imageTitleBeanList.size() == 2);
        // four classes and the trailing "all" cell
        Screens.waitFor("four service classes", () -> count(service, R.id.service_page_gridview) == 5);
        Screens.waitFor("two institutions", () -> count(service, R.id.recycler_recommend_beadhouse) == 2);

        main.findViewById(R.id.item_mine).performClick();
        assertOnlyShown(main, "mine", R.id.item_mine_txt);
        View mine = tab(main, "mine");
        assertEquals(MEMBER, text(mine, R.id.mine_name_txt));
        // The relatives row holds one child per relative plus the add tile: 2 + 1 = 3.
        Screens.waitFor("two relatives and the add tile", () ->
                ((LinearLayout) mine.findViewById(R.id.lin_mine_relatives)).getChildCount() == 3);

        // Returning to home must hide the other three tabs again.
        main.findViewById(R.id.item_home).performClick();
        assertOnlyShown(main, "home", R.id.item_home_txt);
    }

    @Test
    // 1080x1800: the knowledge list starts on the first screen, but not all its rows fit there.
    @Config(qualifiers = "w360dp-h600dp-xxhdpi")
    public void parentHomeShowsTheKnowledgeListAndOpensMyOrganizationOnceCheckedIn() {
        // Version type "0" gives the parent home, where the knowledge list lives.
        Screens.prefs(true, "0", MEMBER, ID_NO);
        ActivityController<MainActivity> controller = started();
        MainActivity main = controller.get();
        Screens.waitFor("three knowledge items", () -> home(main) != null
                && count(home(main), R.id.promotion_information_recycler) == 3);
        assertEquals(View.GONE, home(main).findViewById(R.id.no_infomation_data).getVisibility());
        // childCount counts rows actually laid out, which differs from the adapter count when rows
        // fall off screen; all three must be laid out here.
        Screens.waitFor("all three knowledge rows laid out", () ->
                ((RecyclerView) home(main).findViewById(R.id.promotion_information_recycler)).getChildCount() == 3);
        // Waits for the check-in reply before tapping, since the shortcut is expected to open my
        // organization only once checked in.
        Screens.waitFor("the check-in reply", () -> GlobalDataHelper.getInstance().get("intatus_name") != null);

        tapMyOrganization(main);
        assertEquals("appccbecpmobileocc_web", shadowOf(main).getNextStartedActivity().getAction());
        assertEquals("myOrg", GlobalDataHelper.getInstance().get("native_dest"));

        // Recreated (a rotation): the check-in reply reaches the restored home, not a new one.
        GlobalDataHelper.getInstance().clear("intatus_name");
        // Both keys are cleared first, so values seen after the recreate can only come from the
        // recreated activity.
        GlobalDataHelper.getInstance().clear("native_dest");
        MainActivity again = controller.recreate().get();
        Screens.waitFor("the check-in reply again", () -> GlobalDataHelper.getInstance().get("intatus_name") != null);
        tapMyOrganization(again);
        assertEquals("myOrg", GlobalDataHelper.getInstance().get("native_dest"));
    }

    private static void tapMyOrganization(MainActivity main) {
        // Polls until position 2 of the shortcut grid inside the home pager has a view holder,
        // because findViewHolderForAdapterPosition returns null until that row is laid out; then
        // clicks that holder's item view.
        Screens.waitFor("the shortcut grid laid out", () -> home(main) != null && ((RecyclerView) home(main).findViewById(R.id.in_viewpager)
                .findViewById(R.id.home_parent_gridview)).findViewHolderForAdapterPosition(2) != null);
        ((RecyclerView) home(main).findViewById(R.id.in_viewpager).findViewById(R.id.home_parent_gridview))
                .findViewHolderForAdapterPosition(2).itemView.performClick();
    }

    @Test
    public void remindPollEndsWithTheScreen() {
        Screens.prefs(true, "1", MEMBER, ID_NO);
        // Seeds the remind interval before the activity starts.
        SharedPreferencesHelper.getInstance().put("remind_time", 5L);
        // Threads alive before the activity starts are snapshotted, so only threads it creates are
        // counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> controller = started();
        Screens.waitFor("the child home", () -> home(controller.get()) != null);
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        // java.util.Timer names its threads Timer-N by default, so only new timer threads remain,
        // and at least one must exist.
        timers.removeIf(t -> before.contains(t) || !t.getName().startsWith("Timer-"));
        assertFalse(timers.isEmpty());
        // Ending the activity must end each of those threads; the wait fails if any stays alive.
        controller.pause().stop().destroy();
        Screens.waitFor("the poll's thread to end", () -> timers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void backAsksBeforeItShutsTheAppDown() {
        Screens.prefs(true, "1", null, null);
        MainActivity main = main();
        // The first back press only shows the confirm dialog; the activity finishes only after
        // confirm is clicked.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void holdingsTheServerRejectsShowZeroInsteadOfStaleFigures() {
        // Uses an ID number other than the seeded member's, and the test waits for the rejected
        // holdings query it triggers.
        Screens.prefs(true, "1", MEMBER, "000000000000000000");
        MainActivity main = main();
        View finance = tab(main, "finance");
        Screens.waitFor("the rejected holdings query", () -> "0.00".equals(text(finance, R.id.finance_card_value)));
        // Earnings and position gain must be zero too, not left at values from earlier replies.
        assertEquals("昨日收益 0.00", text(finance, R.id.yesterday_earnings_view));
        assertEquals("持仓盈亏 0.00", text(finance, R.id.position_gain_loss_view));
    }

    @Test
    public void reminderSavedIsListedOnHomeAndGoneOnceDeleted() {
        Screens.prefs(true, "1", MEMBER, ID_NO);
        MainActivity main = main();
        Screens.waitFor("the two seeded reminders", () -> home(main) != null
                && count(home(main), R.id.memorandum_reminding_recycler) == 2);

        // Replies go into array slots because lambdas can capture only effectively final
        // variables; n gives each save its own slot.
        final String[] saved = new String[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            Map<String, String> form = new HashMap<>();
            form.put("target", "1");
            form.put("title", "吃药-钙片" + i);
            form.put("repeatInterval", "EveryDay");
            // Titles and times differ by i, so the two saves are not identical.
            form.put("remindTime", String.valueOf(1766000000000L + i));
            OkHttpHelper.getHelper().post(main, "https://health.service.example/home/api/remindsettings/save", form, callback(r -> saved[n] = r));
        }
        Screens.waitFor("both saves answered", () -> saved[0] != null && saved[1] != null);
        main.findViewById(R.id.item_home).performClick();
        // The home list shows three at most; a fourth turns the label into the "more" link.
        Screens.waitFor("four reminders listed", () -> home(main).findViewById(R.id.remind_more).getVisibility() == View.VISIBLE
                && main.getString(R.string.more_reminds).equals(text(home(main), R.id.remind_more)));
        // With 2 seeded plus 2 saved reminders, the adapter still holds only 3 rows.
        assertEquals(3, count(home(main), R.id.memorandum_reminding_recycler));

        // The newest reminder in the backend's state is deleted, and both its key and its version
        // go into the request.
        List<Object> reminds = (List<Object>) backend.state().get("reminds");
        Map<?, ?> last = (Map<?, ?>) reminds.get(reminds.size() - 1);
        Map<String, String> del = new HashMap<>();
        del.put("pkRemindSettings", String.valueOf(last.get("pkRemindSettings")));
        del.put("version", String.valueOf(last.get("version")));
        final String[] deleted = new String[1];
        OkHttpHelper.getHelper().get(main, "https://app.example/home/api/remindsettings/delete", del, callback(r -> deleted[0] = r));
        Screens.waitFor("the delete answered", () -> deleted[0] != null);
        main.findViewById(R.id.item_home).performClick();
        // With 3 reminders left, the more link is hidden and all three still show.
        Screens.waitFor("three reminders listed", () -> home(main).findViewById(R.id.remind_more).getVisibility() == View.GONE);
        assertEquals(3, count(home(main), R.id.memorandum_reminding_recycler));
    }

    private static StringCallback callback(java.util.function.Consumer<String> onReply) {
        // Errors are ignored, so a failed request leaves its slot null and the waiting check times
        // out instead of failing here.
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                onReply.accept(response);
            }
        };
    }
}
