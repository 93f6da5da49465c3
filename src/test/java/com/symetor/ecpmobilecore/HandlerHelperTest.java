/*
 * Tests HandlerHelper's listener dispatch: every registered listener receives each message once,
 * main-thread messages wait for their delay, worker messages run on another thread, pending
 * messages can be removed by what, and removed listeners receive nothing. Recorder formats each
 * message as what:arg1:obj:isMainThread and opens a latch for the worker case. Because
 * HandlerHelper is a singleton, tearDown unregisters both recorders so they don't carry over into
 * later tests.
 */
package com.symetor.ecpmobilecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HandlerHelperTest {

	static class Recorder implements HandlerHelper.HandlerListener {
		/**
		 * Thread-safe list and volatile field because a worker thread writes them while the test
		 * thread reads.
		 */
		final List<String> got = new CopyOnWriteArrayList<String>();
		final CountDownLatch latch = new CountDownLatch(1);
		volatile Thread thread;

		@Override
		public void handleMessage(Message msg, boolean isMainThread) {
			got.add(msg.what + ":" + msg.arg1 + ":" + msg.obj + ":" + isMainThread);
			thread = Thread.currentThread();
			latch.countDown();
		}
	}

	private final Recorder a = new Recorder();
	private final Recorder b = new Recorder();

	@After
	public void tearDown() {
		HandlerHelper.getInstance().removeHandleListener(a);
		HandlerHelper.getInstance().removeHandleListener(b);
	}

	@Test
	public void everyListenerGetsMainThreadMessageOnceAfterDelay() {
		HandlerHelper helper = HandlerHelper.getInstance();
		helper.addHandleListener(a);
		// Registering a twice still gives it only one copy of the message.
		helper.addHandleListener(a);
		helper.addHandleListener(b);
		helper.sendMessage(true, 2000, 119, 5, 0, "x");
		// Idling 1999 ms and then 1 ms shows the message fires exactly at its 2000 ms delay, not
		// before.
		shadowOf(Looper.getMainLooper()).idleFor(1999, TimeUnit.MILLISECONDS);
		assertTrue(a.got.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
		assertEquals("[119:5:x:true]", a.got.toString());
		assertEquals("[119:5:x:true]", b.got.toString());
	}

	@Test
	public void workerMessageRunsOffTheMainThread() throws Exception {
		HandlerHelper.getInstance().addHandleListener(a);
		// false sends to the worker; the latch waits up to 5 s. arg1 is 0 when not given.
		HandlerHelper.getInstance().sendMessage(false, 0, -2343, "job");
		assertTrue(a.latch.await(5, TimeUnit.SECONDS));
		assertEquals("[-2343:0:job:false]", a.got.toString());
		assertNotSame(Thread.currentThread(), a.thread);
	}

	@Test
	public void removedPendingMessageIsNotDelivered() {
		HandlerHelper helper = HandlerHelper.getInstance();
		helper.addHandleListener(a);
		helper.sendMessage(true, 30000, 101);
		helper.sendMessage(true, 30000, 102);
		// Removes only the pending 101; 102 still arrives after 30 s with arg1 0 and a null
		// object.
		helper.removeMessageWhat(true, 101);
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
		assertEquals("[102:0:null:true]", a.got.toString());
		// Once unregistered, a listener gets no later messages, so 103 never shows up.
		helper.removeHandleListener(a);
		helper.sendMessage(true, 0, 103);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.got.toString().contains("103"));
	}
}
