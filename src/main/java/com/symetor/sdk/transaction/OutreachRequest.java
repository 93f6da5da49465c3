/*
 * Builds, sends and decodes a bank transaction request whose parameters come from public fields
 * marked @Parameter. The asynchronous send checks that the SDK is verified and that txCode is in
 * the allow-list, sets the URL from that list, and hands off to the parent Request; the
 * synchronous send runs the same checks and then sendRequest. sendRequest joins the marked fields
 * into an &-separated string, optionally URL-encodes and encrypts it, computes an HMAC beside it,
 * and posts it with fixed headers or reads a local asset instead. The response class then parses
 * the result. saveMTTC and getMTTC keep a value from the last successful response in encrypted
 * preferences, so requests built later carry it in MTTC.
 */
package com.symetor.sdk.transaction;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.symetor.sdk.ResultListener;
import com.symetor.sdk.SdkException;
import com.symetor.sdk.SdkManager;
import com.symetor.sdk.internal.AppUtil;
import com.symetor.sdk.internal.ConnectionType;
import com.symetor.sdk.internal.CryptoUtil;
import com.symetor.sdk.internal.HostConfig;
import com.symetor.sdk.internal.Logger;
import com.symetor.sdk.internal.MbsRequest;
import com.symetor.sdk.internal.PrefsEditor;
import com.symetor.sdk.internal.Request;
import com.symetor.sdk.internal.SecurePrefs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用网银Request
 */
public class OutreachRequest<T extends OutreachResponse> extends Request<T>{


	private static final String logTag = OutreachRequest.class.getSimpleName();

	/**
	 * The %s takes the value mapped to txCode in supportedTxCodes, e.g. "SJSW01" maps to "00" and
	 * gives base + "/CCBIS/B2CMainPlat_00_OtherApps".
	 */
	private String urlTemplate = HostConfig.getBaseUrl() + "/CCBIS/B2CMainPlat_%s_OtherApps";
	private ResultListener resultListener;// 回调
	private String requestToken;

	public  String sysCode = SdkManager.getInstance().getSafeLib().getSYS_CODE();
	public  String secVersion=SdkManager.getInstance().getSafeLib().getVersion();
	public  String mpCode = SdkManager.getInstance().getSafeLib().getMP_CODE();
	public  String appName = SdkManager.getInstance().getSafeLib().getAPP_NAME();
	public  String versionName = "3.0.0.0";// 客户端软件版本号
	
	/**
	 * Filled by buildCcbParam on each sendRequest; it holds the encoded or encrypted parameter
	 * string that is actually posted.
	 */
	public  String ccbParam = "";
	private String hmacParam;
	private String txCode;
	
	public String charset = "UTF-8";
	
	/**
	 * Set through setTxCode, which also sets txCode; send checks txCode before any parameters are
	 * built.
	 */
	@Parameter
	public String TXCODE;// 交易代码
	
	/**
	 * ParamNotNull(notNull=false) 表示不是必填项
	 */
	
	@Parameter
	public String CCB_IBSVersion = "V6";
	
	@Parameter
	public String PT_STYLE = "3";
	@Parameter
	@ParamNotNull(notNull=false)
	public String Chnl_TpCd = "0006";// 客户端渠道类型
	
	@Parameter
	public String PT_LANGUAGE = "CN";
	
	@Parameter
	@ParamNotNull(notNull=false)
	public String BRANCHID = "";	// network banking controlled parameter. 网银控制
	
	@Parameter
	@ParamNotNull(notNull=false)
	public String USERID = "";// network banking controlled parameter. 网银控制
	@Parameter
	@ParamNotNull(notNull=false)
	public String SKEY = "";// network banking controlled parameter. 网银控制
	
	/**
	 * Derived fields are captured once at construction, so TX_TIME and MTTC keep their
	 * construction-time values until refreshMustParams recomputes them.
	 */
	@Parameter
	public String TXN_TERM_INF = getTXN_TERM_INF();	// 终端唯一标识
	@Parameter
	public String Cfm_St_Ind = getCfm_St_Ind();	// 确认信息显示顺序标志
	
