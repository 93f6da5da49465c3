package com.symetor.ecpmobilecore.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HTaskTest {

	@Test
	public void resultPassesFromWorkerTaskToMainThreadTask() throws Exception {
		final Object[] seen = new Object[3];
		HTask first = new HTask() {
			@Override
			public Object doTask(Object prev) {
				seen[0] = prev;
				seen[1] = Looper.myLooper() == Looper.getMainLooper();
				return "{\"code\":\"0\"}";
			}
		};
		final CountDownLatch done = new CountDownLatch(1);
		HTask second = new HTask() {
			@Override
			public Object doTask(Object prev) {
				seen[2] = prev + "@" + (Looper.myLooper() == Looper.getMainLooper());
				done.countDown();
				return null;
			}
		};
		first.addTaskAfter(second.setMainThread(true)).exe();
		for (int i = 0; i < 500 && done.getCount() > 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(first.isComplete());
		assertNull(seen[0]);
		assertEquals(false, seen[1]);
		assertEquals("{\"code\":\"0\"}@true", seen[2]);
	}

	@Test
	public void cancelStopsTheRestOfTheChain() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		final boolean[] secondRan = { false };
		HTask first = new HTask() {
			@Override
			public Object doTask(Object prev) {
				started.countDown();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// cancelled
				}
				return "late";
			}
		};
		HTask second = new HTask() {
			@Override
			public Object doTask(Object prev) {
				secondRan[0] = true;
				return null;
			}
		};
		first.addTaskAfter(second).exe();
		assertTrue(started.await(5, TimeUnit.SECONDS));
		assertFalse(first.isComplete());
		first.cancle();
		release.countDown();
		Thread.sleep(200);
		assertFalse(secondRan[0]);
	}
}
