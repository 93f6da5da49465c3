/*
 * Singleton concrete logger: a level method passes only if mLevel is at or below that level, then
 * hands the message to the delegate logger if one is set. Otherwise it logs to Logcat under tag
 * "app" and, when file output is enabled, appends a marker, timestamp and message line to log.txt
 * in the configured folder. initLoggerFileOut runs before every file write, opens the stream
 * lazily and keeps it open across writes. Once the file exceeds 4,096,000 bytes, it closes,
 * deletes and reopens it empty. Lines pass through encodeString, so they are encoded when encoding
 * is enabled.
 */
package com.symetor.ecpmobilecore.log;

import android.util.Log;

import com.symetor.ecpmobilecore.util.TimeHelper;

import java.io.File;
import java.io.FileOutputStream;

public class DefalutLogger extends BaseLogger {
	private final String TAG = "app";
	private FileOutputStream mFOS;
	/**
	 * Created eagerly at class load; the private constructor keeps this the only instance.
	 */
	private static DefalutLogger mLogger = new DefalutLogger();

	private DefalutLogger() {
	}

	public static DefalutLogger getInstance() {
		return mLogger;
	}

	@Override
	public void OnDebug(String msg) {
		// For example, with level INFO (2) debug messages are dropped because 2 > 1.
		if (mLevel <= BaseLogger.DEBUG) {
			if (mOtherLogger != null) {
				mOtherLogger.OnDebug(msg);
			} else {
				Log.d(TAG, msg);
				if (mIsLoggerOutFile) {
					StringBuilder sb = new StringBuilder();
					sb.append("# d ## ");
					sb.append(TimeHelper.getCurrentStamp(1));
					sb.append(" # " + msg);
					sb.append("\n");
					OnWriteLogger(sb.toString());
				}
			}
		}
	}

	@Override
	public void OnInfo(String msg) {
		if (mLevel <= BaseLogger.INFO){
			if (mOtherLogger != null) {
				mOtherLogger.OnInfo(msg);
			} else {
				Log.i(TAG, msg);
				if (mIsLoggerOutFile) {
					StringBuilder sb = new StringBuilder();
					sb.append("# i ## ");
					sb.append(TimeHelper.getCurrentStamp(1));
					sb.append(" # " + msg);
					sb.append("\n");
					OnWriteLogger(sb.toString());
				}
			}
		}
	}

	@Override
	public void OnWarn(String msg) {
		if (mLevel <= BaseLogger.WARN) {
			if (mOtherLogger != null){
				mOtherLogger.OnWarn(msg);
			} else {
				Log.w(TAG, msg);
				if (mIsLoggerOutFile){
					StringBuilder sb = new StringBuilder();
					sb.append("# i ## ");
					sb.append(TimeHelper.getCurrentStamp(1));
					sb.append(" # " + msg);
					sb.append("\n");
					OnWriteLogger(sb.toString());
				}
			}
		}
	}

	@Override
	public void OnError(String msg) {
		if (mLevel <= BaseLogger.ERROR) {
			if (mOtherLogger != null) {
				mOtherLogger.OnError(msg);
			} else {
				Log.e(TAG, msg);
				if (mIsLoggerOutFile) {
					StringBuilder sb = new StringBuilder();
					sb.append("# e ## ");
					sb.append(TimeHelper.getCurrentStamp(1));
					sb.append(" # " + msg);
					sb.append("\n");
					OnWriteLogger(sb.toString());
				}
			}
		}
	}

	@Override
	public void OnWriteLogger(String msg) {
		// Re-checked because this method is public and can be called directly.
		if(mIsLoggerOutFile){
			// Runs before every write so the size check happens each time; with a null folder path
			// mFOS is left untouched and stays null unless it was opened earlier.
			initLoggerFileOut();
			if(mFOS != null){
				try{
					mFOS.write(encodeString(msg));
					mFOS.flush();
				}catch(Exception ex){
					ex.printStackTrace();
					Log.e(TAG, "写入日志信息失败,"+ex.getMessage());
				}
			}
		}
	}

	private void initLoggerFileOut(){
		if(mLoggerOutFolderPath != null){
			File ff = new File(mLoggerOutFolderPath + File.separator + "log.txt");
			// length() is 0 for a missing file, so the first call takes the else branch.
			if(ff.length() > 4096000){
				if(mFOS != null){
					try{
						mFOS.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				if(ff.exists()){
					ff.delete();
				}
				try{
					// Appending to the just-deleted file starts a fresh, empty log.
					mFOS = new FileOutputStream(ff,true);
				}catch(Exception ex){
					ex.printStackTrace();
					Log.e(TAG, "初始化日志信息失败,"+ex.getMessage());
					mFOS = null;
				}
			}else{
				// The stream is opened only once and then reused; changing the folder path
				// afterwards does not redirect writes until the size check triggers on the new
				// path.
				if(mFOS == null){
					try{
						mFOS = new FileOutputStream(ff,true);
					}catch(Exception ex){
						ex.printStackTrace();
						Log.e(TAG, "初始化日志信息失败,"+ex.getMessage());
						mFOS = null;
					}
				}
			}
		}
	}
}