	@Parameter
	public String MobileClientVersion = getMobileClientVersion();	// 客户端版本
	@Parameter
	public String DeviceInfo = getDeviceInfo();	
	/**
	 * Empty until a successful response has been stored by saveMTTC.
	 */
	@Parameter	
	@ParamNotNull(notNull=false)
	public String MTTC = getMTTC();	// Mobile Transaction Tracking Code, 上次交易返回的值
	@Parameter
	public String TX_TIME = getSysTime();	// 手机端时间，格式：年月日时分秒毫秒
	
	@Parameter
	@ParamNotNull(notNull=false)
	public String GLOBAL_SKEY = "";// session key
	
	
	
	/**
	 * Both flags are set only by the four-argument send and stay on the instance for later sends.
	 */
	private boolean urlEncodeEnabled = false;// 上送参数是否需要url编码，开关控制
	protected boolean encryptEnabled = true;// 上送参数是否加密，开关控制
	
	/**
	 * Allow-list of transaction codes; each value is the URL segment put into urlTemplate.
	 */
	private static final Map<String, String> supportedTxCodes = new HashMap<String, String>(){{
		put("SJSW01","00");
		put("SJSW09","00");
		put("SJSW32","00");
	}};
	
	/**
	 * Static and shared by every instance; sendRequest copies it into a new map before adding
	 * per-request headers.
	 */
	private static final HashMap<String,String> defaultHeaders = new HashMap<>(6);
	static{
		defaultHeaders.put("user-agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; InfoPath.2)");
		defaultHeaders.put("accept","image/jpeg, application/x-ms-application, image/gif, application/xaml+xml, image/pjpeg, application/x-ms-xbap, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, **/*//*");
		defaultHeaders.put("Proxy-Connection","Keep_Alive");
		defaultHeaders.put("Accept-Language","zh-cn,zh;q=0.5");
		defaultHeaders.put("Accept-Encoding","gzip, deflate");
		defaultHeaders.put("Referer", "http://www.bank.example/cn");
	}

	public OutreachRequest(Class<T> clazz) {
		super(clazz);
	}

	private boolean tag = false;

	/**
	 * 获取类成员缓存状态
	 */
	public boolean isCache() {
		return cache;
	}

	/**
	 * 设置类成员缓存状态
	 */
	public void setCache(boolean cache) {
		this.cache = cache;
	}

	/**
	 * 设置标志
	 */
	private void setTag(boolean tag) {
		this.tag = tag;
	}

	/**
	 * 获取标志
	 */
	private boolean getTag() {
		return tag;
	}

	/**
	 * 设置用户标识
	 */
	private void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	/**
	 * 获取用户标识
	 */
	private String getUserToken() {
		return userToken;
	}

	private String userToken = null;
	private boolean cache = false;

	/**
	 * 异步方式发送请求
	 * 
	 */
	@Override
	public void send(ResultListener<T> l) {
		// Failures go to the listener with code "700"; with no listener there is nowhere to
		// report, so an IllegalStateException is thrown instead.
		if (!SdkManager.getInstance().isVerified()) {
			Logger.info(logTag, "SDK校验失败, 无法继续执行");
			if (null == l) {
				throw new IllegalStateException("SDK校验失败, 无法继续执行");
			}
			l.onExecuted(null, new SdkException("700", "SDK校验失败, 无法继续执行", null));
		} else if(!supportedTxCodes.containsKey(txCode)) {
			Logger.info(logTag, "交易不在允许范围内, 无法执行");
			if (null == l) {
				throw new IllegalStateException("交易不在允许范围内, 无法执行");
			}
			l.onExecuted(null, new SdkException("700",	"交易不在允许范围内, 无法执行", null));
		}else{
			setUrl(String.format(urlTemplate,supportedTxCodes.get(txCode)));
			send_with_ebslogin_checking(l);
		}

	}
	
