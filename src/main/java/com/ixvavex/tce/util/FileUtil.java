/*
 * Resolves the upload root from configuration, and all stored-file paths are built from it.
 * getUpLoadFilePath also creates missing folders on each call. The two download methods share
 * setAttachment for their headers, and ZipUtil calls it from the same package. getFileEnCode
 * returns a charset name that writeUtf8TXTFile accepts as srcCode, so the two can be chained to
 * rewrite a text file in another charset.
 */
package com.ixvavex.tce.util;

import com.fenrovex.common.ConfigUtil;
import com.fenrovex.common.UUIDUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上传文件的保存、删除与下载
 */
public class FileUtil {

	private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

	/** 程序直接在其中写文件的子目录（用例导出先把 Excel 写到 testcaseFile/ 再打包） */
	private static final String[] SUB_DIRS = { "testcaseFile" };

	/**
	 * 上传文件根目录：配置 uploadFilePath，以 "/" 结尾；根目录及 SUB_DIRS 不存在时创建
	 */
	public static String getUpLoadFilePath() {
		String path = ConfigUtil.getValue("uploadFilePath");
		if (path == null || path.trim().isEmpty()) {
			throw new IllegalStateException("未配置上传文件目录 uploadFilePath");
		}
		path = path.trim().replace('\\', '/');
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		for (String dir : SUB_DIRS) {
			File folder = new File(path, dir);
			if (!folder.isDirectory()) {
				folder.mkdirs();
			}
		}
		return path;
	}

	/**
	 * 保存上传文件到 上传根目录 + dir + fileName（dir 为根目录下的相对目录，如 "bug/"），目录不存在时创建
	 */
	public static Boolean saveUploadFile(String dir, String fileName, InputStream in) {
		try {
			File folder = new File(getUpLoadFilePath() + dir);
			if (!folder.isDirectory() && !folder.mkdirs()) {
				logger.error("创建目录失败：" + folder);
				return false;
			}
			Files.copy(in, new File(folder, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			logger.error("保存上传文件失败：" + dir + fileName, e);
			return false;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * 保存名：随机32位串加原扩展名（只保留字母数字），如 "a/报告.docx" 得 "3f…9c.docx"
	 */
	public static String encodeSaveFileName(String fileName) {
		// Keeps the text after the last / or \. With neither present, max(-1, -1) + 1 = 0 keeps
		// the whole name. A null name becomes "", has no dot and so gets no extension.
		String name = fileName == null ? "" : fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		if (dot == -1) {
			return UUIDUtil.uuid();
		}
		// Only the last dot counts: "a.tar.gz" keeps "gz". For "x.@#" the extension filters down
		// to nothing, and the result ends in ".".
		return UUIDUtil.uuid() + "." + name.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "");
	}

	/**
	 * path 是否在上传目录的 folder 子目录之内
	 */
	public static boolean isInUploadFolder(String path, String folder) throws IOException {
		// Both paths are made canonical, so ".." steps and links are resolved before the
		// comparison. The added separator stops "root/bug2/x" from matching folder "bug", and it
		// also makes the folder itself not count as inside.
		return new File(path).getCanonicalPath().startsWith(new File(getUpLoadFilePath() + folder).getCanonicalPath() + File.separator);
	}

	/**
	 * 删除文件，或递归删除目录；不存在时不处理
	 */
	public static void deleteFolder(String path) {
		delete(new File(path));
	}

	/**
	 * Children are deleted first because File.delete removes only an empty directory. listFiles
	 * returns null for a plain file or a missing path, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		if (file.exists() && !file.delete()) {
			logger.warn("删除文件失败：" + file);
		}
	}

	/**
	 * 以附件形式下载文件，fileName 为浏览器保存的文件名
	 */
	public static void downLoad(String path, HttpServletResponse response, String fileName) throws IOException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		setAttachment(response, fileName, "application/octet-stream");
		response.setHeader("Content-Length", String.valueOf(file.length()));
		OutputStream out = response.getOutputStream();
		try {
			Files.copy(file.toPath(), out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 以附件形式下载 Excel
	 */
	public static void downloadExcel(Workbook wb, HttpServletResponse response, String fileName) throws IOException {
		setAttachment(response, fileName, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		OutputStream out = response.getOutputStream();
		try {
			wb.write(out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 设置下载头，文件名按 UTF-8 URL 编码
	 */
	static void setAttachment(HttpServletResponse response, String fileName, String contentType) throws IOException {
		// URLEncoder turns spaces into "+", so they are changed to %20: "my report.xlsx" becomes
		// "my%20report.xlsx". The same encoded text fills both filename and filename*.
		String encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		response.setContentType(contentType);
		response.setHeader("Content-Disposition", "attachment;filename=\"" + encoded + "\";filename*=UTF-8''" + encoded);
	}

	/**
	 * 文本文件编码：UTF-8/UTF-16 的 BOM 或合法 UTF-8 得对应编码，否则 "GBK"；读取失败返回 null
	 */
	public static String getFileEnCode(String path) {
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			logger.error("读取文件失败：" + path, e);
			return null;
		}
		// BOMs are checked first. FF FE and FE FF are not valid UTF-8, so without these tests a
		// UTF-16 file would come back as GBK.
		if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
			return "UTF-8";
		}
		if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) {
			return "UTF-16LE";
		}
		if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
			return "UTF-16BE";
		}
		// REPORT makes a malformed byte throw instead of becoming a replacement character. An
		// empty file decodes cleanly and gives "UTF-8".
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}

	/**
	 * 把编码为 srcCode 的文本文件 srcPath 转存为编码 destCode 的 destPath（去掉 BOM）
	 */
	public static void writeUtf8TXTFile(String srcPath, String srcCode, String destPath, String destCode) throws IOException {
		String text = new String(Files.readAllBytes(new File(srcPath).toPath()), srcCode);
		// A BOM survives decoding as the character U+FEFF, so it is removed here before the text
		// is encoded again.
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		Files.write(new File(destPath).toPath(), text.getBytes(destCode));
	}
}
