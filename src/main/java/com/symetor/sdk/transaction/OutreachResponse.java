/*
 * Turns a raw bank response into a typed object. parseNormal takes the "encryptjson" ciphertext,
 * decrypts it, and passes the plaintext to the originating OutreachRequest so the MTTC is saved.
 * It then checks the success flags, throwing coded exceptions on failure, and finally hands the
 * plaintext to parseResult.
 */
package com.symetor.sdk.transaction;

import android.text.TextUtils;

import com.symetor.sdk.SdkException;
import com.symetor.sdk.SdkManager;
import com.symetor.sdk.internal.BaseResponse;
import com.symetor.sdk.internal.Logger;
import com.symetor.sdk.internal.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class OutreachResponse extends BaseResponse {
	private static final String TAG = OutreachResponse.class.getSimpleName();

	/**
	 * 先解析网银报文,并解密; 然后由<T></T>解析即可.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T parseNormal(MbsResult result) throws SdkException{
		String ccbParams = result.getStrContent();
		// JSON转换
		try {
			JSONObject jsonTemp = new JSONObject(ccbParams);
			// If the body isn't JSON or lacks "encryptjson", ccbParams stays the raw body.
			ccbParams = jsonTemp.getString("encryptjson");
		} catch (JSONException e) {
			Logger.warn(TAG, "获取响应密文失败", e);
		}
		
		Logger.debug(TAG, "报文密文:["+ccbParams+"]");
		
		//空包不进行解密
		if(ccbParams != null && ccbParams.length() > 0){
			//解密
			try{ 
				ccbParams = SdkManager.getInstance().getSafeLib().tranDecrypt(ccbParams);
				Logger.debug(TAG, "报文明文:["+ccbParams+"]");
			}catch (Exception e) {
				throw new SdkException("报文解密失败", e);
			}
			
			// An empty decryption result falls back to the raw body.
			if (TextUtils.isEmpty(ccbParams)) {
				Logger.debug(TAG, "解密后报文明文为空，用原始报文.");
				ccbParams = result.getStrContent();
			}
		}
		//MTTC
		((OutreachRequest<OutreachResponse>) mRequest).saveMTTC(ccbParams);
		
		// 根据 SUCCESS, SUCCESS_B, status, STATUS 判断交易是否成功
		try {
			JSONObject jsonTemp = new JSONObject(ccbParams);
			boolean bool = false;
			// Success rules, in order: SUCCESS true or "Y"/"N"/"U", or SUCCESS_B present, sets
			// true; status replaces the flag with its boolean; STATUS "0" or "y"/"Y" sets true.
			// E.g. {"status":false,"STATUS":"0"} counts as success.
			if(jsonTemp.has("SUCCESS")){
				bool = jsonTemp.optBoolean("SUCCESS", false);
				String successtag = jsonTemp.optString("SUCCESS", "");
				if(!TextUtils.isEmpty(successtag) && ("Y".equals(successtag) || "N".equals(successtag) || "U".equals(successtag))){
					bool = true;
				}
			}
			if(jsonTemp.has("SUCCESS_B")){
				bool = true;
			}
			if(jsonTemp.has("status")){
				bool = jsonTemp.optBoolean("status", false);
			}
			if(jsonTemp.has("STATUS")){
				String success_b_tag = jsonTemp.optString("STATUS", "");;
				if(!TextUtils.isEmpty(success_b_tag) && ("0".equals(success_b_tag) || "Y".equals(success_b_tag.toUpperCase()))){
					bool = true;
				}
			}
			if(!bool){
				String code = jsonTemp.optString("ERRORCODE");
				String msg = jsonTemp.optString("ERRORMSG");
				
				StringBuilder sb = new StringBuilder();
				
				sb.append(code).append("\n");
				sb.append(msg);
				
				if("0130Z1108006".equals(code) || "0130Z1108007".equals(code)){
					throw new ServerException("701", sb.toString(), null);
				}
				
				if("0130Z1108912".equals(code)){
					throw new ServerException("702", sb.toString(), null);
				}
				
				// E.g. mTxcode "SJSW01" and ERRORCODE "X1" give the code "SJSW01.X1".
				code = String.format("%s.%s", mTxcode, code);
				
				throw new SdkException(code, String.format("%s", msg), null);
			}
		}catch (SdkException e) {
			throw e;
		} catch (JSONException e) {
			// Plaintext that isn't JSON skips the success check and goes straight to parseResult.
			Logger.warn(TAG, "==========JSON解析异常 ，继续后续gson解析========", e);
		}
		
		//创建Response对象
        try {  
			return parseResult(ccbParams, result.getRawBody());
        } catch (Throwable e) {  
        	SdkException exception = new SdkException(String.format("交易%s无法创建Response对象", TextUtils.isEmpty(mTxcode) ? "" : mTxcode));
        	Logger.logErrorWithThrowable(TAG, "==========创建Response对象失败========",e);
			exception.setTxCode(mTxcode);
			throw exception;
        }  
        
	}
}
