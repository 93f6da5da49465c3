package standin.push;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the push server of the long connection (the endpoint meta-data host), which is not
 * part of this project. TCP on the loopback address only, one client at a time, big-endian frames
 * {@code cmd:u8 | len:u16 | magic:i16 | status:u8 | seq:i32 | payload} with len = 7 + payload, and
 * the one-byte heartbeats 0x02 / 0x03:
 * <ul>
 * <li>HANDSHAKE (0x00): answered about 100 ms later with HANDSHAKE_ACK (0x01, status 20, same
 * sequence, no payload); the client's echoed HANDSHAKE_ACK completes the handshake</li>
 * <li>HEARTBEAT (0x02): answered with HEARTBEAT_ACK (0x03); after 60 s of silence the server sends
 * a HEARTBEAT itself</li>
 * <li>{@link #wakeUp}: WAKE_UP (0x04) whose payload is the message JSON, AES/ECB/PKCS5Padding with
 * the session key; the client's WAKE_UP_ACK (0x05) is kept for {@link #awaitAck}</li>
 * </ul>
 * The handshake payload is RSA-encrypted with a public key whose private half is not in this
 * project, so this stand-in cannot read the client's session key from it: whoever sends a message
 * hands the stand-in the client's session key in-process ({@link #setSessionKey}).
 */
public class PushServer {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** A WAKE_UP_ACK as received: sequence, status (20 ok, 41 failure) and error code. */
    public static class Ack {
        public final int sequence;
        public final int status;
        public final int errorCode;

        Ack(int sequence, int status, int errorCode) {
            this.sequence = sequence;
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    private final ServerSocket serverSocket;
    private final List<Ack> acks = new ArrayList<Ack>();
    private volatile Socket client;
    private volatile boolean handshaked;
    private volatile int handshakePayloadLength;
    private volatile int heartbeats;
    private volatile byte[] sessionKey;
    private volatile boolean closed;

    public PushServer() throws IOException {
        serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "standin-push-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void setSessionKey(byte[] key) {
        this.sessionKey = key;
    }

    public int getHandshakePayloadLength() {
        return handshakePayloadLength;
    }

    public int getHeartbeats() {
        return heartbeats;
    }

    public synchronized boolean awaitHandshake(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!handshaked && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return handshaked;
    }

    public synchronized Ack awaitAck(int sequence, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            for (Ack ack : acks) {
                if (ack.sequence == sequence) {
                    return ack;
                }
            }
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return null;
    }

    /**
     * Sends one WAKE_UP frame to the connected client. The magic names the target app:
     * (short) of the Java hashCode of the lower-case md5 hex of its package name.
     */
    public void wakeUp(String packageName, int sequence, String json) throws Exception {
        if (sessionKey == null) {
            throw new IllegalStateException("no session key");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));
        byte[] payload = cipher.doFinal(json.getBytes(UTF_8));
        ByteBuffer frame = ByteBuffer.allocate(10 + payload.length);
        frame.put((byte) 0x04).putShort((short) (7 + payload.length))
                .putShort((short) md5Hex(packageName).hashCode()).put((byte) 20).putInt(sequence).put(payload);
        send(frame.array());
    }

    public void close() {
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        Socket s = client;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = serverSocket.accept();
                s.setSoTimeout(60 * 1000);
                synchronized (this) {
                    handshaked = false;
                }
                client = s;
                serve(s);
            } catch (IOException e) {
                if (closed) {
                    return;
                }
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (!closed) {
                int cmd;
                try {
                    cmd = in.read();
                } catch (SocketTimeoutException e) {
                    send(new byte[]{0x02});
                    continue;
                }
                if (cmd < 0) {
                    return;
                }
                if (cmd == 0x02) {
                    heartbeats++;
                    send(new byte[]{0x03});
                    continue;
                }
                if (cmd == 0x03) {
                    continue;
                }
                int length = in.readUnsignedShort();
                if (length < 7) {
                    return;
                }
                short magic = in.readShort();
                int status = in.readByte();
                int sequence = in.readInt();
                byte[] payload = new byte[length - 7];
                in.readFully(payload);
                if (cmd == 0x00) {
                    handshakePayloadLength = payload.length;
                    sendHandshakeAck(sequence);
                } else if (cmd == 0x01) {
                    synchronized (this) {
                        handshaked = status == 20;
                        notifyAll();
                    }
                } else if (cmd == 0x05) {
                    synchronized (this) {
                        acks.add(new Ack(sequence, status, magic));
                        notifyAll();
                    }
                } else {
                    return;
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The client writes its handshake before it waits for the answer, so the ack comes a little later. */
    private void sendHandshakeAck(final int sequence) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    ByteBuffer frame = ByteBuffer.allocate(10);
                    frame.put((byte) 0x01).putShort((short) 7).putShort((short) 0).put((byte) 20).putInt(sequence);
                    send(frame.array());
                } catch (Exception ignored) {
                }
            }
        }, "standin-push-handshake");
        t.setDaemon(true);
        t.start();
    }

    private synchronized void send(byte[] frame) throws IOException {
        Socket s = client;
        if (s == null) {
            throw new IOException("no client");
        }
        OutputStream out = s.getOutputStream();
        out.write(frame);
        out.flush();
    }

    private static String md5Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
