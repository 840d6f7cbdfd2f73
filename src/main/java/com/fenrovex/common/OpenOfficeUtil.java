/*
 * Converts an office or text file to PDF by running soffice as a child process and moving its
 * output to the requested path. WordToPdf serializes callers inside the JVM with synchronized, and
 * across processes with an exclusive lock on a file in the temp directory. convert() then runs the
 * command in a fresh temporary work directory, waits up to TIMEOUT_SECONDS and checks both the
 * exit code and the output file. All calls share one soffice profile directory under
 * java.io.tmpdir, which is why the serialization is needed. Failures surface as IOException, with
 * soffice's console output written to the error log.
 */
package com.fenrovex.common;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用 LibreOffice 无界面模式（soffice --headless）把办公文档转为 PDF；命令路径取配置 sofficePath，默认 soffice
 */
public class OpenOfficeUtil {

	private static final Logger logger = LoggerFactory.getLogger(OpenOfficeUtil.class);

	/** 单次转换的最长等待时间（秒） */
	private static final long TIMEOUT_SECONDS = 120;

	/**
	 * 把 in 转为 PDF 写到 out；转换一次只跑一个（同一配置目录的 soffice 不能并行，另用文件锁排开本机其它进程），失败抛 IOException
	 */
	public static synchronized void WordToPdf(File in, File out) throws IOException {
		// The lock file only carries the lock and is never deleted. synchronized keeps two threads
		// of this JVM from requesting the lock at once, which FileChannel would reject with
		// OverlappingFileLockException. lock() blocks until no other process holds it, and closing
		// the channel at the end of the try releases it.
		File lockFile = new File(System.getProperty("java.io.tmpdir"), "tce-soffice.lock");
		try (FileChannel lock = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
			lock.lock();
			convert(in, out);
		}
	}

	private static void convert(File in, File out) throws IOException {
		String soffice = ConfigUtil.getValue("sofficePath");
		if (soffice == null || soffice.trim().isEmpty()) {
			soffice = "soffice";
		}
		// Each call gets its own output directory, so the expected PDF name cannot clash with
		// files left by earlier runs.
		File workDir = Files.createTempDirectory("tce-pdf").toFile();
		// 独立的配置目录，不依赖运行用户的 HOME
		File profile = new File(System.getProperty("java.io.tmpdir"), "tce-soffice-profile");
		File log = new File(workDir, "soffice.log");
		try {
			List<String> cmd = new ArrayList<String>();
			cmd.add(soffice.trim());
			// soffice takes the profile location as a file URI, hence toUri().
			cmd.add("-env:UserInstallation=" + profile.toPath().toUri());
			cmd.add("--headless");
			cmd.add("--norestore");
			// Plain-text input uses the UTF-8 text import filter rather than soffice's default
			// text encoding.
			if (in.getName().toLowerCase().endsWith(".txt")) {
				cmd.add("--infilter=Text (encoded):UTF8");
			}
			cmd.add("--convert-to");
			cmd.add("pdf");
			cmd.add("--outdir");
			cmd.add(workDir.getAbsolutePath());
			cmd.add(in.getAbsolutePath());
			Process process;
			try {
				// stdout and stderr both go to the log file, so the child never blocks on an
				// unread pipe and its output is there for the error message.
				process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
			} catch (IOException e) {
				throw new IOException("文件转换PDF失败：无法启动 " + soffice, e);
			}
			boolean finished;
			try {
				// waitFor with a timeout returns false instead of hanging when soffice stalls.
				finished = process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Kills the child and restores the interrupt flag before reporting the
				// interruption.
				process.destroyForcibly();
				Thread.currentThread().interrupt();
				throw new IOException("文件转换PDF被中断", e);
			}
			if (!finished) {
				process.destroyForcibly();
				throw new IOException("文件转换PDF超时");
			}
			String name = in.getName();
			int dot = name.lastIndexOf('.');
			// soffice names the PDF after the input's base name: "plan.docx" gives "plan.pdf". A
			// name that starts with its only dot, such as ".notes", keeps its full name and gives
			// ".notes.pdf".
			File pdf = new File(workDir, (dot > 0 ? name.substring(0, dot) : name) + ".pdf");
			// A zero exit code is not enough on its own; the PDF must also exist.
			if (process.exitValue() != 0 || !pdf.isFile()) {
				logger.error("soffice 转换失败，退出码 " + process.exitValue() + "：" + in + "\n"
						+ new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
				throw new IOException("文件转换PDF失败");
			}
			File parent = out.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			// Moves the PDF out of the temp directory, replacing any existing file at out.
			Files.move(pdf.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			// Runs on success and failure alike: removes the files in the work directory, then the
			// directory itself.
			File[] files = workDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
			workDir.delete();
		}
	}
}
