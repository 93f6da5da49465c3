/*
 * Closes any Closeable while swallowing the IOException, printing its stack trace and reporting it
 * through the shared logger's error channel; a null stream is ignored.
 */
package com.symetor.ecpmobilecore.io;

import com.symetor.ecpmobilecore.log.DefalutLogger;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {
	/**
	 * 安静关闭流
	 * @param stream
	 */
	public static void closeStream(Closeable stream){
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			e.printStackTrace();
			DefalutLogger.getInstance().OnError("关闭流异常："+e.getMessage());
		}
	}
}
