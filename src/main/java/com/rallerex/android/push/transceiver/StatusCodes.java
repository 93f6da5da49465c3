/*
 * Numeric error codes, kept as shorts, that PushTransceiver puts in an ack's magic field and
 * RegistrationService returns from onMessage.
 */
package com.rallerex.android.push.transceiver;

import java.util.HashMap;
import java.util.Map;

enum StatusCodes {
	
	NoErrorsEncountered			(0),
	ProcessingError				(1),
	MissingDeviceToken			(2),
	MissingTopic				(3),
	MissingPayload				(4),
	InvalidTokenSize			(5),
	InvalidTopicSize			(6),
	InvalidPayloadSize			(7),
	InvalidToken				(8),
	Shutdown					(10),
	NoneUnknown					(255),
	InvalidKeyStore				(42),
	CommunicationError			(43),
	InvalidError				(44), 
	HandshakeError				(45),
	RegistrationError			(46),
	NoRegistration				(47),
	;

	private final short code;
	
	StatusCodes(int code){
		this.code = (short)code;
	}

	public short code(){
		return code;
	}
	
	public String description(){
		return this.name();
	}
	
	/**
	 * Reverse lookup from code to constant, filled once when the enum loads; of returns null for a
	 * code with no constant, such as 9.
	 */
	private static final Map<Short, StatusCodes> cache = new HashMap<Short, StatusCodes>();
	static {
		for (StatusCodes item : StatusCodes.values()) {
			cache.put(item.code, item);
		}
	}
	
	public static StatusCodes of(short code) {
		return cache.get(code);
	}
	
}
