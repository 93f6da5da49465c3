/*
 * Drives the push protocol over the socket channel. request starts the heartbeat thread, connects
 * to a randomly chosen endpoint, and performs a handshake that blocks until handshakeAck, reached
 * from the event loop's read path, validates the server's reply or the connect timeout passes.
 * Incoming bytes are decoded into PDUs with this instance's key and dispatched by command, and
 * wake-ups go to RegistrationService and are acknowledged with a status and error code. Heartbeats
 * run on their own looper thread through message 999, and close broadcasts the disconnect and may
 * schedule a restart.
 */
package com.rallerex.android.push.transceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rallerex.android.push.Device;
import com.rallerex.android.push.api.PushSettings;
import com.rallerex.android.push.loadbalance.RandomLoadBalance;
import com.rallerex.android.push.util.StringUtils;
import com.rallerex.push.tool.DeviceUUID;
import com.rallerex.push.tool.UserConnectUtil;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * pdu编解码，加密，完成握手，向应用程序发送消息，发送心跳，断开重连等 介于原始byte bytebuffer数据从服务器端读取<br>
 */
class PushTransceiver extends PushSocketChannel implements Transceiver {
	private static final int DEFAULT_ACTIVE_TIMEOUT = 30000;
	private static final Object handshakeLock = new Object();
	/**
	 * Shared by all instances; validateHandshake accepts only an ack whose sequence equals the
	 * latest value, so a newer handshake invalidates an older pending one.
	 */
	private static final AtomicInteger serialNumber = new AtomicInteger();
	private static final RandomLoadBalance loadBalance = new RandomLoadBalance();
	/**
	 * Written by handshakeAck on the event-loop thread and read by the thread waiting in
	 * handshake.
	 */
	private volatile boolean handshaked = false;//握手成功？
	private final HeartBeatThread heartBeatThread;
	private final RegistrationService registration;
	private final byte[] key;
	private boolean heatBeatAck = false;
	private Handler handler = null;
	private Context context = null;
	
	public boolean isHeatBeatAck() {
		return heatBeatAck;
	}

	public void setHeatBeatAck(boolean heatBeatAck) {
		this.heatBeatAck = heatBeatAck;
	}

	public PushTransceiver(RegistrationService registration,Context context){
		super(context);
		this.context = context;
		this.registration = registration;
		// Fixed for the instance's lifetime; it is sent in the handshake payload and used to
		// encode and decode every PDU.
		this.key = StringUtils.md5(StringUtils.getUUID());
		
		this.heartBeatThread = new HeartBeatThread();
	}

	@Override
	public boolean connect(){
		try {
			if (isConnected()) {
				return true;
			}
			if (PushSettings.isDebugMode()) {
				Log.i("Transceiver", ">> connect()");
			}
			InetSocketAddress endpoint = loadBalance.select(Bundler.getEndpoints());

			connectToServer(endpoint);
			return isConnected();

		} catch (Exception e) {
			e.printStackTrace();
			close();
			return false;
		}

	}

	private boolean handshake() throws InterruptedException {
		if(!handshaked){

			PDU request = new PDU(Command.HANDSHAKE);
			request.setPayload(payload());
			request.setSequence(serialNumber.incrementAndGet());

			request.setMagic((short) 1);

			if (PushSettings.isDebugMode()) {
				Log.i("Transceiver", ">> handshake() " + request);
			}

			if(!write(request)){
				return false ;
			}
			// The ack arrives only through eventLoop, so that loop must run on another thread
			// while this one waits; if the ack is handled before the wait starts, the notify finds
			// no waiter and the call returns when the timeout ends, still reporting handshaked.
			synchronized (handshakeLock) {
				// After the wait, handshaked is read whether handshakeAck woke this thread or the
				// timeout ran out.
				handshakeLock.wait(getConnectTimeout()); //等待handshakeAck方法响应
			}
		}

		return  handshaked;
	}

    /**
	 * 长度为16+1+tokenLenght个byte
	 */
	private byte[] payload(){
		Device device = Bundler.getDevice();
		if(device == null){
			throw new NullPointerException("Device is null");
		}
		byte[] token = StringUtils.toBytes(device.getToken());
		// 17 reserves 16 bytes for the key and one for the device type, so a 32-byte token gives a
		// 49-byte payload; a key longer than 16 bytes makes the puts overflow.
		ByteBuffer buf = ByteBuffer.allocate(17 + token.length);
		buf.put(key);
		buf.put(device.getType());
		buf.put(token);
		return buf.array();
	}

	private int handshakeAck(PDU request){
		// Status 20 is the success value here and in every ack this class sends.
		handshaked = validateHandshake(request);
		if(handshaked){
			PDU response = new PDU(Command.HANDSHAKE_ACK);
			response.setSequence(request.getSequence());
			response.setStatus((byte) 20);

			// handshaked stays true only if the confirming HANDSHAKE_ACK was written.
			handshaked = write(response);
			Log.i("Transceiver", ">> handshakeAck() " + (handshaked ? "successed!" : "failed!"));
		}
		synchronized (handshakeLock) {
			// Notifying on failure too lets handshake return false at once instead of waiting out
			// the timeout.
			handshakeLock.notifyAll();
		}
		return handshaked ? 0 : -1;
	}

	private boolean validateHandshake(PDU request) {
		if(PushSettings.isDebugMode()) {
			Log.i("Transceiver", ">> handshakeAck() " + request);
		}
		byte status = request.getStatus();
		boolean valid = 20 == status && request.getSequence() == serialNumber.get();
		if (!valid) {
			Log.e("Transceiver", ">> handshakeAck() failed! " + request);
		}

		return valid;
	}

