/*
 * Renders home-page adapters inside a bare Activity and checks the text they bind and the page
 * each tap opens. The adapters are shown in a real RecyclerView or ViewPager, with beans parsed
 * from server-shaped JSON by GsonUtils. Taps that lead to H5 pages start WebActivity, and opened()
 * checks that intent, then returns the route and parameters the adapter left in GlobalDataHelper.
 * setUp points ServerSetting at a closed port so image loads go nowhere. tearDown clears that
 * property, the pkMember preference and the three native_* keys, so no test sees another's state.
 */
package com.symetor.ecpmobile.ecp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.symetor.ecpmobile.ecp.activity.home.health.HealthActivity;
import com.symetor.ecpmobile.ecp.app.ServerSetting;
import com.symetor.ecpmobile.ecp.bean.FinanceProductBean;
import com.symetor.ecpmobile.ecp.bean.InstatusMessageBean;
import com.symetor.ecpmobile.ecp.bean.InstitutionsBean;
import com.symetor.ecpmobile.ecp.bean.PreorderBean;
import com.symetor.ecpmobile.ecp.bean.RelativesMsgBean;
import com.symetor.ecpmobile.ecp.bean.RemindBean;
import com.symetor.ecpmobile.ecp.bean.ServiceTypeBean;
import com.symetor.ecpmobile.ecp.utils.GsonUtils;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseApplication;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Each list binds the server's beans and a tap opens its H5 page (or screen). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AdapterPagesTest {

    /**
     * Hosts each list and is the activity whose started intents the shadow reports.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // pictures load from a closed loopback port instead of the servers the adapters name
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:9");
        // A plain Activity with no layout is enough, because show() and the ViewPager test replace
        // its content.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerSetting.PROPERTY);
        // Only personCardsOpenHealthOrDevicePages writes pkMember, but it is cleared after every
        // test.
        SharedPreferencesHelper.getInstance().clear("pkMember");
        for (String key : new String[]{"native_src", "native_dest", "native_params"}) {
            GlobalDataHelper.getInstance().clear(key);
        }
    }

    /**
     * The 480 by 4000 size gives room for all rows used here, and idling the looper finishes
     * layout so getChildAt returns bound rows.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 4000));
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The H5 route and parameters the last tap opened in WebActivity. */
    private String opened() {
        // getNextStartedActivity consumes the intent, so each tap must be followed by exactly one
        // call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("appccbecpmobileocc_web", intent.getAction());
        // The extra is JSON with escaped slashes, and these are undone before matching the
        // transfer URL.
        String webData = intent.getStringExtra("webData").replace("\\/", "/");
        assertTrue(webData, webData.contains("/home/occwebc/index.jsp#/transfer"));
        // Joins route and params with a space. When no params are stored, the result ends in a
        // space, as in "allClassification ".
        return GlobalDataHelper.getInstance().getString("native_dest") + " " + GlobalDataHelper.getInstance().getString("native_params");
    }

    @Test
    public void servicePageListsOpenServiceAndOrganizationPages() {
        List<ServiceTypeBean> services = GsonUtils.genObj("[{\"pkPrimaryClass\":3,\"name\":\"助餐\",\"logoPath\":\"a.png\"},"
                + "{\"pkPrimaryClass\":4,\"name\":\"助浴\",\"logoPath\":\"b.png\"}]", new TypeToken<List<ServiceTypeBean>>() {});
        RecyclerView grid = show(new ServiceGridAdapter(activity, services));
        // Two services give three cells, because the grid appends a "全部" cell after them.
        assertEquals(3, grid.getChildCount());
        assertEquals("全部", text(grid.getChildAt(2), R.id.grid_item_txt));
        grid.getChildAt(1).findViewById(R.id.lin_service_grid).performClick();
        // classify comes from pkPrimaryClass 4, quoted as a string, and pkServiceName from the
        // tapped cell's name.
        assertEquals("serviceList {\"classify\": \"4\",\"pkServiceName\":\"助浴\"}", opened());
        grid.getChildAt(2).findViewById(R.id.lin_service_grid).performClick();
        assertEquals("allClassification ", opened());

        List<InstitutionsBean> orgs = GsonUtils.genObj("[{\"pkOrganization\":42,\"name\":\"幸福院\",\"street\":\"长安街1号\",\"orgPhoto1\":\"p1.jpg\"},"
                + "{\"pkOrganization\":43},{\"pkOrganization\":44},{\"pkOrganization\":45}]", new TypeToken<List<InstitutionsBean>>() {});
        RecyclerView beadhouses = show(new BeadhouseAdapter(activity, orgs));
        // Four organizations are bound, but only three rows appear.
        assertEquals(3, beadhouses.getChildCount());
        assertEquals("长安街1号", text(beadhouses.getChildAt(0), R.id.institutions_address));
        beadhouses.getChildAt(0).performClick();
        // The bean has only orgPhoto1, so img1 is "p1.jpg" and img2 through img5 are sent as empty
        // strings.
        assertEquals("orgDetail {\"pkOrganization\":\"42\",\"img1\":\"p1.jpg\",\"img2\":\"\",\"img3\":\"\",\"img4\":\"\",\"img5\":\"\"}", opened());
    }

    @Test
    public void childHomeListsShowRemindsOrdersAndInstitutions() {
        List<RemindBean> reminds = GsonUtils.genObj("[{\"pkRemindSettings\":9,\"version\":2,\"title\":\"复查\",\"remindTime\":1700000000000,"
                + "\"remindStatus\":{\"key\":\"Reminded\",\"value\":\"已提醒\"}}]", new TypeToken<List<RemindBean>>() {});
        RecyclerView remindList = show(new MemorandumRemindAdapter(activity, reminds, null));
        // The status's value field, not its key, is what the row shows.
        assertEquals("已提醒", text(remindList.getChildAt(0), R.id.memo_remind_other));
        remindList.getChildAt(0).findViewById(R.id.rel_remind).performClick();
        // The adapter quotes both version 2 and key 9 as strings.
        assertEquals("addRemindMsg {\"version\":\"2\",\"pkRemindSettings\":\"9\"}", opened());

        List<PreorderBean> orders = GsonUtils.genObj("[{\"serviceType\":{\"name\":\"上门护理\",\"summary\":\"每周两次\"},"
                + "\"startDate\":1700000000000,\"orderStatus\":{\"key\":\"Confirmed\",\"value\":\"已确认\"}}]", new TypeToken<List<PreorderBean>>() {});
        RecyclerView orderList = show(new NursingRecordAdapter(activity, orders));
        assertEquals("上门护理", text(orderList.getChildAt(0), R.id.nursing_record_title));
        // The order's status value is shown in the view named distance_day.
        assertEquals("已确认", text(orderList.getChildAt(0), R.id.nursing_record_distance_day));

        List<InstitutionsBean> orgs = GsonUtils.genObj("[{\"pkOrganization\":5,\"name\":\"敬老院\"}]", new TypeToken<List<InstitutionsBean>>() {});
        RecyclerView orgList = show(new InstitutionsAdapter(activity, orgs));
        orgList.getChildAt(0).performClick();
        // Unlike BeadhouseAdapter, this adapter sends pkOrganization 5 as an unquoted number and
        // no image fields.
        assertEquals("orgDetail {\"pkOrganization\":5}", opened());
    }

    @Test
    public void financeAndPromotionListsOpenTheirPages() {
        FinanceProductBean product = GsonUtils.genObj("{\"msgEntity\":{\"LIST1\":[{\"Fnd_Nm\":\"养老理财\",\"EpcPt_Rate\":\"4.1\","
                + "\"FTm_Ivs_Lwst_Amt\":\"500\",\"Rght_Ntc_Sgnt_Ind\":\"1\"}]}}", FinanceProductBean.class);
        RecyclerView finance = show(new FinanceRecommendAdapter(activity, product.getMsgEntity().getLIST1()));
        // EpcPt_Rate "4.1" is shown with two decimals and a percent sign, giving "4.10%".
        assertEquals("4.10%", text(finance.getChildAt(0), R.id.finance_recommend_value1));
        assertEquals("500元起购", text(finance.getChildAt(0), R.id.finance_recommend_value5));
        finance.getChildAt(0).performClick();
        String page = opened();
        // The whole fund record is embedded as fundInfo, followed by prePage "transfer".
        assertTrue(page, page.startsWith("fundDetail {\"fundInfo\":{") && page.contains("\"Fnd_Nm\":\"养老理财\"")
                && page.endsWith("},\"prePage\":\"transfer\"}"));

        // Takes no data, and the finance button on its second row opens corpPensionList with no
        // params.
        RecyclerView others = show(new OtherServiceAdapter(activity));
        others.getChildAt(1).findViewById(R.id.rel_other_finance).performClick();
        assertEquals("corpPensionList ", opened());

        // Starts with null data and is filled later through updateData, so the looper is idled
        // again before reading the row.
        PromotionInformationAdapter promotions = new PromotionInformationAdapter(activity, null);
        RecyclerView promotionList = show(promotions);
        promotions.updateData(new JSONArray("[{\"knwldgId\":\"k7\",\"knwldgTitle\":\"冬季养生\",\"knwldgUpdateTm\":\"2026-12-01 08:00:00\"}]"));
        shadowOf(Looper.getMainLooper()).idle();
        // The update time "2026-12-01 08:00:00" is cut to its date part.
        assertEquals("2026-12-01", text(promotionList.getChildAt(0), R.id.promotion_information_time));
        promotionList.getChildAt(0).performClick();
        assertEquals("knwldgDetail {\"knwldgId\":\"k7\",\"detailSourcePage\":\"homePage\"}", opened());
    }

    @Test
    public void personCardsOpenHealthOrDevicePages() {
        // Stores member 7 as the current member; the equipment taps below are refused for "8" and
        // allowed for "7".
        SharedPreferencesHelper.getInstance().put("pkMember", "{\"_sys_sto_key_\":\"7\"}");
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(480, 400));

        List<RelativesMsgBean> relatives = GsonUtils.genObj("[{\"pkMember\":7,\"pkUser\":3,\"name\":\"张三\",\"nickName\":\"爸爸\",\"age\":80}]",
                new TypeToken<List<RelativesMsgBean>>() {});
        PersionInfoCardAdapter cards = new PersionInfoCardAdapter(activity, relatives);
        pager.setAdapter(cards);
        shadowOf(Looper.getMainLooper()).idle();
        View card = pager.getChildAt(0);
        // Name and nickname are joined as 张三(爸爸).
        assertEquals("张三(爸爸)", text(card, R.id.health_persion_name));
        card.performClick();
        Intent health = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthActivity.class.getName(), health.getComponent().getClassName());
        // pkMember is quoted as "7" while pkUser stays the number 3.
        assertEquals("{\"pkMember\":\"7\",\"pkUser\":3}", health.getStringExtra("data"));
        // refresh replaces the cards. The new bean has no nickname, so the name shows without
        // parentheses.
        cards.refresh(GsonUtils.genObj("[{\"pkMember\":8,\"name\":\"李四\"}]", new TypeToken<List<RelativesMsgBean>>() {}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李四", text(pager.getChildAt(0), R.id.health_persion_name));

        List<InstatusMessageBean> status = GsonUtils.genObj("[{\"member\":{\"personalInfo\":{\"name\":\"张三\",\"sex\":{\"value\":\"男\"}}},"
                + "\"signUp\":{\"servicePoint\":{\"organization\":{\"name\":\"幸福院\"}}}}]", new TypeToken<List<InstatusMessageBean>>() {});
        // "8" is not the stored member 7, so the equipment tap below only shows a toast.
        pager.setAdapter(new HealthInfoCardAdapter(activity, status, "8"));
        shadowOf(Looper.getMainLooper()).idle();
        card = pager.getChildAt(pager.getChildCount() - 1);
        assertEquals("幸福院", text(card, R.id.health_persion_address));
        card.findViewById(R.id.health_person_equipment).performClick();
        assertEquals("不能查看亲友的个人设备", ShadowToast.getTextOfLatestToast());
        pager.setAdapter(new HealthInfoCardAdapter(activity, status, "7"));
        shadowOf(Looper.getMainLooper()).idle();
        // With "7" matching the stored member, the add-equipment button opens the addEquipment
        // page with no params.
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.add_person_equipment).performClick();
        assertEquals("addEquipment ", opened());
    }
}