	protected void send_with_ebslogin_checking(ResultListener<T> l) {
		// Kept on the instance so sendRequest can pass it to the response parser.
		this.resultListener = l;

		if (this.resultListener != null) {
			this.resultListener.setShowUi(isShowUi());
		}
		Logger.debug(logTag, String.format("--------------current class %s before login-----------", this.getClass().getName()));
		super.send(l);
	}
	
	/*
	 * 刷新登录结果相关字段
	 */
	protected void refreshMustParams(){
			// Clears the session values and recomputes the derived ones, giving a fresh TX_TIME
			// and the latest stored MTTC.
			BRANCHID = "";
			GLOBAL_SKEY = "";
			USERID = "";
			SKEY = "";
			Cfm_St_Ind = getCfm_St_Ind();	// 确认信息显示顺序标志
			TXN_TERM_INF = getTXN_TERM_INF();	// 终端唯一标识
			MobileClientVersion = getMobileClientVersion();	// 客户端版本
			DeviceInfo = getDeviceInfo();
			MTTC = getMTTC();	// 上次交易返回的 MTTC的值
			TX_TIME = getSysTime();	// 手机端时间
	}
	
	protected void overrideParams(){
		
	}

	@Override
	public T send() throws SdkException {
		// The same checks as the asynchronous send, failures thrown as SdkException.
		if (!SdkManager.getInstance().isVerified()) {
			Logger.info(logTag, "SDK校验失败, 无法继续执行");
			throw new SdkException("700", "SDK校验失败, 无法继续执行", null);
		} else if(!supportedTxCodes.containsKey(txCode)) {
			Logger.info(logTag, "交易不在允许范围内, 无法执行");
			throw new SdkException("700", "交易不在允许范围内, 无法执行", null);
		}
		setUrl(String.format(urlTemplate,supportedTxCodes.get(txCode)));
		return sendRequest();
	}
	
	/**
	 * 上送参数, 可控制是否进行url编码和加密.
	 * @param l
	 * @param requestToken 请求令牌
	 * @param urlEncodeEnabled true:参数进行url编码, false:参数不进行url编码
	 * @param encryptEnabled true:参数进行加密, false:参数不进行加密
	 */
	public void send(ResultListener<T> l,String requestToken, boolean urlEncodeEnabled, boolean encryptEnabled) {
		// Stores the token and switches before delegating, so they apply to this send and to any
		// later one on the same object.
		this.requestToken = requestToken;
		this.urlEncodeEnabled = urlEncodeEnabled;
		this.encryptEnabled = encryptEnabled;
		send(l);
	}
	
