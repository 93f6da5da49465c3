package com.symetor.ecpmobile.ecp.utils;

import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.CommHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static helpers for two stores: an in-memory map that lives as long as the process, and app-level
 * string storage in GlobalDataHelper.
 */
public class GData
{    
	// SESSION级数据存储
	private static final Map<String,Object> mData = new ConcurrentHashMap<String, Object>(10);
	
	// 阅读文档使用的office为anyoffice 还是 微软office
	public static boolean isAnyofficeOk(){
		// True only when the stored flag is exactly the string "1".
		return GlobalDataHelper.getInstance().getString("useAnyOffice").equals("1");
	}
	
	public static void setLoginfo(JSONObject json) {
	}
	
	public static void clearLoginInfo() {
	    
	}

	/**
	 * SESSION级数据存操作：写入
	 * @param sKey
	 * @param sValue
	 */
	public static void sessionSet(String sKey, Object sValue)
	{
		mData.put(sKey, sValue);
	}
	
	/**
	 * SESSION级数据存操作：读取
	 * @param sKey
	 * @return
	 */
	public static Object sessionGet(String sKey)
	{
		return mData.get(sKey);
	}
	
	/**
	 * SESSION级数据存操作：查询
	 * @param sKey
	 * @return
	 */
	public static boolean sessionHas(String sKey)
	{
		return mData.containsKey(sKey);
	}
	
	/**
	 * SESSION级数据存操作：删除
	 * @param sKey
	 */
	public static void sessionRemove(String sKey)
	{
		mData.remove(sKey);
	}
	
	/**
	 * SESSION级数据存操作：全部删除
	 * @param sKey
	 */
	public static void sessionClear(String sKey)
	{
		// Removes every entry whatever sKey is.
		mData.clear();
	}
	
	/**
	 * SESSION级数据存操作：读取并转换成 String
	 * @param sKey
	 * @return
	 */
	public static String sessionGetString(String sKey)
	{
		Object o = mData.get(sKey);
		// A missing key and a value of another type both give null, so callers cannot tell them
		// apart; the other typed getters behave the same way.
		return (o != null && o instanceof String)?(String)o:null;
	}
	
	/**
	 * SESSION级数据存操作：读取并转换成 JSONObject
	 * @param sKey
	 * @return
	 */
	public static JSONObject sessionGetJSONObject(String sKey)
	{
		Object o = mData.get(sKey);
		return (o != null && o instanceof JSONObject)?(JSONObject)o:null;
	}
	
	/**
	 * SESSION级数据存操作：读取并转换成 Bool
	 * @param sKey
	 * @return
	 */
	public static Boolean sessionGetBool(String sKey)
	{
		Object o = mData.get(sKey);
		return (o != null && o instanceof Boolean)?(Boolean)o:null;
	}
	
	/**
	 * SESSION级数据存操作：读取并转换成 Integer
	 * @param sKey
	 * @return
	 */
	public static Integer sessionGetInt(String sKey)
	{
		Object o = mData.get(sKey);
		return (o != null && o instanceof Integer)?(Integer)o:null;
	}

	/**
	 * APP级存储，NEW DATA SAVE STYLE
	 * @param sKey
	 * @param sValue
	 */
	public static void js_sessionSet(String sKey,String sValue)
	{
		GlobalDataHelper.getInstance().put(sKey, sValue);
	}
	
	/**
	 * APP级存储，NEW DATA SAVE STYLE
	 * @param sKey
	 */
	public static String js_sessionGet(String sKey)
	{
		return GlobalDataHelper.getInstance().get(sKey);
	}
	
	/**
	 * APP级存储，NEW DATA SAVE STYLE JSON ONLY
	 * @param sKey
	 * @param oValue
	 */
	public static void js_sessionSet_JSON(String sKey,Object oValue)
	{
		// Wraps the value under "_sys_sto_key_" so any JSON type fits in string storage; for
		// example 5 is stored as {"_sys_sto_key_":5}. js_parse_JSON unwraps it.
		JSONObject jo = new JSONObject();
		jo.put("_sys_sto_key_", oValue);
		
		js_sessionSet(sKey,jo.toString());
	}
	
	/**
	 * APP级存储，NEW DATA GET STYLE JSON ONLY
	 * @param sKey
	 * @return
	 */
	public static Object js_sessionGet_JSON(String sKey,Object oDefault)
	{
		String sValue = js_sessionGet(sKey);
	    return js_parse_JSON(sValue,oDefault);
	}

	/**
	 *JS单次存储 
	 * @param Key
	 * @param Value
	 */
	public static void shell_localSet(String Key,String Value)
	{
		
	}
	
	/**
	 *JS单次存储 
	 * @param Key
	 * @param Value
	 */
	public static void js_localSet(String Key,String Value)
	{
		
	}
	
	/**
	 * JS单次存储
	 * @param sKey
	 * @param oValue
	 */
	public static void js_localSet_JSON(String sKey,Object oValue)
	{
		JSONObject jo = new JSONObject();
		jo.put("_sys_sto_key_", oValue);
		
		js_localSet(sKey,jo.toString());
	}
	
	
	/**
	 * Returns oDefault when CommHelper.checkNull flags the string, when it does not parse, or when
	 * it lacks the wrapper key; parse errors are swallowed.
	 */
	private static Object js_parse_JSON(String sValue,Object oDefault)
	{
		if(!CommHelper.checkNull(sValue))
		{
			try {
				JSONObject jo = new JSONObject(sValue);
				if(jo.has("_sys_sto_key_"))
					return jo.opt("_sys_sto_key_");
			} catch (Exception e) {
			}
		}
		
		return oDefault;
	}
	
	public static void saveBASE_URL() {
	}
	
	
	
}
