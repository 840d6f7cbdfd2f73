/*
 * Checks bug attachments end to end: submitting and editing bugs with uploaded files; downloading,
 * previewing and deleting those files; importing bugs from a spreadsheet; and exporting filtered
 * bugs as a zip. Requests go through the base class helpers call, upload and bytes. Results are
 * checked in the replies and in rows read through BugDao, BugFileDao and the dynamic-field DAOs.
 * Each test creates its bugs with submit(), then reads them back with bugs() and files().
 */
package com.ixvavex.tce.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvavex.tce.dao.BugDao;
import com.ixvavex.tce.dao.BugFileDao;
import com.ixvavex.tce.dao.DynAttrValueDao;
import com.ixvavex.tce.dao.DynamicFieldDao;
import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.BugFile;
import com.ixvavex.tce.entity.DynAttrValue;
import com.ixvavex.tce.entity.DynamicField;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Resource;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * J30 bug attachments, J35 download/preview/delete, J49 bug import, J50 bug export.
 */
public class BugFilesTest extends FilesBaseTest {

	@Resource private BugDao bugDao;
	@Resource private BugFileDao bugFileDao;
	@Resource private DynamicFieldDao dynamicFieldDao;
	@Resource private DynAttrValueDao dynAttrValueDao;

	/**
	 * Posts a new bug in module m1, in the new-bug state with name 新建, with any files as multipart
	 * parts, and returns the reply's msg.
	 */
	private String submit(String name, String level, MockMultipartFile... files) throws Exception {
		return call(upload("/bug/saveOrUpBug.do", files), o, "bugProId", p, "bugName", name, "bugLevel", level, "bugModel", "m1",
				"bugState", "TCWORKFLOWSTATE_NEWSTARTID", "bugStateName", "新建", "bugRole", "0", "bugAppUsId", u + "o").getString("msg");
	}

	/**
	 * Every bug whose bugProId equals p; the filter entity has only that field set.
	 */
	private List<Bug> bugs() {
		Bug f = new Bug();
		f.setBugProId(p);
		return bugDao.findSomeEntity(f);
	}

	/** The bug's attachments by original name. */
	private Map<String, BugFile> files(Object bugId) {
		// A TreeMap keeps the names sorted, so printing keySet() gives a fixed order.
		BugFile f = new BugFile();
		f.setBugId(bugId.toString());
		Map<String, BugFile> m = new TreeMap<String, BugFile>();
		for (BugFile b : bugFileDao.findSomeEntity(f)) {
			m.put(b.getOldFlName(), b);
		}
		return m;
	}

	/**
	 * Builds a one-paragraph Word document in memory, so the preview test has a real .docx to
	 * convert.
	 */
	private static byte[] docx(String text) throws Exception {
		try (XWPFDocument doc = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			doc.createParagraph().createRun().setText(text);
			doc.write(out);
			return out.toByteArray();
		}
	}

	@Test
	public void submitAndEditABugWithAttachments() throws Exception {
		byte[] txt = utf8("步骤：打开页面\n");
		// A file named "log", with no extension, is refused as a bad format.
		assertEquals("文件格式有误！", submit(u + "b", "0", file("f", "log", txt)));
		// Sets the size limit to 1M; the upload is 1024 * 1024 + 1 bytes, one byte over. finally
		// clears the property so later tests keep the default.
		System.setProperty("bugfilesize", "1");
		try {
			assertEquals("文件大小不能超过 1M", submit(u + "b", "0", file("f", "big.log", new byte[1024 * 1024 + 1])));
		} finally {
			System.clearProperty("bugfilesize");
		}
		// Neither refused submission stored a bug.
		assertTrue(bugs().isEmpty());
		assertEquals("缺陷提交成功！", submit(u + "b", "0", file("f1", "日志.txt", txt), file("f2", "截图.png", new byte[] { 9 })));
		Integer id = bugs().get(0).getId();
		Map<String, BugFile> files = files(id);
		// The txt file is stored with type 1 and the png with type 2.
		assertEquals("1 2", files.get("日志.txt").getFltype() + " " + files.get("截图.png").getFltype());
		assertArrayEquals(txt, Files.readAllBytes(stored(files.get("日志.txt").getFlpath()).toPath()));

		// Edits the bug by id: adds a pdf and, through delBgFl, removes the png.
		assertEquals("缺陷修改成功！", call(upload("/bug/saveOrUpBug.do", file("f", "补充.pdf", utf8("%PDF-"))), o, "id", id.toString(),
				"bugProId", p, "bugLevel", "1", "bugModel", "m2", "delBgFl", files.get("截图.png").getId()).getString("msg"));
		assertEquals("[日志.txt, 补充.pdf]", files(id).keySet().toString());
	}