	/**
	 * 同步方式发送请求
	 * 
	 */
	private T sendRequest() throws SdkException {

		// Must run first: it fills ccbParam and hmacParam, which are read a few lines below.
		this.buildCcbParam();
		// 请求参数
		HashMap<String, String> httpparams = new HashMap<String, String>();
		httpparams.put("SYS_CODE", sysCode);
		httpparams.put("SEC_VERSION", this.secVersion);
		httpparams.put("MP_CODE", mpCode);
		httpparams.put("APP_NAME", appName);
		httpparams.put("VERSION_NAME", versionName);
		httpparams.put("GLOBAL_SKEY", GLOBAL_SKEY);
		
		// Ensures the map holds "" rather than null when there is no session key.
		if (!TextUtils.isEmpty(SKEY)) {
			httpparams.put("SKEY", SKEY);
		} else {
			httpparams.put("SKEY", "");
		}
		
		httpparams.put("ccbParam", ccbParam);
		// The HMAC is computed over the parameter string before encryption, not over ccbParam.
		httpparams.put("ccbParam_Hmac", hmacParam);
		setAdditionalToRequestParamMap(httpparams);
		
		// 添加http头
		defaultHeaders.put("Referer", "http://www.bank.example/cn");
		// Defaults go in first, so any header from getHeaders with the same name replaces the
		// default.
		HashMap<String,String> totalHeaders = new HashMap<>();
		totalHeaders.putAll(defaultHeaders);
		totalHeaders.putAll(getHeaders());
		
		MbsRequest request = new MbsRequest(true, SdkManager.getInstance().getApplication());
		// Zero means no offset was set, and MbsRequest keeps its own timeout.
		if (mRequestTimeOutOffset != 0){
			request.timeout = mRequestTimeOutOffset;
		}
		request.setHeaders(totalHeaders);
		request.setParams(httpparams);
		request.setUrl(getUrl());
		request.setMethod(getMethod());
		request.setCharset(charset);
		this.setAdditionalToRequest(request);
		
		MbsResult result;
		// Cache mode skips the network and builds a synthetic HTTP 200 result from a bundled
		// asset.
		if(isCache()){
			// 使用本地模拟数据
			result = new MbsResult(true);
			result.setStatusCode(HttpURLConnection.HTTP_OK);
			if(TextUtils.isEmpty(txCode)){
				throw new IllegalArgumentException("txCode" +txCode+ "为空");
			}
			// For txCode "SJSW01" this reads txcode/txcode_SJSW01.simu.json.
			String asset = String.format("txcode/txcode_%s.simu.json", txCode);
			Logger.debug(logTag, "模拟数据="+"asset/"+asset);
			InputStream is = AppUtil.openAsset(asset);
			if (is == null) {
				throw new RuntimeException("模拟数据 " + asset + " 不存在");
			}
			try {
				// If reading fails, the error is only printed, and the result goes on to parsing
				// without its content being set.
				result.setContent(AppUtil.readText(is, null));
			}catch(IOException e){
				e.printStackTrace();
			}
		}else{
		//网络请求
		try {
			// Any failure here is logged in full and replaced by a generic SdkException, so
			// callers never see the underlying cause.
			result = request.execute(ConnectionType.CONNECTION_CCBNETBANK);
		} catch (Exception e) {
			Logger.error(logTag, "================报文组装出错========="+ "\n" + e.toString());
			throw new SdkException("服务或网络繁忙，请稍后再试。如有疑问，请拨打12345咨询客服。");
		}
		}
		//解析结果
		try {
			// A new response instance parses the result with this request, txCode and the stored
			// listener.
			return responseClass.newInstance().parseResult(result,this,txCode, resultListener);
		}catch(Exception e){
			// SdkExceptions pass through unchanged, and anything else is wrapped with its message.
			if(e instanceof SdkException){
				throw (SdkException)e;
			}else{
				throw new SdkException(e.getMessage());
			}
		}
	}
	
	/**
	 * 子类在此方法中追加请求参数
	 * @param httpparams
	 */
	protected void setAdditionalToRequestParamMap(HashMap<String, String> httpparams){
		
	};
	
	/**
	 * 子类在此方法中对请求做额外设置
	 */
	protected void setAdditionalToRequest(MbsRequest request){
		
	};
	
