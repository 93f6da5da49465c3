/*
 * Checks the installed app against a stored signature and reports the user to a server.
 * verify(phone, client) first writes an encrypted "phone|client" string to the local file
 * "elements". It then builds an XML monitoring packet, encodes it with PacketsAssembly and posts
 * it on a background HttpThread. Without waiting for that thread, it runs the local check: package
 * name, VerifyUtil version and the hex signature are joined and passed to
 * VerifyUtil.initByteNoFp1. Any result other than 1 shows a dialog that cannot be cancelled, whose
 * button leaves the app and kills the process. getDeviceSoftTag supplies the device identifier for
 * the packet and keeps it in the private file "safe".
 */
package com.symetor.safe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.galrebex.commontool.GalreBexComm;
import com.galrebex.commontool.LogTool;
import com.galrebex.commontool.PacketsAssembly;
import com.galrebex.commontool.RecallInterface;
import com.galrebex.commontool.TackleFile;
import com.galrebex.commontool.TimeTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

public class Verify {
	
	/**
	 * Static, so it is shared by every instance: each constructor resets it to false and verify()
	 * sets it to the latest outcome.
	 */
	private static boolean flag;//验证结果
	
	private static final boolean CHECK = false;//是否验证
	
	private String package_name = "com.symetor.ecpmobile.ynt";
	
	/**
	 * Joined after the package name and version in verify(); any change here changes the bytes
	 * that initByteNoFp1 checks.
	 */
	private String signatrue = "308202bb308201a3a00302010202047c7d3439300d06092a864886f70d01010b0500300e310c300a06035504031303636362301e170d3136303232353137333530345a170d3431303231383137333530345a300e310c300a0603550403130363636230820122300d06092a864886f70d01010105000382010f003082010a02820101009956c9f0ab1ce828fdbeb640c82497deec17133c23fde23b1a6488d473426d9c3f8380cbb5e076d4a89086867a17892625bdf82e2d66766fea8fdc9516d415ea6f4da8456517483cbf6f2d707d255c4f3318d00d2e73f922f4b2c7d6d5ef2583fefce70644193bab8fe88d082ec988fd6b13b48ecbcc639516a59509b1e59dd388822b66eca7290149f7f5d4dd3cbb0649a1c7cbd111b395b097db09427a2d44f85f92dc72e8a647f31505a9ddd61e1818137f88532b7b1b1093b9cf9e63a0a12199fbbb22472bd1c69faee780b014201dccc4f8e92f513c6b5752304aa3c3b4c037bb44fb4fd640b0e4ae051a4890dd9edaeeee7a4187f07eff7e1ea61d6ddd0203010001a321301f301d0603551d0e041604143652b399300efe9c32f8c58a4eb281ec539c8b2a300d06092a864886f70d01010b05000382010100749568f870b47d2c394bb6fb8399115be8b90ead9eabdf5fa872ca58a812eb1b9ab1198a64e8960966d71b41c65c1e008ecdda50c4dff727cdeb8e26bde488b47b4a866b5eb767ffb5b1c18c3084306bcc2304e48bd9a6b768525677a95820f3670f9104efd4f9702ebf3628c353fdc499da616ca50a070f5d0061e2b0027da7a7d6d6500161134cdd931e228c2f708a8367582f709f3eadc9f80bc84fb52bed7a811f6d346407a32349c8282139e3af11623c1238980f07efd21718d9e55875ef49fe8c7474406832123d8526404db98d7942a19d2e2cf683a328be80205a0ad3c0911504cde145ff7f7c07049d586941205809a43acecde8a68232dfacfc27";
	/**
	 * HttpThread posts here first and uses tourl_everest only when this post fails.
	 */
	public String tourl_eccva = "https://primary.example:442/gateway/MobileClientMainPlat";
	public String tourl_everest = "https://backup.example:442/gateway/MobileClientMainPlat";
	
	private Context context;
	
	/**
	 * Holds only the thread from the most recent send; each sendPacketToServer call replaces it.
	 */
	public HttpThread ht;
	
	public Verify(Context context) {
		this.context = context;
		flag = false;
	}
	/**
	 * The return value comes only from the local check. The server request runs on its own thread,
	 * and its outcome reaches only the callback. The client info is saved before the request is
	 * built.
	 */
	public boolean verify(String phoneNumber, String clientNumber) {
		//将用户信息写入本地elements文件
		saveClientInfo(phoneNumber, clientNumber);
		//向eccva发送包含用户手机号与用户号的数据
		requestToECCVA(phoneNumber, clientNumber, new RecallInterface() {
			
			@Override
			public void onSuccess(String response) {

			}
			
			@Override
			public void onFail(int errorCode) {
			}
			
			@Override
			public void beforeRequest() {}
			
			@Override
			public void afterRequest() {}
		});
		
		return verify();
	}
	
