/*
 * Walks project documents through one ordered scenario: refused and accepted uploads, listing,
 * download, preview as PDF and deletion, then access checks for outsider x and for a document
 * moved to another project. The ids found while listing are reused by later steps, so the steps
 * cannot be reordered.
 */
package com.ixvavex.tce.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ixvavex.tce.dao.ProjectFileDao;
import com.ixvavex.tce.entity.ProjectFile;

import java.io.File;
import java.nio.file.Files;

import javax.annotation.Resource;

import org.junit.Test;

/**
 * J51 project documents: upload (with its refusals), list, download, preview and delete.
 */
public class ProjectFilesTest extends FilesBaseTest {

	@Resource private ProjectFileDao projectFileDao;

	@Test
	public void uploadListDownloadPreviewAndDeleteDocuments() throws Exception {
		byte[] text = utf8("项目说明：第一行\nsecond line\n");
		byte[] pdf = utf8("%PDF-1.4 stand-in\n");
		// x has no membership in p and is refused.
		assertEquals("无权限访问", call(upload("/projectFile/uploadFile.do", file("f", "a.txt", text)), x, "projectId", p).getString("msg"));
		assertEquals("文件格式错误！", call(upload("/projectFile/uploadFile.do", file("f", "README", text)), o, "projectId", p).getString("msg"));
		// An upper-case extension is refused as well.
		assertEquals("文件格式有误！暂时不支持上传此类文件",
				call(upload("/projectFile/uploadFile.do", file("f", "run.JS", text)), o, "projectId", p).getString("msg"));
		// Set to 1, a body of 1024*1024+1 bytes is refused; finally clears the property for later
		// tests.
		System.setProperty("projectfilesize", "1");
		try {
			assertEquals("文件大小不能超过20M", call(upload("/projectFile/uploadFile.do", file("f", "big.txt", new byte[1024 * 1024 + 1])), o,
					"projectId", p).getString("msg"));
		} finally {
			System.clearProperty("projectfilesize");
		}
		// Three parts with distinct part names in one request are all stored.
		JSONObject up = call(upload("/projectFile/uploadFile.do", file("f1", "说明.txt", text), file("f2", "手册.pdf", pdf),
				file("f3", "图.png", new byte[] { 1, 2 })), o, "projectId", p);
		assertEquals("上传成功", up.getString("msg"));

		JSONObject list = call(o, "/projectFile/list.do", "projectId", p, "currentPage", "1", "itemsPerPage", "10");
		assertEquals(3L, (long) list.getJSONObject("obj").getLong("countRows"));
		String txtId = null, pdfId = null, pngId = null;
		for (ProjectFile f : list.getJSONObject("obj").getJSONArray("data").toJavaList(ProjectFile.class)) {
			assertTrue(stored(f.getFilePath()).isFile());
			if (f.getName().endsWith(".txt")) {
				txtId = f.getId();
				assertArrayEquals(text, bytes(o, "/projectFile/downloadFile.do", "fileId", txtId, "projectId", p));
				// x's download answers with an empty body rather than a JSON message.
				assertEquals(0, bytes(x, "/projectFile/downloadFile.do", "fileId", txtId, "projectId", p).length);
			} else if (f.getName().endsWith(".pdf")) {
				pdfId = f.getId();
			} else {
				pngId = f.getId();
				// reserver1 of the png holds "2", equal to its content length of two bytes.
				assertEquals("2", f.getReserver1());
			}
		}

		assertEquals("该文件不支持预览", call(o, "/projectFile/previewFile.do", "fileId", pngId, "projectId", p).getString("msg"));
		assertTrue(call(o, "/projectFile/previewFile.do", "fileId", pdfId, "projectId", p).getBooleanValue("success"));
		// Previewing a pdf writes it unchanged to pdf/<id>.pdf under the upload root.
		assertArrayEquals(pdf, Files.readAllBytes(stored("pdf/" + pdfId + ".pdf").toPath()));
		assertTrue(call(o, "/projectFile/previewFile.do", "fileId", txtId, "projectId", p).getBooleanValue("success"));
		// A txt preview becomes a newly built PDF at the same kind of path.
		byte[] preview = Files.readAllBytes(stored("pdf/" + txtId + ".pdf").toPath());
		assertTrue(new String(preview, "ISO-8859-1").startsWith("%PDF"));
		// The pattern checks that the PDF embeds a font subset from one of the CJK families named
		// in it, so the Chinese text can be drawn.
		assertTrue("CJK font", new String(preview, "ISO-8859-1").matches("(?s).*/FontName\\s*/\\w+\\+(WenQuanYi|Noto\\w*CJK).*"));

		assertEquals("无权限访问", call(x, "/projectFile/delete.do", "id", txtId, "projectId", p).getString("msg"));
		assertEquals("删除成功", call(o, "/projectFile/delete.do", "id", txtId, "projectId", p).getString("msg"));
		// Without paging params the list still answers with countRows, now two.
		assertEquals(2L, (long) call(o, "/projectFile/list.do", "projectId", p).getJSONObject("obj").getLong("countRows"));

		// the caller's rights in p reach neither the documents of p for x nor a document of another project for o
		assertEquals("无权限访问", call(x, "/projectFile/list.do", "projectId", p).getString("msg"));
		assertEquals("无权限访问", call(x, "/projectFile/previewFile.do", "fileId", pngId, "projectId", p).getString("msg"));
		// Only id and projectId are set, moving the pdf row to a project id with no membership for
		// o.
		ProjectFile moved = new ProjectFile();
		moved.setId(pdfId);
		moved.setProjectId(u + "q");
		projectFileDao.updateSingleEntity(moved);
		assertEquals(0, bytes(o, "/projectFile/downloadFile.do", "fileId", pdfId, "projectId", p).length);
		assertEquals("无权限访问", call(o, "/projectFile/previewFile.do", "fileId", pdfId, "projectId", p).getString("msg"));
		assertEquals("无权限访问", call(o, "/projectFile/delete.do", "id", pdfId, "projectId", p).getString("msg"));
		// The refused delete left the row in place under the other project.
		assertEquals(u + "q", projectFileDao.findSingleEntity(pdfId).getProjectId());
	}
}
