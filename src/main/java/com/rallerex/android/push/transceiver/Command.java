/*
 * Enumerates the frame command bytes; each request id is even and its acknowledgement is the next
 * odd id, which ack() depends on. of() maps any unknown byte to ILLEGAL through a static lookup
 * table.
 */
package com.rallerex.android.push.transceiver;

import java.util.HashMap;
import java.util.Map;

enum Command {
	HANDSHAKE(0x00),HEARTBEAT(0x02), WAKE_UP(0x04), ILLEGAL(0x7F),
	HANDSHAKE_ACK(0x01),HEARTBEAT_ACK(0x03), WAKE_UP_ACK(0x05);

	private final byte id;
	private static final Map<Byte, Command> cache = new HashMap<Byte, Command>();

	Command(int id) {
		this.id = (byte) id;
	}

	public byte id() {
		return id;
	}

	static {
		for (Command item : values()) {
			cache.put(item.id, item);
		}
	}

	public static Command of(byte value) {
		Command cmd = cache.get(value);
		if (null == cmd) {
			return ILLEGAL;
		}
		return cmd;
	}

	public static Command ack(byte code) {
		// For example, HEARTBEAT 0x02 plus one gives 0x03, HEARTBEAT_ACK, while WAKE_UP_ACK 0x05
		// plus one gives 0x06, which maps to ILLEGAL.
		return code == ILLEGAL.id ? ILLEGAL : of((byte) (code + 1));
	}

	public static Command ack(Command command) {
		return command == ILLEGAL ? ILLEGAL : ack(command.id);
	}
}