	@Test
	public void downloadPreviewAndDeleteBugAttachments() throws Exception {
		byte[] word = docx("缺陷说明 preview");
		submit(u + "b", "0", file("f1", "说明.docx", word), file("f2", "原件.pdf", utf8("%PDF-")), file("f3", "图.png", new byte[] { 9 }));
		Map<String, BugFile> files = files(bugs().get(0).getId());
		BugFile doc = files.get("说明.docx");
		// A fresh session and session x both receive an empty body instead of the file.
		assertArrayEquals(word, bytes(o, "/bug/downloadBugFile.do", "flId", doc.getId()));
		assertEquals(0, bytes(new MockHttpSession(), "/bug/downloadBugFile.do", "flId", doc.getId()).length);
		assertEquals(0, bytes(x, "/bug/downloadBugFile.do", "flId", doc.getId()).length);
		assertEquals("无权限访问", call(x, "/bug/previewFile.do", "fileId", doc.getId(), "projectId", p).getString("msg"));
		// The list reports three attachments in obj1.
		assertEquals(3, call(o, "/bugFile/list.do", "bugId", doc.getBugId()).getIntValue("obj1"));
		assertEquals("用户未登录，请登录！", call(new MockHttpSession(), "/bugFile/update.do", "id", doc.getId(), "oldFlName", "x").getString("msg"));
		assertEquals("不是创建用户，不能修改该缺陷文件！", call(x, "/bugFile/update.do", "id", doc.getId(), "oldFlName", "x").getString("msg"));
		assertEquals("说明.docx", call(o, "/bugFile/queryBugFileById.do", "id", doc.getId()).getJSONObject("obj").getString("oldFlName"));

		// An image has no preview.
		assertEquals("该文件不支持预览", call(o, "/bug/previewFile.do", "fileId", files.get("图.png").getId(), "projectId", p).getString("msg"));
		assertTrue(call(o, "/bug/previewFile.do", "fileId", files.get("原件.pdf").getId(), "projectId", p).getBooleanValue("success"));
		assertTrue(call(o, "/bug/previewFile.do", "fileId", doc.getId(), "projectId", p).getBooleanValue("success"));
		// The docx preview writes a pdf with the same path and a .pdf extension.
		String pdf = doc.getFlpath().replaceAll("\\.docx$", ".pdf");
		String content = new String(Files.readAllBytes(stored(pdf).toPath()), "ISO-8859-1");
		// Read as ISO-8859-1 so every byte maps to one char. The regex asks for an embedded subset
		// font (tag+name) from WenQuanYi or a Noto CJK face.
		assertTrue(content.startsWith("%PDF") && content.matches("(?s).*/FontName\\s*/\\w+\\+(WenQuanYi|Noto\\w*CJK).*"));

		assertEquals("不是创建用户，不能删该除缺陷文件！", call(x, "/bugFile/deleteBugFile.do", "id", doc.getId()).getString("msg"));
		assertEquals("删除缺陷文件成功", call(o, "/bugFile/deleteBugFile.do", "id", doc.getId()).getString("msg"));
		assertNull(bugFileDao.findSingleEntity(doc.getId()));
		// Both the row and the stored file are removed.
		assertFalse(stored(doc.getFlpath()).exists());

		// a stored path that leaves the attachments' folder is neither read nor deleted
		File outside = stored("../" + u + ".txt");
		Files.write(outside.toPath(), utf8("outside"));
		try {
			// Registers an attachment row through save.do whose flpath climbs out of the
			// attachments folder.
			call(o, "/bugFile/save.do", "id", u + "f", "projectId", p, "userId", u + "o", "oldFlName", "a.txt", "flpath", "../" + u + ".txt");
			assertEquals(0, bytes(o, "/bug/downloadBugFile.do", "flId", u + "f").length);
			// The delete reports success, but the file outside stays.
			assertEquals("删除缺陷文件成功", call(o, "/bugFile/deleteBugFile.do", "id", u + "f").getString("msg"));
			assertTrue(outside.exists());
		} finally {
			outside.delete();
		}
	}