	/**
	 * @Description 将用户手机号与用户号保存在本地
	 * @param phoneNumber 用户手机号，clientNumber 用户号
	 */
	private void saveClientInfo(String phoneNumber, String clientNumber) {
		// For example, phone "138" and client "42" give "138|42", which is then encrypted with
		// mode 2 over its full length of 6.
		String savedInfo = phoneNumber + "|" + clientNumber;
		savedInfo = VerifyUtil.staticEncrypt(2, savedInfo, savedInfo.length());
		TackleFile tf = new TackleFile(context);
		tf.setFileName("elements");
		boolean result = tf.openFile();
		if(result) {
			String getFromElements = tf.readFile();
			// The file is rewritten only when the read returns null or the stored text differs;
			// identical content causes no write.
			if(getFromElements == null) {
				boolean overwriteResult = tf.overwriteFile(savedInfo);
				if(overwriteResult) {
					LogTool.ilog("overwrite success 1");
				}
			} else if(!savedInfo.equals(getFromElements)) {
				boolean overwriteResult = tf.overwriteFile(savedInfo);
				if(overwriteResult) {
					LogTool.ilog("overwrite success 2");
				}
			}
		} else {
			// A failed openFile is treated as a missing file: the file is created and the text
			// written once.
			boolean createResult = tf.createFile();
			if(createResult) {
				result = tf.writeFile(savedInfo);
				if(result) {
					LogTool.ilog("write success");
				}
			}
		}
	}
	
