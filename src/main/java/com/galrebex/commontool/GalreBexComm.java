/*
 * Performs one blocking HTTP request and keeps its outcome in public fields. Post sends a GET when
 * the body is null and a form-encoded POST otherwise. On status 200 it stores the whole response
 * body in m_getData and clears m_errMsg. Result and StringRst decode those bytes as UTF-8, and
 * MakeJsonRst copies m_rpsCode and m_errMsg into the shared m_ret object. Because Post overwrites
 * these fields, they are read after it returns.
 */
package com.galrebex.commontool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

public class GalreBexComm
{
    private static String m_hash = "00123456789";
    /**
     * Post never changes m_rpsCode, so it stays 1 unless a caller sets it; m_errMsg stays "fail"
     * until a request finishes or fails.
     */
    public int   m_rpsCode = 1;
    public String m_errMsg = "fail";
    /**
     * Before any successful Post this holds a single zero byte, so Result decodes to a
     * one-character string, not an empty one.
     */
    public byte[] m_getData = new byte[1];
    private int m_level = 0;

    public JSONObject   m_ret = new JSONObject();

	public GalreBexComm()
	{	}

	public GalreBexComm( int level )
    {
        m_level = level;
    }

	public static void Init()
	{
        try
        {
            Random random = new Random();
            int r = random.nextInt();
            if( r < 0 ) r = 0 - r;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            e.printStackTrace();
        }
	}

	public String Result()
	{
		String rst = null;
		try
    	{
			// Result falls back to "__fail__" only when decoding throws.
			rst = new String( m_getData,"utf-8");
    	}
    	catch( Exception e )
    	{
			rst = new String( "__fail__" );
    	}
		
		return rst;
	}
	
	//实现同步 post
	//不管是传参，还是返回结果，都以字符数组为准
    public boolean Post( String tourl, byte[] data, int timeout )
    {
    	LogTool.ilog("url is: " + tourl);
    	try
    	{
    		// These properties change process-wide defaults for the platform HTTP client; the
    		// per-connection timeouts below apply the same millisecond value to this request.
    		System.setProperty("sun.net.client.defaultConnectTimeout", String.valueOf(timeout));
    		System.setProperty("sun.net.client.defaultReadTimeout", String.valueOf(timeout));    		
    		URL url  = new URL(tourl);
    		HttpURLConnection  httpConn = (HttpURLConnection)url.openConnection();
    		httpConn.setDoInput(true);
			httpConn.setUseCaches(false);

    		httpConn.setConnectTimeout(timeout);
            httpConn.setReadTimeout(timeout);
            
            if( data == null )
            {
            	httpConn.setRequestMethod("GET");
            }
            else
            {
            	httpConn.setDoOutput(true);
            	httpConn.setRequestMethod("POST");
            	// Content-Length is the byte count of data, not a character count.
            	httpConn.setRequestProperty("Content-Length", "" + data.length );
            	httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            	httpConn.setRequestProperty("Charset", "UTF-8");
            	OutputStream out = httpConn.getOutputStream();
            	out.write(data);
            	out.close();
            }
            
            // With a null body no output stream is opened, so this call is what sends the GET and
            // waits for the status line.
            int responseCode = httpConn.getResponseCode();
            if( HttpURLConnection.HTTP_OK == responseCode )
            {
            	ByteArrayOutputStream bos = new ByteArrayOutputStream();
                InputStream is = httpConn.getInputStream();
                byte[] buf = new byte[1024];
                // Each read adds up to 1024 bytes until -1 marks the end of the stream, so a body
                // of any length is gathered; a 2500-byte body takes at least three reads.
                while( true )
                {
                	int len = is.read( buf,0,1024 );
                	if( len == -1 )
                		break;
                	bos.write( buf,0,len );
                }
                m_getData = bos.toByteArray();
                LogTool.ilog("m_getData.length="+m_getData.length );
            	m_errMsg = "";
            }
            else
            {
            	// For a non-200 status m_errMsg holds the code as text, for example "404", and
            	// m_getData keeps whatever it held before.
            	m_errMsg = String.valueOf(responseCode);
            	LogTool.ilog("connect not ok, responseCode: " + responseCode );
            	LogTool.ilog( httpConn.getResponseMessage() );
            	return false;
            }
            
    	}
    	catch( Exception e )
    	{
    		// An exception from a bad URL, timeout or I/O error returns false, and m_errMsg keeps
    		// its earlier value.
    		e.printStackTrace();
    		try
    		{
    			return false;
    		}
    		catch( Exception e1 )
    		{
    			e1.printStackTrace();
    			return false;
    		}
    	}
    	
    	return true;
    }

    public JSONObject MakeJsonRst()
    {
        try
        {
            // put replaces existing keys, so repeated calls keep one entry for each key on the
            // same m_ret object.
            m_ret.put( "ret_code", m_rpsCode );
            m_ret.put( "ret_msg", m_errMsg );
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return m_ret;
    }

    public String StringRst()
    {
        String rst = "";
        try
        {
            // Unlike Result, StringRst returns "" when decoding fails.
            rst = new String( m_getData, "utf-8" );
        }catch ( Exception e )
        {
            e.printStackTrace();
        }
        return rst;
    }
}
