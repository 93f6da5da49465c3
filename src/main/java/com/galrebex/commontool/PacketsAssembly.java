/*
 * Wraps a message in nested form-encoded parameters and unwraps the reply. encode builds an inner
 * parameter string from fixed TXCODE, USERID, chnlid and msg entries, encrypts that whole string
 * with VerifyUtil mode 2, and places the cipher text as the ccbParam value of an outer string of
 * fixed app fields. decode removes line breaks and decrypts with the same mode. When decryption
 * succeeds, it turns the RET_CODE, RET_MSG and RET_TIME elements of the XML reply into a JSON
 * string.
 */
package com.galrebex.commontool;

import android.util.Xml;

import com.symetor.safe.VerifyUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PacketsAssembly
{
    // 将Json报文包装为server能识别的url参数格式,内层参数加密后再作为外层参数的值
    public byte[] encode( byte[] data, String txCode ) throws Exception
    {
        String in = new String( data, "UTF-8" );

        String ccbParams = toUrlParam( addCCBParam( in, txCode ) );
        // The length passed is the parameter string's length in chars, not its UTF-8 byte count.
        String ccbParamsEncrypted = VerifyUtil.staticEncrypt( 2, ccbParams, ccbParams.length() );
        String ret = toUrlParam( addUrlParam( ccbParamsEncrypted ) );
        // toUrlParam percent-encodes every key and value, so the result is plain ASCII and the
        // default charset doesn't change these bytes.
        return ret.getBytes();
    }

    public byte[] decode( byte[] data ) throws Exception
    {
        String in = new String(data, "UTF-8");
        LogTool.ilog("decode data = " + in);

        in = in.replaceAll("\r|\n", "");

        String ret = VerifyUtil.staticDecrypt(2, in, in.length());
        LogTool.ilog("decode after decryptByBase64 = " + ret);
        // The decrypted text is parsed as XML; the caller gets JSON bytes back. A text that does
        // not decrypt comes back as VerifyUtil.DECRYPT_FAILED.
        if (!VerifyUtil.DECRYPT_FAILED.equals(ret)) ret = parseXml( ret );
        // On failure the DECRYPT_FAILED marker itself is returned as bytes, so callers must
        // compare against it.
        return ret.getBytes();
    }

    private String toUrlParam(Map<String, String> params) throws UnsupportedEncodingException
    {
        StringBuilder sb = new StringBuilder();
        // HashMap keeps no order, so the pairs may come out in any order; URLEncoder turns a space
        // into "+", so {"msg":"a b"} becomes "msg=a+b".
        for (String key : params.keySet())
        {
            sb.append(URLEncoder.encode(key, "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(params.get(key), "UTF-8"))
                    .append("&");
        }
        // This drops the trailing "&"; both callers pass non-empty maps, so one is always there.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    // 参数：{"TXCODE":txCode,"USERID":"","chnlid":"999999999","msg":"明文报文"}
    private Map<String , String> addCCBParam(String jsondata, String txCode) throws UnsupportedEncodingException
    {
        Map<String, String> content = new HashMap<>();
        content.put("TXCODE", txCode);
        content.put("USERID", "");
        content.put("chnlid","999999999");
        content.put("msg", jsondata);
        return content;
    }

    // 参数：{"APP_NAME":"com.test.monitor","MP_CODE":"01","SEC_VERSION":"1.0","SYS_CODE":"0760","ccbParam":ccbParam}
    private Map<String , String> addUrlParam( String ccbParam) throws UnsupportedEncodingException
    {
        Map<String, String> content = new HashMap<>();
        content.put("APP_NAME", "com.test.monitor");
        content.put("MP_CODE", "01");
        content.put("SEC_VERSION", "1.0");
        content.put("SYS_CODE", "0760");
        content.put("ccbParam", ccbParam);
        return content;
    }

    private String parseXml( String ret )
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(ret.getBytes());
        JSONObject retJO = new JSONObject();
        XmlPullParser xpp = Xml.newPullParser();
        try
        {
            xpp.setInput(bais, "UTF-8");
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String tag = xpp.getName();
                        // The root tag adds no field, and parsing goes on into its children.
                        if (tag.equalsIgnoreCase("ECUAC"))
                        {
                            // 根标签,跳过
                        }
                        else if (tag.equalsIgnoreCase("RET_CODE"))
                        {
                            // nextText reads the element's text and moves to its end tag; every
                            // value is stored as a string, not a number.
                            retJO.put("ret_code", xpp.nextText());
                        }
                        else if (tag.equalsIgnoreCase("RET_MSG"))
                        {
                            retJO.put("ret_msg", xpp.nextText());
                        }
                        else if (tag.equalsIgnoreCase("RET_TIME"))
                        {
                            retJO.put("ret_time", xpp.nextText() );
                        }
                        else {
                            // Unknown tags are only logged; their text then arrives as TEXT
                            // events, which fall through to the default case.
                            LogTool.ilog("unknown tag = "+tag);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next(); //接着解析下一个标签
            }
            bais.close();
        } catch (Exception e)
        {
            try
            {
                bais.close();
            }
            catch (Exception e2)
            {
            }
            e.printStackTrace();
        }
        // After a parse error the fields read so far are still returned, and "{}" comes back when
        // no known tag was found.
        return retJO.toString();
    }
}
