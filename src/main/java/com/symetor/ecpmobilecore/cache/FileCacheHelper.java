package com.symetor.ecpmobilecore.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.symetor.ecpmobilecore.io.ImageIO;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;
import com.symetor.ecpmobilecore.util.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 文件缓存帮助类
 * 
 */
public class FileCacheHelper
{
	/**
	 * Created eagerly when the class loads, so the constructor's directory scan runs then.
	 */
	private static FileCacheHelper mIntance = new FileCacheHelper();
	protected Map<String, String> mFileMaps = new HashMap<String, String>();
	protected String mBasePath =  EnvironmentHelper.getAppFileDir().toString();
	
	/**
	 * 获得文件缓冲实例。
	 * 
	 * @return 文件缓冲实例
	 */
    public static FileCacheHelper getInstance()
    {
    	return mIntance;
    }
    
    private FileCacheHelper()
    {
    	File v_baseFile = new File(mBasePath);
    	if (!v_baseFile.exists())
    	{
    		v_baseFile.mkdirs();
    	}else
    	{
    		// Files already on disk are indexed under their own file names, which are the keys
    		// they were put under.
    		File[] v_fs = v_baseFile.listFiles();
    		for (File v_f : v_fs)
    		{
    			mFileMaps.put(v_f.getName(), v_f.getAbsolutePath());
    		}
    	}
    }
    
    /**
	 * 判断是否是文件缓存
	 * 
	 * @param key
	 *            用作缓存文件标记的关键字
	 * @return 是否为缓存命中
	 */
	public boolean contains(String key)
	{
		return mFileMaps.containsKey(key);
	}
	
	/**
	 * 保存文件缓存
	 * 
	 * @param key
	 *            当前文件缓存的关键字
	 * @param value
	 *            被缓存的文件
	 * @throws IOException 
	 */
	public void put(String key, File value) throws IOException
	{
		// The copy is stored under key, as the other put methods do, so sources that share a file
		// name keep their own copies.
		FileHelper.copyFile(value.getAbsolutePath(), mBasePath + File.separator + key);
		mFileMaps.put(key, mBasePath + File.separator + key);
	}
	
	/**
	 * 保存文件缓存
	 * @param value 需要保存的文件
	 * @throws IOException
	 */
	public void put(File value) throws IOException
	{
	    FileHelper.copyFile(value.getAbsolutePath(), mBasePath + File.separator + value.getName());
        mFileMaps.put(value.getName(), mBasePath + File.separator + value.getName());
	}
	
	/**
	 * 保存文件缓存
	 * 
	 * @param key
	 *            当前文件缓存的关键字
	 * @param value
	 *            被缓存的数据
	 * @throws IOException
	 */
	public void put(String key, String value) throws IOException
	{
		// The key is used directly as the file name, and an existing file with that name is
		// overwritten.
		String v_path = mBasePath + File.separator + key;
		FileOutputStream v_fos = new FileOutputStream(v_path);
		v_fos.write(value.getBytes("UTF-8"));
		v_fos.flush();
		v_fos.close();
		mFileMaps.put(key, v_path);
	}
	
	/**
	 * 保存文件缓存
	 * 
	 * @param key
	 *            当前文件缓存的关键字
	 * @param value
	 *            被缓存的数据
	 * @throws IOException
	 */
	public void put(String key, byte[] value) throws IOException
	{
		String v_path = mBasePath + File.separator + key;
		FileOutputStream v_fos = new FileOutputStream(v_path);
		v_fos.write(value);
		v_fos.flush();
		v_fos.close();
		mFileMaps.put(key, v_path);
	}
	
	/**
	 * 保存文件缓存
	 * 
	 * @param key
	 *            当前文件缓存的关键字
	 * @param bitmap
	 *            被缓存的数据
	 * @throws IOException
	 */
	public void put(String key, Bitmap bitmap) throws IOException
	{
		String path = mBasePath + File.separator + key;
		// The index entry is added before the write, so the key stays listed even if saveBitmap
		// throws.
		mFileMaps.put(key, path);
		ImageIO.saveBitmap(path, bitmap);
	}
	
	/**
	 * 获得文件缓存。
	 * 
	 * @param key
	 *            文件缓冲区关键字
	 * @return 文件
	 */
	public File getFile(String key)
	{
		// If key is not indexed, get returns null and new File(null) throws NullPointerException.
		return new File(mFileMaps.get(key));
	}
	
    /**
	 * 获得文件缓存的文本内容。
	 * 
	 * @param key
	 *            文件缓冲区关键字
	 * @return 文本内容
	 * @throws IOException
	 */
	public String getString(String key) throws IOException
	{
		// If key is not indexed, the path is null and opening the stream fails. The loop copies
		// until read returns -1.
		FileInputStream v_fis = new FileInputStream(mFileMaps.get(key));
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream v_bos = new ByteArrayOutputStream();
		while ((len = v_fis.read(buffer)) > 0)
		{
			v_bos.write(buffer, 0, len);
		}
		v_fis.close();
		return new String(v_bos.toByteArray(), "UTF-8");
	}
	
	/**
	 * 获得文件缓存的字节内容。
	 * 
	 * @param key
	 *            文件缓冲区关键字
	 * @return 字节数据
	 * @throws IOException
	 */
	public byte[] getByte(String key) throws IOException
	{
		FileInputStream v_fis = new FileInputStream(mFileMaps.get(key));
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream v_bos = new ByteArrayOutputStream();
		while ((len = v_fis.read(buffer)) > 0)
		{
			v_bos.write(buffer, 0, len);
		}
		v_fis.close();
		return v_bos.toByteArray();
	}
	
	/**
	 * 获得文件缓存的图片。
	 * 
	 * @param key
	 *            文件缓冲区关键字
	 * @return 图片
	 * @throws IOException
	 */
	public Bitmap getImage(String key) throws IOException
	{
		return BitmapFactory.decodeFile(mFileMaps.get(key));
	}
	
	/**
	 * 清理文件缓存
	 */
	public void clearFiles()
	{
		// Deletes every indexed file, including those found on disk at startup, then empties the
		// index.
		Iterator<String> v_keys = mFileMaps.keySet().iterator();
		while (v_keys.hasNext())
		{
			String v_k = v_keys.next();
			File v_temp = new File(mFileMaps.get(v_k));
			if (v_temp.exists())
			{
				v_temp.delete();
			}
		}
		mFileMaps.clear();
	}
	
	/**
     * 清空资源
     * 
     * @param key
     *            资源名称
     */
    public void clear(String key)
    {
    	// A key that is not indexed is ignored, and no file is deleted.
    	if (mFileMaps.containsKey(key))
    	{
    		File v_f = new File(mFileMaps.get(key));
    		if (v_f.exists())
    		{
    			v_f.delete();
    		}
    		mFileMaps.remove(key);
    	}
    }
}