	@Override
	public boolean heartbeat() {
		if(PushSettings.isDebugMode()) {
			Log.i("Transceiver", "heartbeat: ");
		}
		return write(PDU.HEARTBEAT);
	}

	@Override
	protected int messageReceived(ByteBuffer buf) throws Exception {
		// read returns -1 at end of stream and 0 when nothing arrived; -1 is passed back so
		// eventLoop stops.
		int bytesRead = read(buf);
		if (bytesRead > 0) {
			active();
			buf.flip(); //设置标志位等为获取buf中可读的数据做准备
			while (buf.hasRemaining()) {
				// A null result stops decoding and leaves the incomplete frame's bytes for
				// compaction below.
				PDU message = PDUCodec.decode(buf, key);
				if (message == null) {
					break;
				}
				if (-1 == messageReceived(message)) {
					return -1;
				}
			}
			if (!buf.hasRemaining()) {
				buf.clear();
			} else {
				// compact() moves the partial frame to the start of the buffer so the next read
				// appends to it; with nothing decoded it only reopens the buffer behind the frame.
				buf.compact();
			}
		}
		return bytesRead;
	}

	private int messageReceived(final PDU message) throws Exception {
		if(PushSettings.isDebugMode()) {
			Log.i("Transceiver", ">> messageReceived() " + message);
		}
		
		Command cmd = message.getCommand();
		byte responseStatus = 20;
		short errorCode = 0;
		try {
			switch (cmd) {
				case HANDSHAKE_ACK:{
					return handshakeAck(message);
				}
				
				case HEARTBEAT:{
					// Each heartbeat or ack from the server schedules the next outgoing heartbeat
					// 60 s later on the heartbeat thread.
					write(PDU.HEARTBEAT_ACK);
					handler.sendEmptyMessageDelayed(999,60000) ;
					return 0;
				}
				case HEARTBEAT_ACK:{
					handler.sendEmptyMessageDelayed(999,60000) ;
					return 0;
				}
				
				case WAKE_UP:{
					// Wake-ups before the handshake completes are refused with HandshakeError.
					if (handshaked) {
						StatusCodes status = registration.onMessage(message);
						if (!StatusCodes.NoErrorsEncountered.equals(status)) {
							responseStatus = 41;
							errorCode = status.code();
						}
					} else {
						responseStatus = 41;
						errorCode = StatusCodes.HandshakeError.code();
					}
					break;
				}
				default:{
					// Any other command returns -1, which closes the connection without an ack.
					return -1;
				}
			}

		} catch (Throwable e) {
			responseStatus = 41;
			errorCode = StatusCodes.ProcessingError.code();
			Log.e("Transceiver", ">> messageReceived() Exception " + message, e);
		}

		PDU response = new PDU(Command.ack(cmd));
		response.setSequence(message.getSequence());
		response.setStatus(responseStatus);
		// The error code travels in the ack's magic field and is 0 when the message was accepted.
		response.setMagic(errorCode);
		
		write(response);
		// 1 marks a refused message but, unlike -1, keeps the connection open.
		return responseStatus == 20 ? 0 : 1;
	}

	@Override
	public boolean request() {
		boolean isSuccess = false ;
		try {
			// When already connected nothing is done and false is returned.
			if (!isConnected()) {
				// A Thread can be started only once, so the heartbeat looper thread is started on
				// the first request and kept across reconnects.
				if(!heartBeatThread.isAlive()){
					heartBeatThread.start();
				}
				if(PushSettings.isDebugMode()) {
					Log.i("Transceiver", ">> request()");
				}
				if(Bundler.getInstance().isAvailable()){
					if(connect()){
						if(handshake()){//完成握手之后采取行动，如发送心跳机制
							// Sends the first heartbeat right away; later ones are scheduled when
							// the server answers.
							handler.sendEmptyMessage(999) ;
							isSuccess = true ;
						}
					}
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			Intent intent_connect = new Intent("com.rallerex.android.push.action.NETWORK_STATE_CHANGE");
			intent_connect.putExtra("KEY_STATUS_CODE", 0);
			intent_connect.setPackage(context.getPackageName());
			context.sendBroadcast(intent_connect);
			
			close();
		}
		return isSuccess;
	}
	private boolean write(final PDU request){
		try{
			if (PushSettings.isDebugMode()) {
				Log.i("Transceiver", ">> write() " + request);
			}

			if (isConnected()) {
				ByteBuffer buf = PDUCodec.encode(request, key); 
				write(buf);
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
			close();

		}
		// False means not connected, or the write failed and the connection was closed.
		return false;
	}
	public void close() {
		// Status 2 is broadcast on every close, including those after a failed connect.
		Intent intent_disconnect = new Intent("com.rallerex.android.push.action.NETWORK_STATE_CHANGE");
		intent_disconnect.putExtra("KEY_STATUS_CODE", 2);
		intent_disconnect.setPackage(context.getPackageName());
		context.sendBroadcast(intent_disconnect);
		super.close();

		handshaked = false;
		// If UserConnectUtil reports true for this device's UUID, a restart broadcast to this
		// package is scheduled 30 s later through sendStart.
		boolean status = UserConnectUtil.getUserConnect(new DeviceUUID(context).getMyUUID());
		if (status) {
			PushSDK.getInstantce(context).getRegistrationService().sendStart(true, DEFAULT_ACTIVE_TIMEOUT);
		}
	}

	class HeartBeatThread extends Thread {
		public HeartBeatThread() {
		}
		public void run() {
			Looper.prepare();
			// handler is assigned on this thread, so it stays null until run has started; request
			// and messageReceived post to it.
			handler = new Handler(Looper.myLooper()){
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 999:
							heartbeat();
							break;
						default:
							break;
					}
				};
			};
			Looper.loop(); 
		}
	}

}
