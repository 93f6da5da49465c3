/*
 * Tests adapters on their own, outside full pages. Health tabs bind readings, every list adapter
 * keeps its items when refreshed with the list it already holds, and recycled holders rebind to
 * their new row. The home grid passes the tapped index to a CCBCallBack. A swipe on SlideListView
 * opens a row's menu, whose buttons report that row's position.
 */
package com.symetor.ecpmobile.ecp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.symetor.ecpmobile.ecp.bean.BasicBean;
import com.symetor.ecpmobile.ecp.bean.EnvironmentInfoBean;
import com.symetor.ecpmobile.ecp.bean.FinanceProductBean;
import com.symetor.ecpmobile.ecp.bean.InstitutionsBean;
import com.symetor.ecpmobile.ecp.bean.MemoRemindBean;
import com.symetor.ecpmobile.ecp.bean.PreorderBean;
import com.symetor.ecpmobile.ecp.bean.RemindBean;
import com.symetor.ecpmobile.ecp.bean.ServiceTypeBean;
import com.symetor.ecpmobile.ecp.bean.SimpleHealthMsgBean;
import com.symetor.ecpmobile.ecp.utils.GsonUtils;
import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobile.ecp.view.SlideListView;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Same helper as in AdapterPagesTest but 2000 tall, which is enough for the few rows here.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 2000));
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void healthTabsBindServerReadings() {
        List<EnvironmentInfoBean> env = GsonUtils.genObj(
                "[{\"name\":\"温度\",\"value\":\"26\",\"unit\":\"℃\",\"indicator\":\"舒适\"}]",
                new TypeToken<ArrayList<EnvironmentInfoBean>>() {});
        // Built empty and filled through refresh; the looper is idled afterwards so the row is
        // bound.
        EnvironmentInfoAdapter envAdapter = new EnvironmentInfoAdapter(activity);
        RecyclerView envList = show(envAdapter);
        envAdapter.refresh(env);
        shadowOf(Looper.getMainLooper()).idle();
        View row = envList.getChildAt(0);
        assertEquals("温度", text(row, R.id.environment_info_name));
        // Value and unit are joined as "26℃".
        assertEquals("26℃", text(row, R.id.environment_info_value));
        assertEquals("舒适", text(row, R.id.environment_info_level));

        List<SimpleHealthMsgBean> health = GsonUtils.genObj(
                "[{\"type\":2,\"typeName\":\"心率\",\"itemName\":\"次/分\",\"value\":\"72\"},"
                        + "{\"type\":3,\"typeName\":\"血压\",\"itemName\":\"血压\",\"value\":\"120/80\"}]",
                new TypeToken<List<SimpleHealthMsgBean>>() {});
        RecyclerView healthList = show(new HealthInfoAdapter(activity, health));
        // For type 2, itemName "次/分" fills the unit view beside value 72.
        assertEquals("次/分", text(healthList.getChildAt(0), R.id.health_info_unit));
        assertEquals("72", text(healthList.getChildAt(0), R.id.health_info_value));
        assertEquals("", text(healthList.getChildAt(1), R.id.health_info_unit)); // the title already names it

        // Each string is split on ':'. "面色:红润" gives content 红润, while "a:b:c" has three parts and
        // leaves the title empty.
        RecyclerView complexion = show(new ComplexionInfoAdapter(activity, new String[]{"面色:红润", "a:b:c"}));
        assertEquals("红润", text(complexion.getChildAt(0), R.id.complexion_info_content));
        assertEquals("", text(complexion.getChildAt(1), R.id.complexion_info_title));
    }

    /**
     * Wraps the item in a mutable ArrayList, so an adapter that clears or adds to its list is not
     * stopped by an immutable singleton.
     */
    private static <T> List<T> one(T item) {
        return new ArrayList<>(Collections.singletonList(item));
    }

    @Test
    public void listsKeepTheItemsTheyAreGivenAndRefreshedWith() {
        List<ServiceTypeBean> services = one(new ServiceTypeBean());
        List<InstitutionsBean> orgs = one(new InstitutionsBean());
        List<InstitutionsBean> beadhouses = one(new InstitutionsBean());
        List<PreorderBean> orders = one(new PreorderBean());
        List<RemindBean> reminds = one(new RemindBean());
        List<FinanceProductBean.MsgEntityBean.LIST1Bean> funds = one(new FinanceProductBean.MsgEntityBean.LIST1Bean());
        List<SimpleHealthMsgBean> readings = one(new SimpleHealthMsgBean());
        ServiceGridAdapter grid = new ServiceGridAdapter(activity, services);
        InstitutionsAdapter orgList = new InstitutionsAdapter(activity, orgs);
        BeadhouseAdapter beadhouseList = new BeadhouseAdapter(activity, beadhouses);
        NursingRecordAdapter orderList = new NursingRecordAdapter(activity, orders);
        MemorandumRemindAdapter remindList = new MemorandumRemindAdapter(activity, reminds, null);
        FinanceRecommendAdapter fundList = new FinanceRecommendAdapter(activity, funds);
        HealthInfoAdapter readingList = new HealthInfoAdapter(activity, readings);
        // Each adapter is refreshed with the very list it was built with; the counts below show
        // that none lost its one item.
        grid.refresh(services);
        orgList.refresh(orgs);
        beadhouseList.refresh(beadhouses);
        orderList.refresh(orders);
        remindList.refresh(reminds);
        fundList.refresh(funds);
        readingList.refresh(readings);
        PromotionInformationAdapter promotions = new PromotionInformationAdapter(activity, new JSONArray("[{\"knwldgId\":\"k7\"}]"));
        RecyclerView.Adapter<?>[] adapters = {grid, orgList, beadhouseList, orderList, remindList, fundList, readingList, promotions};
        List<Integer> counts = new ArrayList<>();
        for (RecyclerView.Adapter<?> adapter : adapters) {
            counts.add(adapter.getItemCount());
        }
        // The service grid counts 2 for one bean because of its trailing all-services cell; every
        // other adapter counts 1.
        assertEquals(Arrays.asList(2, 1, 1, 1, 1, 1, 1, 1), counts);
    }

    /** A recycled holder shows its new row and leaves the old row's bean alone. */
    @Test
    public void reboundHolderShowsItsOwnRow() {
        List<MemoRemindBean> memos = Arrays.asList(new MemoRemindBean(), new MemoRemindBean());
        MemoRemindAdapter memoAdapter = new MemoRemindAdapter(activity, memos, null);
        // Arrays.asList has a fixed size, so memos itself cannot grow or shrink here.
        memoAdapter.refresh(memos, true);
        FrameLayout parent = new FrameLayout(activity);
        // Creates and binds the holder directly, with no RecyclerView, to reuse one holder for two
        // positions.
        MemoRemindAdapter.ViewHolder memo = memoAdapter.createViewHolder(parent, 0);
        memoAdapter.bindViewHolder(memo, 0);
        memo.mCheckView.setChecked(true);
        memoAdapter.bindViewHolder(memo, 1);
        // After the holder moves to row 1, bean 0 must still hold the true set while it was shown,
        // so rebinding does not write over the old row's bean.
        assertTrue(memos.get(0).isChecked());

        PopupWindownAdapter popupAdapter = new PopupWindownAdapter(activity,
                Arrays.asList(new BasicBean(0, "无图"), new BasicBean(R.drawable.remind_icon1, "有图")), null);
        PopupWindownAdapter.ViewHolder popup = popupAdapter.createViewHolder(parent, 0);
        popupAdapter.bindViewHolder(popup, 0);
        popupAdapter.bindViewHolder(popup, 1);
        assertEquals(View.VISIBLE, popup.mPicture.getVisibility());
    }

    @Test
    public void homeGridReportsTappedCell() {
        final List<Object> taps = new ArrayList<>();
        // Labels and icons are paired by index, and the callback receives the tapped cell's
        // position.
        RecyclerView grid = show(new HomeParentGridAdapter(activity, new String[]{"健康", "提醒"},
                new int[]{R.drawable.health_msg_icon_0, R.drawable.remind_icon1}, new CCBCallBack() {
            @Override
            public void callback(Object data) {
                taps.add(data);
            }
        }));
        assertEquals("提醒", text(grid.getChildAt(1), R.id.grid_item_txt));
        grid.getChildAt(1).findViewById(R.id.rel_home_parent_view).performClick();
        // Tapping the second cell reports the Integer 1.
        assertEquals(Arrays.asList((Object) 1), taps);
    }

    @Test
    public void slideListRevealsDeleteAndEdit() {
        SlideListView list = new SlideListView(activity);
        ListViewSlideAdapter adapter = new ListViewSlideAdapter(activity, Arrays.asList("a", "b"));
        final List<String> taps = new ArrayList<>();
        adapter.setOnClickListenerEditOrDelete(new ListViewSlideAdapter.OnClickListenerEditOrDelete() {
            @Override
            public void OnClickListenerEdit(int position) {
                taps.add("edit " + position);
            }

            @Override
            public void OnClickListenerDelete(int position) {
                taps.add("delete " + position);
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup row = (ViewGroup) list.getChildAt(1);
        // The row's last child is the sliding content, and its first child is the menu whose width
        // is checked below.
        View content = row.getChildAt(row.getChildCount() - 1);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Drags left from x 400 to 200 through the row's middle. The short first move to 380
        // starts the gesture before the long move to 200.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 380, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, y, 0));
        // One second of looper time lets the row settle after the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int menuWidth = row.getChildAt(0).getWidth();
        // The content moved left by exactly the menu width, so the menu is fully shown.
        assertEquals(-menuWidth, (int) content.getTranslationX());

        row.findViewById(R.id.memo_remind_delete).performClick();
        row.findViewById(R.id.memo_remind_edit).performClick();
        // Both buttons report position 1, the swiped row, in click order.
        assertEquals(Arrays.asList("delete 1", "edit 1"), taps);
    }
}
