/*
 * Reads and writes picture files located by EnvironmentHelper.getAppPicFile, decoding them to
 * Bitmap or Drawable and encoding Bitmaps as PNG files or JPEG byte arrays. The two read methods
 * and the two save methods synchronize on one static lock, so within this class a save cannot
 * overlap a read; containInStoage, getPicName and getBitmapByte take no lock. Failures come back
 * as null or false rather than as exceptions, and streams are closed through IOUtil.closeStream.
 */
package com.symetor.ecpmobilecore.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.symetor.ecpmobilecore.log.DefalutLogger;
import com.symetor.ecpmobilecore.util.BitmapHelper;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImageIO {
	/**
	 * Shared monitor for the read and save methods; saveDrawable calls saveBitmap while holding
	 * it, which works because Java monitors are reentrant.
	 */
	private static Object mLock = new Object();
	/**
	 * 按照文件名或文件路径获取Bitmap
	 * @param picName
	 * @return
	 */
	public static Bitmap getBitmap(String picName){
		synchronized (mLock) {
			Bitmap bitmap = null;
			File f = EnvironmentHelper.getAppPicFile(picName);
			// Files shorter than 2 bytes are treated as absent, and null is returned without
			// decoding.
			if (f.exists() && f.length()>=2) {
				FileInputStream fin = null;
				try {
					fin = new FileInputStream(f);
					// decodeStream returns null for undecodable data; catching Throwable also
					// turns an OutOfMemoryError on a large image into a null result.
					bitmap = BitmapFactory.decodeStream(fin);
				} catch (Throwable t) {
					t.printStackTrace();
					bitmap = null;
				}finally{
					IOUtil.closeStream(fin);
				}
			}
			return bitmap;
		}
	}
	
	/**
	 * 按照文件名或文件路径获取Drawable
	 * @param picName
	 * @return
	 */
	public static Drawable getDrawable(String picName){
		synchronized (mLock) {
			Drawable ret = null;
			File f = EnvironmentHelper.getAppPicFile(picName);
			if (f.exists() && f.length()>=2) {
				FileInputStream fin = null;
				try {
					fin = new FileInputStream(f);
					ret = Drawable.createFromStream(fin, picName);
				} catch (Throwable t) {
					t.printStackTrace();
					ret = null;
					DefalutLogger.getInstance().OnError("获取图片异常："+t.getMessage());
				}finally{
					IOUtil.closeStream(fin);
				}
			}
			return ret;
		}
	}
	
	public static boolean saveBitmap(String filePath,Bitmap bitmap) {
		synchronized (mLock) {
			boolean success = true;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(filePath);
				// Quality is ignored for lossless PNG; a null bitmap throws NullPointerException
				// here, which is caught below and reported as false.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} catch (Throwable e) {
				e.printStackTrace();
				DefalutLogger.getInstance().OnError("保存图片异常："+e.getMessage());
				success = false;
			} finally {
				IOUtil.closeStream(fos);
			}
			return success;
		}
	}

	public static boolean saveDrawable(Drawable drawable,final String picName) {
		synchronized (mLock) {
			boolean saveImageSuccess = true;
			Bitmap bitmap = null;
			try {
				File f = EnvironmentHelper.getAppPicFile(picName);
				// Any existing file is removed first, so the new PNG replaces it.
				if (f.exists()) {
					f.delete();
				}
				// 获取图片
				bitmap = BitmapHelper.drawableToBitmap(drawable);
				saveImageSuccess = saveBitmap(f.getAbsolutePath(),bitmap);
			}catch (Throwable e) {
				e.printStackTrace();
				saveImageSuccess = false;
				DefalutLogger.getInstance().OnError("保存图片异常："+e.getMessage());
			} finally {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			return saveImageSuccess;
		}
	}
	

	
	/**
	 * 判断存储中是否存在某张图片
	 * @param picName
	 * @return
	 */
	public static boolean containInStoage(String picName){
		File f = EnvironmentHelper.getAppPicFile(picName);
		// Needs more than 2 bytes, so a 2-byte file counts as not stored.
		return f.exists() && f.length()>2L;
	}
	
	public static String getPicName(String f){
		// Keeps the text after the last '/': "a/b/c.png" gives "c.png", a name without '/' is
		// returned whole, and "a/b/" gives "b" because split drops trailing empty strings.
		String s[]=f.split("/");
		String name=s[s.length-1];
		return name;
	}
	
	/**
	 * 将bitmap转换为byte[]
	 * @param bitmap
	 * @return
	 */
	public static byte[] getBitmapByte(Bitmap bitmap){  
        ByteArrayOutputStream out=new ByteArrayOutputStream();  
        // JPEG drops any alpha channel; closing a ByteArrayOutputStream has no effect, so
        // toByteArray still works afterwards.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
        try{  
            out.flush();  
            out.close();  
        }  
        catch(Exception e){  
            e.printStackTrace();  
        }  
        byte[] result=out.toByteArray();  
        return result;  
          
    } 

}
