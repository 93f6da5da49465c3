/*
 * Turns an object into bytes by rendering it as JSON text, and turns bytes back into a parsed JSON
 * object.
 */
package com.rallerex.android.push.serializer;

import com.rallerex.android.push.util.StringUtils;

public class JSONSerializer implements Serializer {

	@Override
	public byte[] serialize(Object object) {
		String payload = JSONUtil.toJSONString(object);
		return StringUtils.toBytes(payload);
	}

	@Override
	public Object deserialize(byte[] bytes) {
		return JSONUtil.parse(StringUtils.toString(bytes));
	}
}
