/*
 * Streams a zip of files that already exist straight into the servlet response, using
 * FileUtil.setAttachment for the headers.
 */
package com.ixvavex.tce.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * 打包下载
 */
public class ZipUtil {

	/**
	 * 下载 name + ".zip"：files 的键为包内路径，值为文件（调用方已把 wb 写成文件放入 files）
	 */
	public static void downLoadExcelFiles(Workbook wb, String name, Map<String, File> files, HttpServletResponse response) throws IOException {
		FileUtil.setAttachment(response, name + ".zip", "application/zip");
		ZipOutputStream zip = new ZipOutputStream(response.getOutputStream());
		try {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				// Zip entry names use forward slashes, so a key such as "a\b.xlsx" becomes
				// "a/b.xlsx".
				zip.putNextEntry(new ZipEntry(entry.getKey().replace('\\', '/')));
				Files.copy(entry.getValue().toPath(), zip);
				zip.closeEntry();
			}
			// finish writes the zip's closing directory before the flush, so the client receives a
			// complete archive.
			zip.finish();
			zip.flush();
		} finally {
			zip.close();
		}
	}
}
