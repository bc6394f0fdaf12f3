/*
 * Flat zip packing and extraction with java.util.zip. Packing writes each regular file as a root
 * entry named after the file, and extraction recreates the entries under a target folder. Both
 * stream the data through one copy loop with a 64 KiB buffer, and both close what they opened in
 * finally blocks.
 */
package com.lannotor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 课程打包和解压
 */
public class ZipUtil {

	private static final int BUFF_SIZE = 1024 * 64;

	/**
	 * 把文件打包到zipFile，文件按名称放在压缩包根目录
	 */
	public static void zipFiles(File[] resFiles, File zipFile) throws IOException {
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File resFile : resFiles) {
				// Directories and paths that are not regular files are skipped without notice. Two
				// files with the same name would give duplicate entries, which ZipOutputStream
				// rejects with a ZipException.
				if (resFile.isFile()) {
					zipOut.putNextEntry(new ZipEntry(resFile.getName()));
					InputStream in = new FileInputStream(resFile);
					try {
						copy(in, zipOut);
					} finally {
						in.close();
					}
					zipOut.closeEntry();
				}
			}
		} finally {
			zipOut.close();
		}
	}

	/**
	 * 把压缩包解压到folderPath目录
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A zip may list a file before any entry for its folder, so the parent folder is
				// created for every file.
				target.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					copy(in, out);
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}

	/**
	 * copy leaves both streams open because the callers own them; in particular, zipOut must stay
	 * open for later entries.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFF_SIZE];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