	@Test
	public void importBugsFromExcel() throws Exception {
		// A bug custom field named "版本", so the fifth spreadsheet column maps to it.
		DynamicField field = new DynamicField();
		field.setId(u + "df");
		field.setProjectId(p);
		field.setModule("bug");
		field.setName("版本");
		dynamicFieldDao.addSingleEntity(field);
		String[] head = { "缺陷名称", "处理人", "缺陷等级", "项目模块", "版本" };
		// The handler "nobody" is not in the project, so the whole import is refused and no bug is
		// stored.
		byte[] wrongHandler = xlsx(head, new String[] { u + "i1", "nobody", "高级", "m2", "v1" });
		assertEquals("处理人在该项目中不存在!", call(upload("/impAndExp/uploadFileForImpBug.do", file("file", "bugs.xlsx", wrongHandler)), o,
				"projectId", p).getString("msg"));
		assertTrue(bugs().isEmpty());

		// The handler column holds a user name, and the bug stores that user's id. The second row
		// leaves level empty and names an unknown module, "gone".
		byte[] sheet = xlsx(head, new String[] { u + "i1", "name-" + u + "o", "高级", "m2", "v1" },
				new String[] { u + "i2", "name-" + u + "o", null, "gone" });
		assertEquals("操作成功！", call(upload("/impAndExp/uploadFileForImpBug.do", file("file", "bugs.xlsx", sheet)), o,
				"projectId", p).getString("msg"));
		Map<String, String> got = new TreeMap<String, String>();
		for (Bug b : bugs()) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("instanceId", b.getId().toString());
			List<DynAttrValue> values = dynAttrValueDao.findSomeEntityByMap(m);
			got.put(b.getBugName().replace(u, ""), Bug.getMapLevelValue(b.getBugLevel()) + " " + b.getBugModel() + " "
					+ b.getBugStateName() + " " + b.getBugAppUsId().replace(u, "") + (values.isEmpty() ? "" : " " + values.get(0).getStrValue()));
		}
		// Row i2 falls back to level 低 and module 全部模块, and has no 版本 value.
		assertEquals("{i1=高 m2 新建 o v1, i2=低 全部模块 新建 o}", got.toString());
	}

	@Test
	public void exportFilteredBugsAsZip() throws Exception {
		submit(u + "high", "1", file("f", "a.txt", utf8("附件")));
		submit(u + "low", "0");
		List<String> titles = new ArrayList<String>();
		titles.add("{\"id\":\"b_bugName\",\"title\":\"缺陷名称\",\"orderCode\":\"1\"}");
		titles.add("{\"id\":\"b_bugLevel\",\"title\":\"缺陷等级\",\"orderCode\":\"2\"}");
		// Export settings: columns name and level, with expOthersFile set to 1 so attachments go
		// into the zip as well.
		assertEquals("操作成功！", call(o, "/impAndExp/saveImpAndExpSetting.do", "projectId", p, "settingType", "1", "expOthersFile", "1",
				"sourceTitle", titles.get(0), "sourceTitle", titles.get(1), "title", titles.get(0), "title", titles.get(1)).getString("msg"));

		// No bug has level 2.
		assertEquals("下载失败，没有可下载数据！", call(o, "/impAndExp/downBugExcel.do", "projectId", p, "bugLevel", "2").getString("msg"));
		// Levels "1,5" match only the high bug, so the zip holds the sheet and its one attachment.
		Map<String, byte[]> zip = unzip(bytes(o, "/impAndExp/downBugExcel.do", "projectId", p, "bugLevel", "1,5"));
		assertEquals(2, zip.size());
		String attachment = null;
		for (String name : zip.keySet()) {
			// Attachments sit in a folder named after their bug.
			if (name.startsWith(u + "high/")) {
				attachment = name;
			}
		}
		assertTrue(attachment.endsWith("-a.txt"));
		assertArrayEquals(utf8("附件"), zip.get(attachment));
		// The sheet adds an attachment-count column, written as the number 1.0, and shows level 1
		// as 高.
		assertEquals("缺陷名称\t缺陷等级\t附件数\n" + u + "high\t高\t1.0\n", sheet(zip.get("(项目" + p + ")缺陷导出.xlsx")));
	}
}
