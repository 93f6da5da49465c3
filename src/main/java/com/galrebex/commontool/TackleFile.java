/*
 * Manages one text file named by fileName, inside filePath, which defaults to the app's internal
 * files directory. openFile must run first, because it builds the File object that createFile,
 * deleteFile and overwriteFile use. writeFile and readFile fall back to the context's private file
 * methods when that object doesn't exist. Lines are read back joined, without separators.
 */
package com.galrebex.commontool;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class TackleFile
{
	private Context context;
	private File file;
	private String fileName;
	private String filePath;
	
	public TackleFile( Context context )
	{
		this.context = context;
	}
	
	/**
	 * Returns true only if the file already exists; with a null fileName the path ends in a file
	 * literally named "null".
	 */
	public boolean openFile()
	{
		boolean isHas = true;
		if( filePath == null )
		{
			filePath = context.getFilesDir().getAbsolutePath();
		}
		
		try 
    	{
			file = new File( filePath + File.separator + fileName );
			if( !file.exists() )
			{
				isHas = false;
			}
		}
		catch (Exception e)
		{		
		}
		return isHas;
	}	
	public boolean createFile()
	{	
		boolean isCreate = false;
		try
		{
			// createNewFile returns false when the file already exists.
			isCreate = file.createNewFile();	
		} 
		catch (Exception e)
		{
			e.printStackTrace();

		}
		return isCreate;
	}
	
	/**
	 * Writes the file openFile set (fileName in the app files directory before openFile) and
	 * replaces any content. Returns false for null input or a failed write.
	 */
	public boolean writeFile( String writeString )
	{
		boolean isSuccess = false;
		if( null != writeString )
		{
			try
			{			//会自动创建文件的			
				// Opening a FileOutputStream on an existing file truncates it, so the new text
				// replaces the old.
				FileOutputStream fos=file != null ? new FileOutputStream( file ) : context.openFileOutput( fileName, context.MODE_PRIVATE );
				fos.write ( writeString.getBytes() );
				if( fos != null )
				{
					fos.close();
				}
			}catch( Exception e )
			{
				return isSuccess;
			}
		}
		else
			return isSuccess;
		
		return true;
	}
	
	public String readFile()
	{
		String readString = null;
		try
		{
			FileInputStream fileInputStream=file != null ? new FileInputStream( file ) : context.openFileInput( fileName );	
			
			// An empty file returns null, the same result as a missing file, which throws and is
			// caught below.
			if( fileInputStream.available() == 0 )
			{
				return readString = null;
			}
			else
			{				
				StringBuffer readStringBuffer = new StringBuffer();
				BufferedReader reader =new BufferedReader( new InputStreamReader ( fileInputStream ) );
				String lineStr = null;
				if( fileInputStream != null )
				{
					while( ( lineStr = reader.readLine() ) != null )
					{
						// readLine drops line breaks, so a file holding "a\nb" is read back as
						// "ab".
						readStringBuffer.append( lineStr );
					}
					if( readStringBuffer.length() > 0 )
					{
						readString = readStringBuffer.toString();
					}
				}
				
				if( reader != null )
				{
					reader.close();
				}
				
				if( fileInputStream != null )
				{
					fileInputStream.close();
				}	
			}
		}
		catch( Exception e )
		{		
			
		}
		
		return readString;
	}

	public boolean overwriteFile( String decritoString )
	{
		// The file must already exist: deleting a missing file returns false, and then nothing is
		// created or written.
		boolean isSuccess = deleteFile();		
		
		if( isSuccess )
		{
			isSuccess = createFile();
		}

		if( !isSuccess )
		{
			return isSuccess;
		}
		
		if( isSuccess )
		{
			isSuccess = writeFile( decritoString );
		}
		
		if( !isSuccess )
		{
			return isSuccess;
		}
		
		return isSuccess;
	}
	
	public boolean deleteFile()
	{
		boolean isSuccess = false;
		
		isSuccess = file.delete();

		return isSuccess;
	}

	/***********可选设置放在这里********************/
	public void setFileName( String fileName )
	{
		this.fileName = fileName;
	}
	
	
	/***********可选设置放在这里********************/	
	public void setFilePath( String filePath )
	{
		this.filePath = filePath;
	}
}
