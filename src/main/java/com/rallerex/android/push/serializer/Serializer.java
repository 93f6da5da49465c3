/*
 * Turns objects into bytes and back; each implementation picks the encoding.
 */
package com.rallerex.android.push.serializer;

public interface Serializer {
	byte[] serialize(Object object);

	Object deserialize(byte[] bytes);
}
