/*
 * Singleton that appends timestamped UTF-8 lines to stmlog.txt in a "log" folder under the app
 * home directory; the constructor creates that folder. Each write(String) opens the file in append
 * mode through init, writes one line and closes it, so no stream stays open between calls.
 * writeIn, writeOut and write(Class,String) never touch the file.
 */
package com.symetor.ecpmobilecore.log;

import com.symetor.ecpmobilecore.util.EnvironmentHelper;
import com.symetor.ecpmobilecore.util.FileHelper;
import com.symetor.ecpmobilecore.util.TimeHelper;

import java.io.File;
import java.io.FileOutputStream;

public class LogUtil {
	private String mLoggerOutFolderPath;
	private static LogUtil instance = new LogUtil();
	private FileOutputStream mFOS;

	private LogUtil(){
		mLoggerOutFolderPath = EnvironmentHelper.getAppHomeDir() + File.separator + "log";
		FileHelper.createDir(mLoggerOutFolderPath);
	}

	public static LogUtil getInstance(){
		return instance;
	}

	public String writeIn(Class t,String methodName){
		return methodName;
	}

	public String writeOut(Class t,String methodName){
		return methodName;
	}

	public void write(Class t,String loggerInfo){

	}
	public void write(String loggerInfo){
		init();
		if(mFOS != null){
			try{
				// The timestamp is joined directly to the message, with no separator.
				String line = TimeHelper.getCurrentStamp(1)+loggerInfo+"\n";
				mFOS.write(line.getBytes("utf-8"));
				mFOS.flush();
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				// Closing here after every line is why init must reopen the stream on each call.
				if(mFOS != null){
					try{
						mFOS.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}
	}

	private void init(){
		try{
			File file = new File(mLoggerOutFolderPath + File.separator + "stmlog.txt");
			// Above 2,048,000 bytes (2*1000*1024) the file is deleted and recreated empty before
			// it is opened.
			if(file.length() > 2*1000*1024){
				file.delete();
				file.createNewFile();
			}
			mFOS = new FileOutputStream(file,true);
		}catch(Exception ex){
			ex.printStackTrace();
			// A failed open leaves mFOS null, so write skips output for that call.
			mFOS = null;
		}
	}
}
