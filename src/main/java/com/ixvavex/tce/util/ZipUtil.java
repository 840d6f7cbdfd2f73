package com.ixvavex.tce.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.output.CloseShieldOutputStream;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 打包下载
 */
public class ZipUtil {

	/**
	 * 下载 name + ".zip"：files 的键为包内路径，值为文件；files 中没有 .xlsx 时另把 wb 写为 name + ".xlsx"
	 */
	public static void downLoadExcelFiles(Workbook wb, String name, Map<String, File> files, HttpServletResponse response) throws IOException {
		FileUtil.setAttachment(response, name + ".zip", "application/zip");
		ZipOutputStream zip = new ZipOutputStream(response.getOutputStream());
		try {
			boolean hasExcel = false;
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					String path = entry.getKey().replace('\\', '/');
					hasExcel = hasExcel || path.toLowerCase().endsWith(".xlsx");
					zip.putNextEntry(new ZipEntry(path));
					Files.copy(entry.getValue().toPath(), zip);
					zip.closeEntry();
				}
			}
			if (!hasExcel && wb != null) {
				zip.putNextEntry(new ZipEntry(name + ".xlsx"));
				wb.write(CloseShieldOutputStream.wrap(zip));
				zip.closeEntry();
			}
			zip.finish();
			zip.flush();
		} finally {
			zip.close();
		}
	}
}
