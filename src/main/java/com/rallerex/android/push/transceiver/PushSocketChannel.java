/*
 * Manages one non-blocking TCP SocketChannel for the push connection. connectServer opens and
 * connects it, and eventLoop registers it with a Selector and waits for readable data, passing
 * each read to the subclass's messageReceived. The loop runs until the subclass returns -1, the
 * inactivity check ends it, or an exception occurs, and close then releases both channel and
 * selector. read and write are the byte-level I/O the subclass builds on.
 */
package com.rallerex.android.push.transceiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rallerex.android.push.api.PushSettings;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * 抽象了连接，关闭，读，写操作<br>
 */
abstract class PushSocketChannel extends AbstartTransceiver implements Transceiver, Runnable{

	private Selector 		selector;  
	private SocketChannel 	channel;
	private Context context = null;
	public PushSocketChannel(Context context){
		this.context = context;
	}
	protected void connectServer(InetSocketAddress endpoint) throws Exception {
		createSocketChannel();

		if (channel != null) {
			if (!channel.connect(endpoint)) { //非阻塞连接时调用connect()或finishConnect()是异步的，所以意味着调用的时候连接还没建立，故前者返回false
				if (!channel.finishConnect()) {
					// Polling budget is the connect timeout in whole seconds, one finishConnect
					// per second: 10000 ms gives up to 10 tries, while anything under 1000 ms
					// gives none, so the method can return with the connect still pending.
					final long sec = TimeUnit.MILLISECONDS.toSeconds(getConnectTimeout());
					for (int i = 0; i < sec; i++) {
						if (!channel.finishConnect()) {
							TimeUnit.SECONDS.sleep(1);
						} else {
							break;
						}
					}
				}
			}
		}
	}

	protected void eventLoop(){
		try {
			selector = Selector.open();   
			channel.register(selector, SelectionKey.OP_READ);  
			// One buffer serves the whole loop, so a frame split across two reads stays in it
			// between messageReceived calls.
			ByteBuffer buf = ByteBuffer.allocate(bufferSize);   
			while(isConnected()){  
				
				// Status 1 is broadcast on every pass of the loop, not just once after connecting.
				Intent intent_connect = new Intent("com.rallerex.android.push.action.NETWORK_STATE_CHANGE");
				intent_connect.putExtra("KEY_STATUS_CODE", 1);
				intent_connect.setPackage(context.getPackageName());
				context.sendBroadcast(intent_connect);
				
				if(PushSettings.isDebugMode()) {
					Log.i("Transceiver", ">> eventLoop()");
				}
				if (selector.select(soTimeout) != 0) {
					 
					Iterator<SelectionKey> iter = selector.selectedKeys().iterator();  
					while(iter.hasNext()) {  
						SelectionKey key = iter.next();
						// The selector never clears its selected set itself, so without this
						// removal the same key would be handled again.
						iter.remove();
						if (key.isReadable()) {  
							// Returning still runs the finally block, so a -1 from the subclass
							// closes the connection.
							if(messageReceived(buf) == -1){
								return;
							}
						}
					}
				} else {
					//活动超时时，该方法返回true,结束event loop
					if (activeTimeout(soTimeout)) {  
						break;
					}
				}

			}  
		}catch(Exception e){
			e.printStackTrace();
		}finally {  
			close(); 
		}  
	}

	/**
	 * 创建非阻塞的SocketChannel并设置socket参数
	 * @throws Exception
	 */
	private void createSocketChannel() throws Exception{
		channel = SocketChannel.open();
		channel.configureBlocking(false);
		Socket socket = channel.socket();

		socket.setTcpNoDelay(true);//立即发送，禁用Nagle算法，机制是针对字节流，不是针对发送数据包

		socket.setSoLinger(false, 0);
		socket.setSoTimeout(soTimeout);
		socket.setReceiveBufferSize(bufferSize);// 单位字节
		socket.setSendBufferSize(bufferSize);

	}

	public void close(){
		super.close();

		if(channel != null){
			// The null check is repeated under the lock because another thread may close and clear
			// the channel between the first check and taking the lock.
			synchronized (this) {

				if (channel != null) {

					try {
						channel.close();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (selector != null) {
					try {
						selector.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		selector = null;
		channel = null;
	}

	@Override
	protected int read(ByteBuffer dst) throws IOException {
		return channel.read(dst);
	}

	@Override
	protected void write(ByteBuffer b) throws IOException {
		if (PushSettings.isDebugMode()) { 
			Log.i("Transceiver", ">> write() bytes length: " + b.remaining());
		}
        // A non-blocking write may accept fewer bytes than remain, even zero, so it is retried
        // until the buffer is empty.
        while (b.hasRemaining()){
            int bytes = channel.write(b);
            if (bytes < 0) {
                throw new EOFException();
            }
        }
	}

	@Override
	public boolean isOpen() {
		return channel != null && channel.isOpen() ? true : false;
	}
	

	@Override
	public boolean isConnected() {
		return isOpen() && channel.isConnected() ? true : false;
	}

}
