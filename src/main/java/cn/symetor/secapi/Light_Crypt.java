package cn.symetor.secapi;

/**
 * Every public method checks its arguments in Java first, then calls the native library and turns
 * a nonzero native code into ApiException (light_verify_pwd: into false).
 */
public class Light_Crypt {
	// C代码
	private native static int light_crypt0(int enc, String localID,
			String destID, byte[] inData, byte[] outData);
	private native static String light_gen_pwdoffset0(final String userID,final String pwd,byte[] errorcode);
	private native static int light_verify_pwdoffset0(final String userID,final String pwd,final String pwdoffset);
	private native static String light_update_pwdoffset0(final String userID,final String oldPwd,final String newPwd,final String OldPwdoffset,byte[] errorcode);
	
	static {
		//动态库加载
		try {
			System.out.println("start load lightcryptJni");
			System.out.println(System.getProperty("java.library.path"));
			System.loadLibrary("lightCryptNDK");
			System.out.println("load lightCryptNDK ok\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 轻量报文加解密
	 * 
	 * @param flag
	 *            加解密标志 0 或 1
	 * @param localID
	 *            本地ID
	 * @param destID
	 *            对端ID
	 * @param inData
	 *            待处理数据
	 * @return 处理后得到的数据
	 */
	public static byte[] light_crypt(int flag, final String localID,
			final String destID, byte[] inData) throws ApiException{
		// 检查函数输入参数
		if (flag != 0 && flag != 1) {
			throw new ApiException(" error info: 加解密标志错误！");
		}
		// Both IDs must be exactly 8 characters; the native side reports -2 for the same rule.
		if (localID == null || localID.length() != 8) {
			throw new ApiException(" error info: 本地ID错误！");
		}
		if (destID == null || destID.length() != 8) {
			throw new ApiException(" error info: 对端ID错误！");
		}
		// Up to 8000 bytes are accepted, matching native code -3; an empty array passes.
		if (inData.length > 8000) {
			throw new ApiException(" error info: 输入数据的长度[" + inData.length + "]错误！");
		}
		//格式为数据长度+数据内容
		byte[] outData = new byte[(inData.length / 16 + 2) * 16 + 1 + 64];
		// 调用C接口
		checkError(light_crypt0(flag, localID, destID, inData, outData));
		// 获取有效数据
		return getByteFromC(outData);
	}
	/**
	 * @param userID 用户ID
	 * @param pwd  密码明文
	 * @return String 密码密文
	 * @throws ApiException
	 */
	public static String light_gen_pwdoffset(final String userID,final String pwd) throws ApiException{
		if (userID == null || userID.trim().isEmpty()) {
			throw new ApiException(" error info: 用户ID为空错误！");
		}
		if (pwd == null || pwd.trim().isEmpty()) {
			throw new ApiException(" error info: 密码为空错误！");
		}
		if(pwd.length()>4096){
			throw new ApiException(" error info: 密码長度大于4096错误！");
		}
		// The native call writes its error code here; byteToInt reads only the first 4 bytes.
		byte[] err = new byte[8];
		// Java evaluates arguments left to right, so err is read only after the native call has
		// filled it.
		return checkErrorStr(light_gen_pwdoffset0(userID,pwd,err),byteToInt(err));
	}
	
	/**
	 * @param userID 用户ID
	 * @param pwd 密码
	 * @param pwdoffset 密码密文
	 * @return 密码正确与错误
	 * @throws ApiException
	 */
	public static boolean light_verify_pwd(final String userID,final String pwd,final String pwdoffset) throws ApiException{
		if (userID == null || userID.trim().isEmpty()) {
			throw new ApiException(" error info: 用户ID为空错误！");
		}
		if (pwd == null || pwd.trim().isEmpty()) {
			throw new ApiException(" error info: 密码为空错误！");
		}
		if(pwd.length()>4096){
			throw new ApiException(" error info: 密码長度大于4096错误！");
		}
		try {
			// A nonzero code returns false, so true is returned only when the native side reports 0.
			checkError(light_verify_pwdoffset0(userID,pwd,pwdoffset));
		} catch (ApiException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * @param userID 用户ID
	 * @param oldPwd 原密码
	 * @param newPwd 新密码
	 * @param OldPwdoffset 原密码密文
	 * @return 新密码密文
	 * @throws ApiException
	 */
	public static String light_update_pwdoffset(final String userID,final String oldPwd,final String newPwd,final String OldPwdoffset) throws ApiException{
		if (userID == null || userID.trim().isEmpty()) {
			throw new ApiException(" error info: 用户ID为空错误！");
		}
		if (oldPwd == null || oldPwd.trim().isEmpty()) {
			throw new ApiException(" error info: 原密码为空错误！");
		}
		if (newPwd == null || newPwd.trim().isEmpty()) {
			throw new ApiException(" error info: 新密码为空错误！");
		}
		if (OldPwdoffset == null || OldPwdoffset.trim().isEmpty()) {
			throw new ApiException(" error info: 原密码密文为空错误！");
		}
		if(oldPwd.length()>4096){
			throw new ApiException(" error info: 原密码長度大于4096错误！");
		}
		if(newPwd.length()>4096){
			throw new ApiException(" error info: 新密码長度大于4096错误！");
		}
		byte[] err = new byte[8];
		return checkErrorStr(light_update_pwdoffset0(userID,oldPwd,newPwd,OldPwdoffset,err),byteToInt(err));
	}
	
	
	/**
	 * 从C的返回结果转换为byte[]
	 * @param binBuf 前4字节为小端长度的返回缓冲区
	 * @return 有效数据
	 * @throws ApiException
	 */
	private static byte[] getByteFromC(byte[] binBuf) throws ApiException {
		// Each (b + 256) % 256 turns a signed byte into 0..255. Example: bytes 0x10, 0x01, 0, 0
		// give 16 + 256 = 272.
		int outdatalen = (binBuf[0] + 256) % 256 + (binBuf[1] + 256) % 256
				* 256 + (binBuf[2] + 256) % 256 * 256 * 256 + (binBuf[3] + 256)
				% 256 * 256 * 256 * 256;
		byte[] output = new byte[outdatalen];

		if (outdatalen == binBuf.length)
			outdatalen = outdatalen - 4;
		System.arraycopy(binBuf, 4, output, 0, outdatalen);
		return output;
	}

	/**
	 * 检查加解密函数是否成功
	 * 
	 * @param err 错误码
	 * @throws ApiException
	 */
	private static void checkError(int err) throws ApiException {
		if (err != 0)
			getErrorInfo(err);
	}

	/**
	 * 检查函数是否成功
	 * 
	 * @param err 错误码
	 * @throws ApiException
	 */
	private static String checkErrorStr(final String value,int err) throws ApiException {
		// The value is returned only when err is 0; otherwise getErrorInfo always throws.
		if (err != 0)
			getErrorInfo(err);
		return value;
	}
	/**
	 * 根据错误码取得错误描述
	 * 
	 * @param err 错误码
	 * @throws ApiException
	 */
	private static void getErrorInfo(int err) throws ApiException {
		// Codes -1 to -3 match the checks in light_crypt; any unlisted code, such as -8, gets the
		// generic message.
		if (err == -1)
			throw new ApiException("加解密标志错误！Error Code[" + err + "]");
		else if (err == -2)
			throw new ApiException("加解密ID长度不等于8错误！Error Code[" + err + "]");
		else if (err == -3)
			throw new ApiException("加解密数据长度大于8000错误！Error Code[" + err
					+ "]");
		else if (err == -4)
			throw new ApiException("传输加密错误！Error Code[" + err + "]");
		else if (err == -5)
			throw new ApiException("API版本号错误！Error Code[" + err + "]");
		else if (err == -6)
			throw new ApiException("传输解密错误！Error Code[" + err + "]");
		else if (err == -7)
			throw new ApiException("MAC验证错误！Error Code[" + err + "]");
		else if (err == -9)
			throw new ApiException("敏感信息Offset验证失败！Error Code[" + err + "]");
		else
			throw new ApiException("接口调用失败！Error Code[" + err + "]");
	}
	
	/**
	 * byte转int（小端）
	 * 
	 * @param lengthBuf 至少4字节的缓冲区
	 * @return 转换后的int
	 * @throws ApiException
	 */
	private static int byteToInt(byte[] lengthBuf) throws ApiException {
		int outdatalen = (lengthBuf[0] + 256) % 256 + (lengthBuf[1] + 256) % 256
				* 256 + (lengthBuf[2] + 256) % 256 * 256 * 256 + (lengthBuf[3] + 256)
				% 256 * 256 * 256 * 256;
		return outdatalen;
	}
}
