/*
 * Abstract logger base holding the level threshold, an optional delegate logger, the file-output
 * settings and a byte-wise XOR-and-invert encoding for text written to files. Subclasses implement
 * the single-argument level methods and OnWriteLogger; the two-argument variants append the
 * throwable's stack trace after a newline and forward to them. The fields are set through the
 * setters and read by subclasses; mLevel starts at NONE, so under DefalutLogger's checks no
 * message passes until setLoggerLevel lowers it.
 */
package com.symetor.ecpmobilecore.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public abstract class BaseLogger {
	/**输出所有日志信息*/
	public static final int ALL = 0;
	/**输出调式信息*/
	public static final int DEBUG = 1;
	/**输出实体信息或者方法执行信息*/
	public static final int INFO = 2;
	/**输出危险警告信息*/
	public static final int WARN = 3;
	/**输出错误信息*/
	public static final int ERROR = 4;
	/**不输出日志*/
	public static final int NONE = 5;

	/**
	 * When set, DefalutLogger forwards each message that passes the level check to this logger
	 * instead of Logcat and the file.
	 */
	protected BaseLogger mOtherLogger;
	/**
	 * Compared against the level constants; a lower value admits more levels, e.g. WARN (3) lets
	 * warnings and errors through in DefalutLogger.
	 */
	protected int mLevel = NONE;
	protected boolean mIsLoggerOutFile;
	protected String mLoggerOutFolderPath;
	/**启动编码*/
	protected boolean encode = false;
	/**
	 * Key used by encodeString(String) when encode is true; replaceable through setEncodeKey.
	 */
	protected byte[] encodeKey = "ccbygqd1234".getBytes();

	public boolean isEncode() {
		return encode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}

	public byte[] getEncodeKey() {
		return encodeKey;
	}

	public void setEncodeKey(byte[] encodeKey) {
		this.encodeKey = encodeKey;
	}

	/**
	 * Returns UTF-8 bytes, encoded with encodeKey only when encode is set; a null src throws
	 * inside the try, so the stack trace is printed and null is returned.
	 */
	public byte[] encodeString(String src){
		byte[] ret = null;
		try{
			if(!encode){
				ret = src.getBytes("utf-8");
			}else{
				ret = encode(src.getBytes("utf-8"), encodeKey);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Encodes with the given key regardless of the encode flag.
	 */
	public byte[] encodeString(String src,byte[] key){
		byte[] ret = null;
		try{
			ret = encode(src.getBytes("utf-8"), key);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}


	public byte[] encode(byte[] src,byte[] key){
		int kl = key.length;
		// For a positive key length, ll lies between 1 and kl, so input already a multiple of kl
		// gains a full key length of space padding: kl=4 turns 8 bytes into 12 and 6 bytes into 8.
		// An empty key throws ArithmeticException.
		int ll = kl - (src.length % kl);
		int len = src.length;
		if(ll > 0){
			len += ll;
		}
		byte[] tmp = new byte[len];
		System.arraycopy(src, 0, tmp, 0, src.length);
		if(ll > 0){
			for(int i = src.length;i < len;i++){
				tmp[i] = ' ';
			}
		}
		for(int i=0;i<len;i++){
			byte key_byte=key[i % kl];
			// decode reverses this because (~(~(a^k))) ^ k equals a.
			tmp[i] = (byte) (~(tmp[i] ^ key_byte));
		}
		return tmp;
	}

	/**
	 * Works in place on the passed array and returns it; the space padding added by encode is not
	 * stripped.
	 */
	public byte[] decode(byte[] src,byte[] key){
		int kl = key.length;
		int len = src.length;
		for(int i=0;i<len;i++){
			byte key_byte=key[i % kl];
			src[i] = (byte) (~src[i] ^ key_byte);
		}
		return src;
	}

	/**
	 * A null throwable leaves msg unchanged, and a null msg throws NullPointerException from the
	 * StringBuffer constructor.
	 */
	public void onDebug(String msg,Throwable throwable){
		StringBuffer sb = new StringBuffer(msg);
		if(throwable != null){
			sb.append("\n");
			sb.append(getExceptionMsg(throwable));
		}
		OnDebug(sb.toString());
	}

	/**
	 * Renders the full stack trace into a string through a PrintWriter over a StringWriter.
	 */
	private String getExceptionMsg(Throwable throwable){
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		return writer.toString();
	}

	public abstract void OnDebug(String msg);

	public void OnInfo(String msg,Throwable throwable){
		StringBuffer sb = new StringBuffer(msg);
		if(throwable != null){
			sb.append("\n");
			sb.append(getExceptionMsg(throwable));
		}
		OnInfo(sb.toString());
	}
	public abstract void OnInfo(String msg);

	public void OnWarn(String msg,Throwable throwable){
		StringBuffer sb = new StringBuffer(msg);
		if(throwable != null){
			sb.append("\n");
			sb.append(getExceptionMsg(throwable));
		}
		OnWarn(sb.toString());
	}

	public abstract void OnWarn(String msg);

	public void OnError(String msg,Throwable throwable){
		StringBuffer sb = new StringBuffer(msg);
		if(throwable != null){
			sb.append("\n");
			sb.append(getExceptionMsg(throwable));
		}
		OnError(sb.toString());
	}

	public abstract void OnError(String msg);

	/**
	 * Receives a fully formatted line for the log file; DefalutLogger calls it from each level
	 * method when file output is on.
	 */
	public abstract void OnWriteLogger(String msg);

	public void  setLogger(BaseLogger logger){
		mOtherLogger = logger;
	}

	public void setLoggerLevel(int level){
		mLevel = level;
	}

	public void setOutLoggerFileFolderPath(String path){
		mLoggerOutFolderPath = path;
	}

	public void setIsOutLogger(boolean outLogger){
		mIsLoggerOutFile = outLogger;
	}

}
