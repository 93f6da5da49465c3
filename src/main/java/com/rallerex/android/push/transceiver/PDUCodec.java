/*
 * Encodes PDU objects into frames and decodes frames from a ByteBuffer, using the layout given in
 * the class comment. Heartbeat and heartbeat ack travel as a single command byte. Other frames
 * carry a 9-byte header before the payload, which is AES-encrypted with the session key, except
 * for HANDSHAKE, which uses RSA with the embedded public key. decode returns null when only part
 * of a frame is buffered, and resets the position so the caller can retry after more bytes arrive.
 */
package com.rallerex.android.push.transceiver;

import android.util.Log;

import com.rallerex.android.common.security.AESUtil;
import com.rallerex.android.common.security.RSAUtil;
import com.rallerex.android.push.api.PushSettings;
import com.rallerex.android.push.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Frame layout:
 *<br>command (1 byte)
 *<br>length (2 byte), counts magic, status, sequence and payload
 *<br>magic (2 byte)
 *<br>status (1 byte)
 *<br>sequence (4 byte)
 *<br>payload (n byte)
 *<br>Heartbeat frames consist of the command byte only.
 */
class PDUCodec {
	private static final String TAG = "PDUCodec";
	/**
	 * HEAD_LENGTH covers magic, status and sequence (2+1+4 bytes); MIN_HEAD_LENGTH adds the 2-byte
	 * length field.
	 */
	private static final int HEAD_LENGTH = 7;
	private static final int MIN_HEAD_LENGTH = 9;
	private static final int MAX_LENGTH = 4 * 1024;
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHCsoH5gfWYlpU0dfx2mf/86wlKkSHjINa7tKtITwk6t7Gn9DNAKuSQTN51vMokvu1Q3Mc3j+ztpzYAo6E6dTjrMwYMI6wVOD4NBiljklWHR9ic25P6gNVQxXgNL0ixnzFuQPgxRhRPvybX6NaHNniAZJwOZq8odZJEEcQUKp+HwIDAQAB";
	/**
	 * Shared one-byte buffers reused by encode. Each is rewound before it is returned, so callers
	 * get position 0 and limit 1.
	 */
	private static final ByteBuffer HEARTBEAT = ByteBuffer.allocate(1).put(Command.HEARTBEAT.id());
	private static final ByteBuffer HEARTBEAT_ACK = ByteBuffer.allocate(1).put(Command.HEARTBEAT_ACK.id());

	private static boolean available(ByteBuffer in, int length) {

		return in.remaining() >= length;
	}

	static PDU decode(ByteBuffer in, byte[] sessionKey) throws Exception {
		PDU packet = null;
		((Buffer) in).mark();
		final Command command = Command.of(in.get());
		// Only HANDSHAKE_ACK and WAKE_UP reach the full header parse; HANDSHAKE, WAKE_UP_ACK and
		// unknown bytes become PDU.ILLEGAL.
		switch (command) {
		case HEARTBEAT:
			packet = PDU.HEARTBEAT;
			break;
		case HEARTBEAT_ACK:
			packet = PDU.HEARTBEAT_ACK;
			break;
		case ILLEGAL:
		case HANDSHAKE:
		case WAKE_UP_ACK:
			Log.e(TAG, ">> decode() error,Illegal command: " + command);
			packet = PDU.ILLEGAL;
			break;
		default:
			if(PushSettings.isDebugMode())
			Log.i(TAG, ">> decode() Command: " + command);
			if (!available(in, MIN_HEAD_LENGTH)) {
				((Buffer) in).reset();
				break;
			}
			// getShort is signed, so a length above 0x7FFF reads as negative and fails the
			// HEAD_LENGTH bound. For example, a length of 20 means 7 header bytes followed by a
			// 13-byte encrypted payload.
			int totalLength = in.getShort();
			if(PushSettings.isDebugMode())
			Log.i(TAG, ">> decode() totalLength: " + totalLength);
			if (!validateMaximumSize(totalLength)) {
				packet = PDU.ILLEGAL;
				break;
			}
			if(!available(in, totalLength)){
				((Buffer) in).reset();
				break;
			}
			packet = new PDU(command);
			packet.setMagic(in.getShort());
			packet.setStatus(in.get());
			packet.setSequence(in.getInt());
			if(totalLength -HEAD_LENGTH>0){
				byte[]payload = new byte[totalLength - HEAD_LENGTH];
				in.get(payload);
				payload = AESUtil.decrypt(sessionKey, payload);
				packet.setPayload(payload);
			}
			break;
		}
		return packet;
	}

	static ByteBuffer encode(PDU pdu, byte[] sessionKey) throws Exception {

		ByteBuffer out;
		if (pdu == PDU.HEARTBEAT) {
			out = HEARTBEAT;
			((Buffer) out).rewind();
		} else if (pdu == PDU.HEARTBEAT_ACK) {
			out = HEARTBEAT_ACK;
			((Buffer) out).rewind();
		} else {
			byte[] payload = pdu.getPayload();
			boolean hasPayload = isNotEmpty(payload);
			if (Command.HANDSHAKE == pdu.getCommand()) {
				payload = RSAUtil.encryptByPublicKey(payload, PUBLIC_KEY);
			} else if (hasPayload) {
				payload = AESUtil.encrypt(sessionKey, payload);
			} else {
				payload = StringUtils.EMPTY_BYTE_ARRAY;
			}
			final int totalLength = HEAD_LENGTH + payload.length;
			// Returns null when the encrypted payload would push the frame past MAX_LENGTH, so
			// callers must check for null.
			if (!validateMaximumSize(totalLength)) {
				return  null;
			}
			// Three extra bytes hold the command and length fields, which totalLength does not
			// count.
			out = ByteBuffer.allocate(totalLength + 3);
			out.put(pdu.getCommand().id());
			out.putShort((short) totalLength);
			out.putShort(pdu.getMagic());
			out.put(pdu.getStatus());
			out.putInt(pdu.getSequence());
			if (hasPayload) {
				out.put(payload);
			}
			((Buffer) out).flip();
		}
		return out;
	}

	private static boolean isNotEmpty(byte[] payload) {

		return (null != payload && payload.length > 0);
	}

	private static boolean validateMaximumSize(int totalLength) {

		if (totalLength > MAX_LENGTH || totalLength < HEAD_LENGTH) {
			Log.e(TAG, ">> Remaining size exceeds allowed limit: "
					+ totalLength);
			return false;
		}
		return true;
	}
}
