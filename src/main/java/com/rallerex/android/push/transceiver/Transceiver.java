package com.rallerex.android.push.transceiver;

/**
 * The long connection to the push server.
 */
interface Transceiver {
	boolean connect();

	boolean heartbeat();

	boolean request();

	void close();

	boolean isOpen();

	boolean isConnected();
}
