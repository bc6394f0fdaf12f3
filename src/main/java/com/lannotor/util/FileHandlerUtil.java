/*
 * Creates files and folders under the sdcard path, and deletes folder trees recursively.
 */
package com.lannotor.util;

import java.io.File;
import java.io.IOException;

public class FileHandlerUtil {
	
	public static String FILE_SLASH = "/";
	
	/**
	 * 根据参数filePath在sdcard创建文件夹和文件。
	 */	
	public static String createFileToSdcard(String filePath){
		String rsl = null;
		String dir = MobileUtil.getSdcardPath();
		if(dir != null){
			boolean fileExist = false;
			// A name without a slash is created directly in the sdcard root.
			if(filePath.indexOf(FILE_SLASH)<0){
				fileExist = createFile(dir + FILE_SLASH + filePath);
			}else{
				File tempFile = new File(dir + FILE_SLASH + filePath.substring(0, filePath.lastIndexOf("/")));
				// mkdirs returns false when the folders already exist, so isDirectory lets that
				// case continue; for "a/b/c.txt" the folders a/b are made, then c.txt.
				if(tempFile.mkdirs() || tempFile.isDirectory()){
					fileExist = createFile(dir + FILE_SLASH + filePath);
				}
			}
			if(fileExist){
				rsl = dir + FILE_SLASH + filePath;
			}
		}
		return rsl;
	}
	
	/**
	 * 在fullPath创建一个文件。
	 */	
	public static boolean createFile(String fullPath){
		boolean rsl = false;
		File tempFile = new File(fullPath);
		try {
			// createNewFile returns false for an existing file, so createFileToSdcard then returns
			// null.
			rsl = tempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rsl;
	}
	
	/**
	 * 删除目录及其下的文件和文件夹。
	 */	
	public static void rmdir(String dirPath){
		File tmpDir = new File(dirPath);
		if(tmpDir.isDirectory()){
			File[] tmpFiles = tmpDir.listFiles();
			for(int i=0; i<tmpFiles.length; i++){
				if(tmpFiles[i].isFile()){
					tmpFiles[i].delete();
				}else{
					// Subfolders are emptied first by recursion, since a folder must be empty
					// before it can be deleted.
					FileHandlerUtil.rmdir(dirPath + "/" + tmpFiles[i].getName());
				}
			}
		}
		// Runs for plain file paths as well, deleting the file itself.
		tmpDir.delete();
	}

}
