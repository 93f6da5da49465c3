/*
 * Exercises the push channel under Robolectric. One test runs the SDK end to end against a local
 * PushServer: init and the bind intent, then the handshake and a WAKE_UP, then the
 * acknowledgement, the shown notification, the opened MainActivity and the wake lock. The other
 * tests drive PushTransceiver's buffered reads and PDUCodec's encoding and decoding directly. Each
 * test starts with a reset SDK and a fresh server whose port is written into the host list, and
 * ends by clearing the saved connect flag, destroying the SDK and closing the server. As the codec
 * tests show, a frame is one command byte, a two-byte length counting everything after the first
 * three bytes, a two-byte magic, a status byte, a four-byte sequence, and then the payload.
 */
package com.rallerex.android.push.transceiver;

import static com.rallerex.android.push.PushTestSupport.hostList;
import static com.rallerex.android.push.PushTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.os.Looper;
import android.os.PowerManager;

import com.rallerex.android.common.security.AESUtil;
import com.rallerex.android.push.PushTestSupport;
import com.rallerex.android.push.api.PushApplication;
import com.rallerex.android.push.api.PushManager;
import com.rallerex.android.push.api.RecordingCallBack;
import com.rallerex.android.push.internal.PushService;
import com.rallerex.android.push.util.StringUtils;
import com.rallerex.push.tool.DeviceUUID;
import com.rallerex.push.tool.UserConnectUtil;
import com.symetor.ecpmobile.ecp.activity.MainActivity;
import com.symetor.ecpmobile.ecp.app.ServerSetting;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.screen.tool.KeepLiveActivity;
import com.symetor.stub.backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

import standin.push.PushServer;