	/**
	 * @Description 向eccva发送包含用户手机号与用户号的数据
	 * @param phoneNumber 用户手机号，clientNumber 用户号
	 */
	public boolean requestToECCVA(String phoneNumber, String clientNumber, RecallInterface ri) {
		String pkgName = context.getPackageName();
		// This fallback is sent when the package info lookup throws.
		String verName = "1.0";
		try {
			//获得包管理器
	        PackageManager manager = context.getPackageManager();
	        //获得包信息
	        PackageInfo info = manager.getPackageInfo(pkgName,0);
	        //获得版本名
	        verName = info.versionName;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		//发送的数据包
		String packet = "<REQUEST>"
				+ "<MONTYPE>SWG_MOBILE_MONITOR_U</MONTYPE>"
				+ "<CCBIDENTIFIER>" + getDeviceSoftTag() + "</CCBIDENTIFIER>"
				+ "<APPVERSION>" + verName + "</APPVERSION>"
				+ "<APPNAME>" + pkgName + "</APPNAME>"
				+ "<USERID>"+ escapeXml(clientNumber) + "</USERID>"
				+ "<PHONENUM>"+ escapeXml(phoneNumber) + "</PHONENUM>"
				+ "<TIME>" + TimeTool.currentMillis() + "</TIME>"
				+ "<PLATFORM>android</PLATFORM>"
				+ "<MSG></MSG>"
				+ "</REQUEST>";
		
		return sendPacketToServer(packet, ri);
		
	}
	
	//转义XML特殊字符
	private static String escapeXml(String value) {
		// Null passes through, so the caller's concatenation writes the literal "null".
		if(value == null) {
			return null;
		}
		// & must be replaced first. Otherwise the & inside entities added later would be escaped
		// again: "<" must become "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Returns the stored text still encrypted, or null when the file cannot be opened.
	 */
	private String readElements() {
		String clientInfo;
		TackleFile tf = new TackleFile(context);
		tf.setFileName("elements");
		boolean result = tf.openFile();
		if(result) {
			clientInfo = tf.readFile();
			return clientInfo;
		} else {
			return null;
		}
	}
	
	private boolean sendPacketToServer(String packet, RecallInterface ri) {
		boolean sendResult = false;
		String txCode = "LM0091";
		PacketsAssembly pa = new PacketsAssembly();
		try {
			// If encoding throws, no thread starts and false is returned. True means only that the
			// thread was started, not that the packet was delivered.
			byte[] bytePackets = pa.encode(packet.getBytes(), txCode);
			
			ht = new HttpThread(tourl_eccva, tourl_everest, bytePackets, pa, ri);
			ht.start();
			sendResult = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sendResult;
	}
	
	class HttpThread extends Thread {
		 String toUrl_eccva;
		 String toUrl_everest;
		 byte[] data;
		 PacketsAssembly pa;
		 RecallInterface ri;
		 
		 public HttpThread(String toUrl_eccva, String toUrl_everest, byte[] data, PacketsAssembly pa, RecallInterface ri) {
			 this.toUrl_eccva = toUrl_eccva;
			 this.toUrl_everest = toUrl_everest;
			 this.data = data;
			 this.pa = pa;
			 this.ri = ri;
		 }
		 
		 @Override
		public void run() {
				GalreBexComm esc = new GalreBexComm();
				// Each post waits up to 10 * 1000 = 10000 ms, so a full failover can take about 20
				// seconds.
				boolean httpResult = esc.Post(toUrl_eccva, data, 10*1000);
				if(!httpResult) {
					LogTool.ilog("first url not ok");
					boolean httpResult1;
					httpResult1 = esc.Post(toUrl_everest, data, 10*1000);
					if(!httpResult1) {
						LogTool.ilog("second url not ok");
						// Error code 1 means both endpoints failed; code 2 is used below for a
						// decode failure or the failure marker.
						ri.onFail(1);
						return;
					}
				}
				
				String res = esc.Result();
				
				try {
					String decode_res = new String(pa.decode(res.getBytes()));
					// The server-side failure is recognised only by this exact decoded text.
					if(decode_res.equals("call decryptByBase64 exception")) {			
						ri.onFail(2);
					} else {
						ri.onSuccess("success");
					}
					
					// The decoded response is saved to "ecuac_test.txt", which is created if it
					// cannot be opened; this runs after the callback has been told the result.
					TackleFile tf = new TackleFile(context);
					tf.setFileName("ecuac_test.txt");
					boolean result = tf.openFile();
					if(!result) {
						result = tf.createFile();
					}
					if(result) {
						tf.overwriteFile(decode_res);
					}
				} catch (Exception e) {
					// An exception from the file step comes after onSuccess or onFail(2) has
					// already run, so the callback can then also receive onFail(2).
					e.printStackTrace();
					ri.onFail(2);
					return;
				}
			}
		
	}
	
	private boolean verify() {
		
		// The concatenation order (package, version, signature) decides the bytes checked, so
		// reordering changes the result.
		String signdata = package_name + Verify.getVersion() + signatrue;
		byte[] data = signdata.getBytes();
		int code = VerifyUtil.initByteNoFp1(data, context);
		// 1 is the only accepted code; every other value takes the warning path.
		if(code != 1) {
			flag = false;
			// On a thread without a Looper the dialog cannot be built, so a new thread prepares
			// one and then loops. Looper.loop keeps that thread alive while the dialog is shown.
			if (!isMainThread()) {
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						warnDialog();
						Looper.loop();
					}
				}.start();
			} else {
				warnDialog();
			}
			return false;
		} else {
			flag = true;
			return true;
		}
	}
	
	private boolean isMainThread() {
		// Compares the current thread's id with the id of the application's main-looper thread.
		return Thread.currentThread().getId() == context.getApplicationContext()
				.getMainLooper().getThread().getId();
	}
	
	private void warnDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle("提示");
		b.setPositiveButton("关闭",
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishProgram();
				}
			}
		);
		// Not cancelable, so the back key cannot dismiss it; the only way out is the button, which
		// ends the process.
		b.setCancelable(false);
		b.setIcon(android.R.drawable.ic_dialog_info);
		b.setMessage("尊敬的客户，经检测您正在使用的客户端存在安全风险，请立即关闭");
		b.show();
	}
	/**
	 * @Description 结束程序
	 */
	private void finishProgram() {
		// The home screen is started before the process is killed, so the user lands on the
		// launcher.
		Intent startMain = new Intent(Intent.ACTION_MAIN); 
        startMain.addCategory(Intent.CATEGORY_HOME); 
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        context.startActivity(startMain); 
        android.os.Process.killProcess(android.os.Process.myPid()); 
	}

	private static  String getVersion() {
		return VerifyUtil.getVersion();
	}
	
	/**
	 * Builds "<soft tag>|<decrypted client info>". When "elements" cannot be opened or reads null,
	 * decryption is skipped and the result ends in "|null".
	 */
	private String getDeviceTag() {
		
		String clientInfo = null;
		TackleFile tf = new TackleFile(context);
		tf.setFileName("elements");
		boolean result = tf.openFile();
		if(result) {
			clientInfo = tf.readFile();
		}
		if(clientInfo != null) {
			LogTool.ilog("client Info before decrypt", clientInfo);
			clientInfo = VerifyUtil.staticDecrypt(2, clientInfo, clientInfo.length());
		}
		//设备标识加用户信息
		String dtag = getDeviceSoftTag() + "|" + clientInfo;
		
		return dtag;
	}
	
	/**
	 * Returns "01" plus the device tag when it writes the file, or the file's first line on later
	 * calls. It returns null when the tag is unavailable, the file's first line is missing, or any
	 * step throws.
	 */
	private String getDeviceSoftTag () {
		String line=null;
        try {
        	//内部存储
            File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + "safe");
            // On first use an empty file is created here, then filled through openFileOutput,
            // which points at the same "safe" path under getFilesDir.
            if(!file.exists()){
                boolean createState = file.createNewFile();

                if(createState){
                   //如果创建文件成功，开始写入唯一标识
                	//获取手机唯一标识
                    String uniqueTag = VerifyUtil.getDeviceTag(context);
                    if(uniqueTag != null) {
                    	line = "01" + uniqueTag;
                    	
                    	FileOutputStream fos = context.openFileOutput("safe", Context.MODE_PRIVATE);
                    	//写入
                    	fos.write(line.getBytes());
                    	if (fos != null) {
                    		fos.close();
                    	}
                    }
                }else{
                    // The catch below turns this into a null return.
                    throw new EScurityException("创建文件失败",EScurityException.CREATE_FILE_ERROR);
                }
              //如果文件存在
            }else{
            	//读文件的内容
            	FileInputStream fis = context.openFileInput("safe");
            	
                // 如果文件存在，但是没有找到设备唯一标识
                if(fis.available() == 0){
                	
                	//写入此时的设备唯一标识
                	String uniqueTag = VerifyUtil.getDeviceTag(context);
                	// An existing but empty file is filled exactly as on first creation; a null
                	// tag leaves it empty and returns null.
                	if(uniqueTag != null) {
                		line = "01" + uniqueTag;
                    	
                    	FileOutputStream fos = context.openFileOutput("safe", Context.MODE_PRIVATE);
                    	//写入
                    	fos.write(line.getBytes());
                    	if (fos != null) {    //关闭输出流
                    		fos.close();
                    	}
                    }

                    //非空
                }else{
                	// Only the first line is read, so any later content in the file is ignored.
                	BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                	line = "";
                	if(fis != null){
                		line=reader.readLine();
                		if(line==null){
                			return null;
                		}
                	}
                	
                	if (reader != null) {
                		reader.close();
                	}
                	if (fis != null) {
                		fis.close();
                	}
                }
            	
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        //完成，将结果返回给上层调用
        return line;
    }
	
	/**
	 * Carries a message plus one of the long codes below. As a non-static inner class it needs a
	 * Verify instance, which getDeviceSoftTag provides.
	 */
	public class EScurityException extends Exception implements  Serializable{
		private static final long serialVersionUID = -8371413293567060814L;
		/**
	     *程序未验证
	     */
	    public static final long UNVERIFIED=1048609;

	    /**
	     *获取时间格式出错
	     */
	    public static final long KEYTIME_FORMATE_ERROR=1048610;

	    /**
	     *密钥生成错误
	     */
	    public static final long AES_ENCRIPT_GENERATE_TIME_ERROR=1048611;

	    /**
	     *密钥加密错误
	     */
	    public static final long AES_ENCRIPT_ERROR=1048612;

	    /**
	     *解密错误
	     */
	    public static final long AES_DECRIPT_ERROR=1048613;

	    /**
	     *密钥已经超时
	     */
	    public static final long AES_DECRIPT_OVERTIME_ERROR=1048614;

	    /**
	     *创建文件失败
	     */
	    public static final long CREATE_FILE_ERROR=1048615;

	    /**
	     * 文件中不存在设备唯一标识符
	     */
	    public static final long NOTFINDID=1048616;

	    /**
	     * Set only by the constructor, for example CREATE_FILE_ERROR when the "safe" file cannot
	     * be created.
	     */
	    private long errorCode;

	    public EScurityException(String message, long errorCode) {
	        super(message);
	        this.errorCode = errorCode;
	    }

	    public long getErrorCode() {
	        return errorCode;
	    }

	}

}
