package com.symetor.ecpmobilecore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.symetor.ecpmobilecore.cache.GlobalDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest {

	@Test
	public void actionNameStartsTheAppActivityWithItsBundle() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putString("data", "{\"url\":\"index.html\"}");
		IntentHelper.startIntent2Activity(from, "appccbecpmobileocc_web", bundle);

		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals("appccbecpmobileocc_web", started.getAction());
		assertEquals(from.getPackageName(), started.getPackage());
		assertEquals("{\"url\":\"index.html\"}", started.getStringExtra("data"));
		assertEquals("com.symetor.ecpmobile.ecp.activity.WebActivity",
				started.resolveActivity(from.getPackageManager()).getClassName());
	}

	@Test
	public void unknownActionStartsNothing() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		IntentHelper.startIntent2Activity(from, "appccbecpmobileocc_nothing");
		assertNull(shadowOf(from).getNextStartedActivity());
	}

	@Test
	public void shutDownFinishesEveryActivityOnTheStack() {
		Activity one = Robolectric.buildActivity(Activity.class).setup().get();
		Activity two = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalDataHelper.getInstance().addAty(one);
		GlobalDataHelper.getInstance().addAty(two);
		IntentHelper.ShutDownAPP();
		assertTrue(one.isFinishing());
		assertTrue(two.isFinishing());
		assertTrue(GlobalDataHelper.getInstance().getAtyList().isEmpty());
	}
}