/**
 * The shadow applies to every test in this class, not only to the code path under test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushConnectionTest.ShadowLocalServerSocket.class)
public class PushConnectionTest {

    /** Robolectric cannot create the abstract-namespace socket PushSDK locks its instance with. */
    @Implements(LocalServerSocket.class)
    public static class ShadowLocalServerSocket {
        /**
         * Both bodies are empty, so construction ignores the name and creates no socket.
         */
        @Implementation
        protected void __constructor__(String name) {
        }

        @Implementation
        protected void close() {
        }
    }

    private Application app;
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Resets SDK state left by an earlier test before the new server and host list are set up.
        PushTestSupport.resetSdk();
        server = new PushServer();
        // Points this host list entry at the server's freshly chosen port, which the handshake
        // assertions below depend on.
        hostList(app, "endpoint_debug", server.getPort());
    }

    @After
    public void tearDown() {
        // Clears the connect flag saved under this device's UUID, then destroys the SDK and closes
        // the server, so no connection or stored flag carries into the next test.
        UserConnectUtil.save(new DeviceUUID(app).getMyUUID(), false);
        PushSDK.destory();
        server.close();
    }

    @Test
    public void messageOverLongConnectionBecomesNotificationOpeningMainActivity() throws Exception {
        RecordingCallBack callBack = new RecordingCallBack(app);
        PushApplication.getInstance(app).init(new Intent(app, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), callBack);
        PushManager.getInstance(app).connect();

        // The bind broadcast reaches PushService through PushServiceReceiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent bind = null;
        // Drains every started-service intent and keeps the last one aimed at PushService; intents
        // for any other service are skipped.
        for (Intent it; (it = shadowOf(app).getNextStartedService()) != null; ) {
            if (PushService.class.getName().equals(it.getComponent().getClassName())) {
                bind = it;
            }
        }
        assertNotNull("METHOD did not reach PushService", bind);
        assertEquals("method_bind", bind.getStringExtra("method"));
        // Robolectric only records startService calls, so the service is built here from the bind
        // intent and onStartCommand is run by hand with flags 0 and start id 1.
        PushService service = Robolectric.buildService(PushService.class, bind).create().startCommand(0, 1).get();
        // The foreground notification names a channel the app has created (API 26+).
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(shadowOf(service).getLastForegroundNotification().getChannelId()));
        // Screen off opens the keep-alive page while PushService runs.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes this intent, so the later check after firing the
        // notification sees only the MainActivity start.
        assertEquals(KeepLiveActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Waits up to 10 s of real time for the client's handshake; its 128-byte payload matches
        // the body size the codec test derives for a HANDSHAKE frame.
        assertTrue("no handshake", server.awaitHandshake(10000));
        assertEquals(128, server.getHandshakePayloadLength());
        // The stand-in cannot decrypt the RSA handshake, so it is handed the session key here.
        Object transceiver = ReflectionHelpers.getField(PushSDK.getInstantce(app), "transeiver");
        // The private fields transeiver and key are read by name, so renaming either one breaks
        // this test at run time, not at compile time.
        server.setSessionKey((byte[]) ReflectionHelpers.getField(transceiver, "key"));

        // Sends message id 42 to this package. The detail field is itself a JSON string, hence the
        // doubled escapes, and its id r7 is what KEY_MESSAGE and native_params are checked for
        // later.
        server.wakeUp(app.getPackageName(), 42, "{\"data\":{\"msgId\":42,\"showFlag\":\"Y\",\"title\":\"Visit\","
                + "\"desc\":\"Nurse at 9\",\"detail\":\"{\\\"id\\\":\\\"r7\\\"}\"}}");
        // Waits up to 10 s for the client's acknowledgement of message 42.
        PushServer.Ack ack = server.awaitAck(42, 10000);
        assertNotNull(ack);
        assertEquals(20, ack.status);

        // idleUntil polls for up to 5 s until the callback is recorded; the recorded line then
        // starts with the method name and the id 42.
        idleUntil(() -> callBack.last("onMessageArrived") != null, 5000);
        assertTrue(callBack.last("onMessageArrived").startsWith("onMessageArrived 42 "));

        // The notification is posted under the message id, 42.
        Notification n = shadowOf(nm).getNotification(42);
        assertNotNull(n);
        assertEquals("Visit", shadowOf(n).getContentTitle().toString());
        assertEquals("Nurse at 9", shadowOf(n).getContentText().toString());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));

        // Firing the PendingIntent records an activity start, which getNextStartedActivity then
        // returns.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("KEY_MESSAGE").contains("r7"));
        assertEquals(42, opened.getIntExtra("KEY_MESSAGE_ID", 0));
        // MainActivity (its servers at the backend stand-in) opens the reminder the message names.
        BackendStandIn backend = BackendStandIn.start(0);
        // The property points MainActivity's server address at the backend; the finally block
        // clears it and stops the backend even when an assertion fails, so later tests see
        // neither.
        System.setProperty(ServerSetting.PROPERTY, backend.address());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
            Intent page = null;
            // Keeps the last started intent that carries the web page action and ignores any other
            // starts MainActivity makes.
            for (Intent it; (it = shadowOf(main).getNextStartedActivity()) != null; ) {
                page = "appccbecpmobileocc_web".equals(it.getAction()) ? it : page;
            }
            assertNotNull(page);
            assertEquals("remindDetail", GlobalDataHelper.getInstance().getString("native_dest"));
            assertEquals("{\"pkRemindMessage\":\"r7\"}", GlobalDataHelper.getInstance().getString("native_params"));
        } finally {
            System.clearProperty(ServerSetting.PROPERTY);
            backend.stop();
        }

        // The message also lights the screen through ScreenControlBroadcast.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // getLatestWakeLock returns the most recently created wake lock, and it must still be held
        // after everything above.
        assertNotNull(lock);
        assertTrue(lock.isHeld());
    }

    @Test
    public void frameSplitOverTwoReadsIsDecoded() throws Exception {
        // One 10-byte WAKE_UP frame: command 4, length 7, magic 0, status 20, sequence 1 and no
        // payload.
        final byte[] wire = {4, 0, 7, 0, 0, 20, 0, 0, 0, 1};
        // The overridden read hands out 5 bytes per call instead of reading a socket, so the frame
        // arrives in two halves.
        PushTransceiver transceiver = new PushTransceiver(null, app) {
            int at;

            @Override
            protected int read(ByteBuffer dst) {
                dst.put(wire, at, 5);
                at += 5;
                return 5;
            }
        };
        ByteBuffer buf = ByteBuffer.allocate(64);
        // After the first read the buffer holds only 5 of the 10 bytes, so no frame can be decoded
        // yet; the result is the 5 that the read reported.
        assertEquals(5, transceiver.messageReceived(buf));
        // The whole WAKE_UP, before any handshake, is answered with a failure ack; a garbled one ends the loop (-1).
        assertEquals(5, transceiver.messageReceived(buf));
    }

    @Test
    public void codecRoundTripsFrames() throws Exception {
        // The session key is the MD5 of a fixed string, so it is the same 16 bytes on every run.
        byte[] key = StringUtils.md5("session");
        PDU wake = new PDU(Command.WAKE_UP);
        wake.setMagic((short) 0x1234);
        wake.setStatus((byte) 20);
        wake.setSequence(77);
        wake.setPayload(StringUtils.toBytes("{\"data\":{}}"));
        ByteBuffer frame = PDUCodec.encode(wake, key);
        // Byte 0 is the command (4 for WAKE_UP), and the short at offset 1 equals the frame size
        // minus 3.
        assertEquals(0x04, frame.get(0));
        assertEquals(frame.remaining() - 3, frame.getShort(1));
        PDU back = PDUCodec.decode(frame, key);
        assertEquals(Command.WAKE_UP, back.getCommand());
        assertEquals(0x1234, back.getMagic());
        assertEquals(77, back.getSequence());
        assertEquals("{\"data\":{}}", StringUtils.toUtf8(back.getPayload()));

        PDU ack = new PDU(Command.WAKE_UP_ACK);
        ack.setSequence(77);
        ack.setStatus((byte) 41);
        ack.setMagic((short) 47);
        ByteBuffer ackFrame = PDUCodec.encode(ack, key);
        // With no payload the ack is exactly 10 bytes: command 5, length 7, magic 47 as 0 47,
        // status 41, and sequence 77 as 0 0 0 77.
        assertEquals(ByteBuffer.wrap(new byte[]{5, 0, 7, 0, 47, 41, 0, 0, 0, 77}), ackFrame);

        PDU hello = new PDU(Command.HANDSHAKE);
        hello.setPayload(new byte[49]);
        // A 49-byte handshake payload encodes to a 128-byte body, so the length field reads 7 +
        // 128 = 135.
        assertEquals(135, PDUCodec.encode(hello, key).getShort(1));
        // A heartbeat is a single command byte with no header, and a lone 3 decodes to the shared
        // HEARTBEAT_ACK instance.
        assertEquals(1, PDUCodec.encode(PDU.HEARTBEAT, key).remaining());
        assertSame(PDU.HEARTBEAT_ACK, PDUCodec.decode(ByteBuffer.wrap(new byte[]{3}), key));
    }

    @Test
    public void codecRejectsBadFrames() throws Exception {
        byte[] key = StringUtils.md5("session");
        // A lone byte 0x42 is rejected as ILLEGAL outright, rather than returning null to wait for
        // more data.
        assertSame(PDU.ILLEGAL, PDUCodec.decode(ByteBuffer.wrap(new byte[]{0x42}), key));
        // A client never accepts a HANDSHAKE or a WAKE_UP_ACK from the server.
        assertSame(PDU.ILLEGAL, PDUCodec.decode(ByteBuffer.wrap(new byte[]{0, 0, 7, 0, 0, 20, 0, 0, 0, 1}), key));
        assertSame(PDU.ILLEGAL, PDUCodec.decode(ByteBuffer.wrap(new byte[]{5, 0, 7, 0, 0, 20, 0, 0, 0, 1}), key));
        // Lengths outside 7..4096.
        assertSame(PDU.ILLEGAL, PDUCodec.decode(ByteBuffer.wrap(new byte[]{4, 0, 6, 0, 0, 20, 0, 0, 0, 1}), key));
        // Length 6 is one below the minimum; the bytes 0x10 0x01 read as 4097, one above the
        // maximum.
        assertSame(PDU.ILLEGAL, PDUCodec.decode(ByteBuffer.wrap(new byte[]{4, 0x10, 1, 0, 0, 20, 0, 0, 0, 1}), key));

        // A frame cut short waits for the rest: nothing is consumed.
        ByteBuffer partial = ByteBuffer.wrap(new byte[]{4, 0, 30, 0, 0, 20, 0, 0, 0, 1, 9, 9});
        // Length 30 needs 33 bytes in all, but only 12 are present, so decode returns null and
        // leaves the position at 0 for the next read to append to.
        assertNull(PDUCodec.decode(partial, key));
        assertEquals(0, partial.position());

        // A payload not sealed with the session key fails.
        ByteBuffer sealed = ByteBuffer.allocate(26);
        // The buffer is 26 bytes: the 10-byte header plus 16 bytes of ciphertext for the three
        // plain bytes. The length 23 counts everything but the first three bytes.
        sealed.put((byte) 4).putShort((short) 23).putShort((short) 0).put((byte) 20).putInt(1)
                .put(AESUtil.encrypt(StringUtils.md5("other"), new byte[]{1, 2, 3}));
        sealed.flip();
        // Any exception passes; decode is not required to return ILLEGAL here.
        try {
            PDUCodec.decode(sealed, key);
            fail("decrypted with the wrong key");
        } catch (Exception expected) {
        }
    }
}