	/**
	 * 拼接加密参数
	 */
	private void buildCcbParam() {
		// Uses reflection over this object's public fields; see append.
		StringBuilder encryptParamsBuilder = new StringBuilder();
		this.append(encryptParamsBuilder, this);
		String encryptParamsStr = encryptParamsBuilder.toString();
		// 参数中含会话密钥, 只记录长度
		Logger.debug(logTag, "Ebs parameters====================[" + encryptParamsStr.length() + "]");
		String encryptParams = null;
			// Replaces each '#' with "%23"; TXN_TERM_INF and DeviceInfo contain '#' separators.
			if (urlEncodeEnabled){
				try {
					encryptParamsStr = encryptParamsStr.replace("#", URLEncoder.encode("#","UTF-8"));
				} catch (Exception e) {
					Logger.warn(logTag, "================encode 出错==================", e);
				}
			}
			//如果加密
			encryptParams = encryptEnabled ? CryptoUtil.encryptParams(encryptParamsStr) : encryptParamsStr;
			this.ccbParam = encryptParams;

		this.hmacParam = SdkManager.getInstance().getSafeLib().calc_HMAC(encryptParamsStr);
		
		// The second encoding pass applies only when both switches are on; with encryption off,
		// only the '#' replacement above is done.
		if (urlEncodeEnabled && encryptEnabled){
			try {
				this.ccbParam = URLEncoder.encode(this.ccbParam,"UTF-8");
				this.hmacParam=URLEncoder.encode(this.hmacParam,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把带 Parameter 注解的公共字段拼接为参数串, 子类可覆盖.
	 * 
	 * @param sb
	 * @param obj
	 */
	protected void append(StringBuilder sb, Object obj) {
		// getFields returns public fields, including inherited ones; fields without @Parameter are
		// skipped.
		Field fs[] = obj.getClass().getFields();
		if (fs == null || fs.length == 0)
			return;

		for (Field f : fs) {
			Parameter p = f.getAnnotation(Parameter.class);

			if (p == null)
				continue;

			try {
				f.setAccessible(true);

				// The annotation's name wins, and the field name is used only when it is empty;
				// only then is TXCODE detected and copied into txCode.
				String name = p.name();
				boolean isTxcode = false;

				if (TextUtils.isEmpty(name)) {
					name = f.getName();
					isTxcode = "TXCODE".equals(name);
				}

				Object objx = f.get(obj);

				if (isTxcode)
					txCode = objx.toString();

				// A null value with required set emits "name=" with an empty value; otherwise the
				// field is left out.
				if (objx == null) {
					if (p.required()) {
						if (sb.length() > 0) {
							sb.append("&");
						}

						sb.append(name).append("=");
					}
					continue;
				}

				Logger.debug(logTag, name + ":=" + "[" + objx.getClass().getSimpleName() + "]");

				// Each String in a List is emitted as its own name=value pair, e.g. a list
				// ["a","b"] under X gives X=a&X=b; other elements are expanded recursively.
				if (objx instanceof List) {
					for (Object o : (List<?>) objx) {
						if (o == null)
							continue;

						if (o instanceof String) {
							String val = (String) o;
							String charset = p.charset();

							if (charset != null && charset.trim().length() > 0) {
								val = URLEncoder.encode(val, charset.trim());
							}
							// After the optional charset encoding, strings containing CJK
							// characters are URL-encoded as a whole.
							val = encodingChinese(val, null);
							if (sb.length() > 0) {
								sb.append("&");
							}
							sb.append(name).append("=").append(val);
						} else {
							append(sb, o);
						}
					}
				} else if (objx instanceof Request) {
					append(sb, objx);
				} else {
					String objxStr = objx instanceof String ? (String) objx : objx.toString();
					String charset = p.charset();
					
					if (charset != null && charset.trim().length() > 0) {
						objxStr = URLEncoder.encode(objxStr, charset.trim());
					}
					objxStr = encodingChinese(objxStr, null);
					if (sb.length() > 0) {
						sb.append("&");
					}

					sb.append(name).append("=").append(objxStr);
				}
			} catch (Exception e) {
				Logger.warn(logTag, "Failed to get parameter [" + f.getName() + "]", e);
			}
		}
	}
	
	/**
	 * 确认信息显示顺序标志
	 * @return
	 */
	private String getCfm_St_Ind(){
		return "0";
	}
	
	/**
	 * 终端唯一标识
	 * @return
	 */
	private String getTXN_TERM_INF(){
		Application cont = SdkManager.getInstance().getApplication();
		String macAddress = SdkManager.getInstance().getSafeLib().getDeviceTag();
		// The device tag from the security library, followed by "##".
		return macAddress + "##";
	}
	
	private static String getDeviceInfo(){
		String sysVersion=android.os.Build.VERSION.RELEASE==null?"":android.os.Build.VERSION.RELEASE;
		String manufacture=android.os.Build.MANUFACTURER==null?"":android.os.Build.MANUFACTURER;
		String model=android.os.Build.MODEL==null?"":android.os.Build.MODEL;
		String mainVersion = "0";
		// Gives "0#" + OS release + "#" + manufacturer and model joined without a separator;
		// missing Build values become "".
		return mainVersion + "#" +sysVersion + "#" + manufacture + model;
	}
	
	/**
	 * 客户端版本, 取不到时为 #
	 * @return
	 */
	private String getMobileClientVersion(){
		String versionName = AppUtil.getClientVersion();
		// An empty or null client version is sent as "#".
		if(TextUtils.isEmpty(versionName)) versionName="#";
		return versionName;
	}
	
	/**
	 * 保存交易返回的 MTTC 的值
	 */
	void saveMTTC(String result){
		try{
			//成功标识兼容(包括SUCCESS, status)
			boolean bool = false;
			// "status", when present, overrides "SUCCESS"; MTTC is stored only if the final flag
			// is true.
			JSONObject jsonTemp = new JSONObject(result);
			if(jsonTemp.has("SUCCESS")){
				bool = jsonTemp.optBoolean("SUCCESS", false);
			}
			if(jsonTemp.has("status")){
				bool = jsonTemp.optBoolean("status", false);
			}
			if(jsonTemp.has("MTTC") && bool){
				result = jsonTemp.getString("MTTC");
				Logger.debug(logTag, "网银交易返回的 MTTC 的值是： "+ result);
				Application cont = SdkManager.getInstance().getApplication();
				if (cont != null) {
					// Stored encrypted in the "MTTCnew" preference file, which getMTTC reads back.
					SecurePrefs sp = new SecurePrefs(cont,"MTTCnew",Context.MODE_PRIVATE);
					PrefsEditor editor = sp.getEditor();
					editor.putEncryptedString("MTTC", result);
					editor.commit();
				}
			}
		}catch(JSONException e){
			// Non-JSON input lands here, and nothing is stored.
			Logger.warn(logTag,"网银交易没有返回 MTTC 或者该网银交易结果状态为false", e);
		}
	}
	
	/**
	 * 上次交易返回的 MTTC的值
	 * @return
	 */
	private String getMTTC(){
		Application cont = SdkManager.getInstance().getApplication();
		SecurePrefs sp = new SecurePrefs(cont,"MTTCnew",Context.MODE_PRIVATE);
		// Returns "" when no MTTC has been saved.
		return sp.getDecryptedString("MTTC", "");
	}
	
	/**
	 * 手机端时间，格式如下：年月日时分秒毫秒 yyyyMMddHHmmssSSS
	 * @return
	 */
	private String getSysTime(){
		// Yields 17 digits (year 4, month, day, hour, minute and second 2 each, milliseconds 3) in
		// the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}
	
	/**
	 * 设置手机银行交易代码
	 * @param str
	 */
	public void setTxCode(String str){
		// Both must match: send checks txCode, while append emits TXCODE.
		txCode = str;
		TXCODE = str;
	}
	
	public String encodingChinese(String str, String encode){
		
		if (str == null) {
			str = "";
		}
		
	    // Matches the basic CJK Unified Ideographs range U+4E00 to U+9FA5.
	    String regex = "[\u4e00-\u9fa5]";    
	    
	    Pattern pattern = Pattern.compile(regex);
	    Matcher match = pattern.matcher(str);
	    // On the first match, the whole string is URL-encoded (UTF-8 unless encode is given), e.g.
	    // "a中" becomes "a%E4%B8%AD"; with no match it returns unchanged.
	    while(match.find()){
	    	try {
	    		str = URLEncoder.encode(str, TextUtils.isEmpty(encode) ? "UTF-8" : encode);
	    		return str;
	    	} catch (UnsupportedEncodingException e) {
	    		Logger.logErrorWithThrowable(logTag, "unknown encoding", e);
	    	}
	    }
	    return str;
	}
}
