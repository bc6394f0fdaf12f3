/*
 * Saves and reads strings as files, either in app-private storage through the Context or at a
 * given file path. Writes encode text as UTF-8. Failures are logged and reported as false on saves
 * or as an empty string on reads. saveStringToFile and readStringFromRom pair up through the same
 * file name when the latter is given JSON_FILENAME.
 */
package com.lannotor.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class AndroidFileUtil {
	  
	public static String JSON_FILENAME = "data.eg";
	
    /**
     * 将数据保存到手机存储器的JSON_FILENAME文件中。
     *
     */
    public static boolean saveStringToFile(Context context, String objectStr){
    	MobileUtil.getSdcardPath();
    	return saveStringToRom(context, objectStr, JSON_FILENAME);
    }
    
    /**
     * 将数据保存到sdcard中。
     * 方法1：使用PrintStream保存数据。
     *
     */
    public boolean saveStringToSdcardPrint(String objectStr, String path){
    	PrintStream out = null;
        try {
        	out = new PrintStream(new File(path));
            out.print(objectStr);
            return true;
        }catch (FileNotFoundException e) {
        	e.printStackTrace();
        }finally{
            if(out != null){
            	out.close();
            }
        }
        return false;
    }
    
    /**
     * 将数据保存到sdcard中。
     * 方法2：使用FileOutputStream保存数据。
     *
     */
    public static boolean saveStringToSdcardFile(String objectStr, File file){
        FileOutputStream out = null;
        try {
        	// FileOutputStream truncates an existing file, so the file ends up holding only
        	// objectStr.
        	out = new FileOutputStream(file);
            byte[] data = objectStr.getBytes("UTF-8");
            out.write(data);
            return true;
        }catch(FileNotFoundException e){
        	e.printStackTrace();
        }catch (IOException e) {
        	e.printStackTrace();
        }finally{
        	if(out != null){
	        	try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return false;
    }
    
    /**
     * 将保存到sdcard中的数据读取到内存中。
     *
     */
    public static String readStringFromSdcard(String path){
    	// Reads in 1024-byte chunks; for example, a 2500-byte file takes reads of 1024, 1024 and
    	// 452 bytes before read returns -1.
    	File file = new File(path);
    	ByteArrayOutputStream byteOut = null;
        FileInputStream in = null;
        try {
        	in = new FileInputStream(file);
            byteOut = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024];
	        int len = 0;
	        boolean isRead = false;
	        while((len=in.read(buffer))!= -1){
	        	byteOut.write(buffer,0,len);
	        	isRead = true;
	        }
	        // An empty file leaves isRead false and returns an empty string before reaching the
	        // final toString.
	        if(!isRead){
	        	return "";
	        }
        }catch (FileNotFoundException e) {
        	e.printStackTrace();
        	return "";
        }catch(IOException e){
        	e.printStackTrace();
        	return "";
        }finally{
            if(byteOut != null && in != null){
            	try {
            		byteOut.close();
            		in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
        // The collected bytes are decoded with the platform default charset.
        return byteOut.toString();
    }
    
    /**
     * 保存数据到手机的存储器中。
     *
     */
    public static boolean saveStringToRom(Context context, String objectStr, String filename){
    	FileOutputStream out = null;
        try {
        	// MODE_PRIVATE replaces any existing file of that name and keeps it readable only by
        	// this app.
        	out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            byte[] data = objectStr.getBytes("UTF-8");
            out.write(data);
            return true;
        }catch(FileNotFoundException e){
        	e.printStackTrace();
        }catch (IOException e) {
        	e.printStackTrace();
        }finally{
        	if(out != null){
	        	try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }

        return false;
    }
    
    /**
     * 读取save在手机的存储器中的数据。
     *
     */
    public static String readStringFromRom(Context context, String filename){

    	FileInputStream in = null;
    	ByteArrayOutputStream byteOut = null;
        try {
        	in = context.openFileInput(filename);
        	byteOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while((len=in.read(buffer))!= -1){
            	byteOut.write(buffer,0,len);
            }
        }catch (FileNotFoundException e) {
        	e.printStackTrace();
        }catch(IOException e){
        	e.printStackTrace();
        }finally{
            // byteOut is created right after the file opens, so a non-null stream means byteOut
            // exists too.
            if(in != null){
            	try {
	            	byteOut.close();
	            	in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
        // A missing file leaves byteOut null, which gives an empty string.
        return byteOut == null ? "" : byteOut.toString();
    }

}
