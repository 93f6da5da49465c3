/*
 * Tests BaseActivity's annotation-driven setup: a layout from @HALayout, views found by id, click
 * listeners routed to the activity, intent extras copied into fields by type, TextView text taken
 * from GlobalDataHelper or a fixed fallback, JSON instance state kept across recreate, and
 * HandlerHelper messages delivered until destroy. DialogActivity only records what it receives in
 * fields. start() launches it with "count" and "data" extras, and each test reads those fields
 * back.
 */
package com.symetor.ecpmobilecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.symetor.ecpmobile.ecpbase.R;
import com.symetor.ecpmobilecore.annotation.BundleType;
import com.symetor.ecpmobilecore.annotation.HABundle;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HAInstanceState;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.annotation.HASetTextViewValue;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * init stores whether the bound fields were already set, which shows that binding happens
	 * before init runs.
	 */
	@HALayout(layout = R.layout.layout_ccb_dialog)
	public static class DialogActivity extends BaseActivity implements View.OnClickListener {
		@HAFindView(Id = R.id.ccb_dialog_msg)
		@HASetTextViewValue(key = "dialog_msg", value = "no message")
		TextView msg;
		@HASetListener(Id = R.id.ccb_dialog_ok)
		View ok;
		/**
		 * The defaults -1 and "unset" show whether an extra was copied in; there is never a
		 * "title" extra, so title keeps its default.
		 */
		@HABundle(name = "count", type = BundleType.INT)
		int count = -1;
		/**
		 * The extra arrives as a JSON string and must come out as a parsed object; the same field
		 * is also saved as instance state.
		 */
		@HABundle(name = "data", type = BundleType.JSONOBJECT)
		@HAInstanceState(name = "data", type = BundleType.JSONOBJECT)
		JSONObject data;
		@HABundle(name = "title")
		String title = "unset";
		View clicked;
		boolean boundAtInit;
		Message lastMessage;
		Boolean lastOnMain;

		@Override
		protected void init() {
			boundAtInit = msg != null && ok != null && data != null;
		}

		@Override
		public void onClick(View v) {
			clicked = v;
		}

		@Override
		public void handleMessage(Message msg, boolean isUIthread) {
			// Copied because the message passed to the listener may be recycled once dispatch
			// returns.
			lastMessage = Message.obtain(msg);
			lastOnMain = isUIthread;
		}
	}

	private static ActivityController<DialogActivity> start() {
		Intent intent = new Intent();
		intent.putExtra("count", 3);
		intent.putExtra("data", "{\"name\":\"Li\",\"age\":70}");
		return Robolectric.buildActivity(DialogActivity.class, intent).setup();
	}

	@Test
	public void bindsLayoutViewsListenersAndExtrasBeforeInit() {
		// The value lives in a global store, so it is set just before start and cleared just after
		// to keep it out of other tests.
		GlobalDataHelper.getInstance().put("dialog_msg", "Call 95533?");
		DialogActivity activity = start().get();
		GlobalDataHelper.getInstance().clear("dialog_msg");

		assertSame(activity.findViewById(R.id.ccb_dialog_msg), activity.msg);
		assertEquals("Call 95533?", activity.msg.getText().toString());
		assertEquals(3, activity.count);
		assertEquals("Li", activity.data.optString("name"));
		assertEquals(70, activity.data.optInt("age"));
		assertEquals("unset", activity.title);
		assertTrue(activity.boundAtInit);

		activity.ok.performClick();
		assertSame(activity.ok, activity.clicked);
	}

	@Test
	public void fixedTextIsUsedWithoutGlobalValue() {
		assertEquals("no message", start().get().msg.getText().toString());
	}

	@Test
	public void jsonInstanceStateSurvivesRecreate() {
		ActivityController<DialogActivity> controller = start();
		// Changed after start, so finding both "step" and "name" after recreate shows that the
		// saved state was restored rather than the extra parsed again.
		controller.get().data.put("step", 2);
		DialogActivity recreated = controller.recreate().get();
		assertEquals(2, recreated.data.optInt("step"));
		assertEquals("Li", recreated.data.optString("name"));
	}

	@Test
	public void receivesHandlerMessagesUntilDestroyed() {
		ActivityController<DialogActivity> controller = start();
		DialogActivity activity = controller.get();
		// The arguments are main thread, no delay, what -2348, arg1 1, arg2 2 and the object.
		HandlerHelper.getInstance().sendMessage(true, 0, -2348, 1, 2, new String[] { "ev", "1", "{}", "" });
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-2348, activity.lastMessage.what);
		assertEquals("ev", ((String[]) activity.lastMessage.obj)[0]);
		assertTrue(activity.lastOnMain);

		controller.pause().stop().destroy();
		// Reset first, so a null after idling shows that the destroyed activity no longer receives
		// messages.
		activity.lastMessage = null;
		HandlerHelper.getInstance().sendMessage(true, 0, 7);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.lastMessage);
	}
}
