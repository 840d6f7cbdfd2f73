/*
 * Builds XSSF workbooks for import templates and for exporting test cases, bugs and orders, and
 * parses uploaded workbooks back into cases and bugs. Every path first filters and orders the
 * column settings through columns(), then writes a bold header through header() and each cell
 * through setCell(). Export reads bean properties by reflection, using the part of the column id
 * after its first underscore. Import goes through readRows(), which maps header text back to
 * column ids; the rows are then turned into string properties or custom-field values. Validation
 * failures surface as CustomServcieException carrying the 1-based Excel row.
 */
package com.fenrovex.common;

import com.fenrovex.common.exception.CustomServcieException;
import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.DynAttrValue;
import com.ixvavex.tce.entity.DynamicField;
import com.ixvavex.tce.entity.Order;
import com.ixvavex.tce.entity.TestCase;
import com.ixvavex.tce.entity.TestCaseStep;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.impl.ImpAndExpService;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

/**
 * 用例、缺陷、订单的 Excel 导入导出。
 * 列设置 titles 是 JSON 对象数组：id 为列标识，title 为表头，可有 orderCode（列序）、onlyExp（只导出）、selected（false 时不用）。
 * 列标识的前缀决定取值：t_ 用例属性，tb_ 用例步骤属性，df_ 用例自定义属性，b_ 缺陷属性，bf_ 缺陷自定义属性，
 * o_ 订单属性，u_ 订单用户属性；前缀后的部分就是属性名（如 t_name -> name，df_3 -> 自定义属性 id 3）。
 */
public class ExcelUtil {

	/** 导入模板下拉框覆盖的行数 */
	private static final int TEMPLATE_ROWS = 1000;

	/** readRows 结果中存 Excel 行号的键 */
	private static final String ROW_NUM = "#row";

	/** 导出列宽（字符数） */
	private static final int COLUMN_WIDTH = 20;

	/**
	 * 导入模板：只有表头（去掉只导出的列）；ImpAndExpService.bugTemplateMap 中有该项目的下拉数据时加下拉框
	 */
	public static Workbook getExcelTempLateByTiTle(JSONArray titles, String name, String projectId) {
		// Only import columns are used, so onlyExp columns are left out of the template, matching
		// what readRows will accept.
		List<JSONObject> cols = columns(titles, true);
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = header(wb, name, cols, null);
		// bugTemplateMap is a shared static map keyed by project id. With no entry, or with a null
		// projectId, the template has headers only.
		JSONObject defData = projectId == null ? null : ImpAndExpService.bugTemplateMap.get(projectId);
		if (defData != null) {
			DataValidationHelper helper = sheet.getDataValidationHelper();
			for (int c = 0; c < cols.size(); c++) {
				String id = cols.get(c).getString("id");
				// A column gets a dropdown only when its id has an entry that holds a "data"
				// array.
				if (!defData.containsKey(id) || !defData.getJSONObject(id).containsKey("data")) {
					continue;
				}
				JSONArray data = defData.getJSONObject(id).getJSONArray("data");
				String[] options = new String[data.size()];
				for (int i = 0; i < options.length; i++) {
					options[i] = data.getString(i);
				}
				// Excel 的下拉列表总长不能超过 255 个字符
				if (options.length == 0 || String.join(",", options).length() > 255) {
					// Skipped columns, including ones with an empty data array, stay free text.
					continue;
				}
				// The list covers rows 1 to TEMPLATE_ROWS of column c and leaves header row 0
				// unvalidated. setShowErrorBox makes Excel reject typed values that are not in the
				// list.
				DataValidation validation = helper.createValidation(helper.createExplicitListConstraint(options),
						new CellRangeAddressList(1, TEMPLATE_ROWS, c, c));
				validation.setShowErrorBox(true);
				sheet.addValidationData(validation);
			}
		}
		return wb;
	}

	/**
	 * 导出用例：每个步骤一行，用例的其它列合并；用例组按 ";" 分段时换成 catalogFlag；
	 * files（用例ID -> 附件）不空时加一列“附件”，填压缩包中该用例附件所在的文件夹
	 */
	public static Workbook expTestCases(JSONArray titles, String name, List<TestCase> cases, String catalogFlag, Map<String, File> files) {
		// Export keeps onlyExp columns and drops only unselected ones.
		List<JSONObject> cols = columns(titles, false);
		// The extra attachment column is added only when at least one case has files.
		boolean withFile = files != null && !files.isEmpty();
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = header(wb, name, cols, withFile ? "附件" : null);
		// Shared top-aligned style, so the text of a merged case cell sits at the top of its block
		// instead of the default bottom.
		CellStyle top = wb.createCellStyle();
		top.setVerticalAlignment(VerticalAlignment.TOP);
		int r = 1;
		for (TestCase tc : cases) {
			List<TestCaseStep> steps = tc.getStepList() == null ? new ArrayList<TestCaseStep>() : tc.getStepList();
			// A case takes one row per step and never fewer than one row: 3 steps fill rows
			// r..r+2, and no steps give a single row with blank step columns.
			int n = Math.max(1, steps.size());
			for (int i = 0; i < n; i++) {
				Row row = sheet.createRow(r + i);
				for (int c = 0; c < cols.size(); c++) {
					String id = cols.get(c).getString("id");
					// Step columns are filled on every row from the i-th step; rows past the last
					// step get blank cells through setCell(null).
					if (id.startsWith("tb_")) {
						setCell(row, c, i < steps.size() ? property(steps.get(i), id) : null);
					} else if (i == 0) {
						Object value;
						if (id.startsWith("df_")) {
							value = fieldValue(tc.getFields(), id);
						} else if ("t_groupName".equals(id) && tc.getGroupName() != null && StringUtil.isNotEmpty(catalogFlag)) {
							value = tc.getGroupName().replace(";", catalogFlag);
						} else {
							value = property(tc, id);
						}
						setCell(row, c, value).setCellStyle(top);
					}
				}
				// The attachment cell holds the case name plus "/", naming that case's folder in
				// the archive; cases without files leave it empty.
				if (withFile && i == 0 && files.containsKey(tc.getId())) {
					setCell(row, cols.size(), tc.getName() + "/").setCellStyle(top);
				}
			}
			// Example: a case at r=1 with 3 steps merges rows 1–3 in every non-step column and in
			// the attachment column, which is the one where c == cols.size().
			if (n > 1) {
				for (int c = 0; c < cols.size() + (withFile ? 1 : 0); c++) {
					if (c == cols.size() || !cols.get(c).getString("id").startsWith("tb_")) {
						sheet.addMergedRegion(new CellRangeAddress(r, r + n - 1, c, c));
					}
				}
			}
			// The next case starts right after this block.
			r += n;
		}
		return wb;
	}

	/**
	 * 导出缺陷：每个缺陷一行，类别/等级/频率写名称；fileCount（缺陷ID -> 附件数）不空时加一列“附件数”。
	 * catalogFlag 不用（缺陷没有分组）
	 */
	public static Workbook expBug(JSONArray titles, String name, List<Bug> bugs, String catalogFlag, Map<String, Integer> fileCount) {
		List<JSONObject> cols = columns(titles, false);
		boolean withFile = fileCount != null && !fileCount.isEmpty();
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = header(wb, name, cols, withFile ? "附件数" : null);
		int r = 1;
		for (Bug bug : bugs) {
			Row row = sheet.createRow(r++);
			for (int c = 0; c < cols.size(); c++) {
				String id = cols.get(c).getString("id");
				Object value;
				if (id.startsWith("bf_")) {
					value = fieldValue(bug.getFields(), id);
				} else if ("b_bugCategory".equals(id)) {
					// Category, level and frequency show the mapped name; label() falls back to
					// the raw code when the map has no name for it.
					value = label(Bug.getMapCategoryValue(bug.getBugCategory()), bug.getBugCategory());
				} else if ("b_bugLevel".equals(id)) {
					value = label(Bug.getMapLevelValue(bug.getBugLevel()), bug.getBugLevel());
				} else if ("b_bugFrequency".equals(id)) {
					value = label(Bug.getMapFrequencyValue(bug.getBugFrequency()), bug.getBugFrequency());
				} else {
					value = property(bug, id);
				}
				setCell(row, c, value);
			}
			// fileCount is keyed by the bug id as a string. A bug missing from the map gets a
			// blank cell, because setCell writes nothing for null.
			if (withFile && bug.getId() != null) {
				setCell(row, cols.size(), fileCount.get(bug.getId().toString()));
			}
		}
		return wb;
	}

	/**
	 * 导出订单：o_、u_ 列取订单属性；状态 0 未支付、1 已支付、2 已取消
	 */
	public static Workbook expOrder(JSONArray titles, String name, List<Order> orders) {
		List<JSONObject> cols = columns(titles, false);
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = header(wb, name, cols, null);
		int r = 1;
		for (Order order : orders) {
			Row row = sheet.createRow(r++);
			for (int c = 0; c < cols.size(); c++) {
				String id = cols.get(c).getString("id");
				Object value;
				if ("o_orderStatus".equals(id)) {
					Integer status = order.getOrderStatus();
					// Any other status number is written as the number itself.
					value = status == null ? null : status == 0 ? "未支付" : status == 1 ? "已支付" : status == 2 ? "已取消" : status;
				} else {
					// u_ columns go through the same property lookup on the order, using the name
					// after the prefix.
					value = property(order, id);
				}
				setCell(row, c, value);
			}
		}
		return wb;
	}

	/**
	 * 导入用例：首个工作表，首行为表头（按列设置的 title 对应）。
	 * 用例列（t_、df_）有值的行开始一个新用例，只有步骤列（tb_）有值的行是上一用例的又一个步骤
	 */
	public static List<TestCase> impTestCase(MultipartFile file, String projectId, UserTest userInfo, JSONArray titles,
			List<DynamicField> fields) throws IOException {
		// Rows arrive in sheet order; current is the case that step-only rows attach to.
		List<TestCase> cases = new ArrayList<TestCase>();
		TestCase current = null;
		for (Map<String, String> row : readRows(file, titles)) {
			// The first data row always starts a case, so a sheet whose first row has only step
			// values fails the name check below.
			boolean caseRow = current == null;
			for (String id : row.keySet()) {
				// Any t_ or df_ key makes the row a new case; the ROW_NUM key starts with "#" and
				// never counts.
				caseRow = caseRow || id.startsWith("t_") || id.startsWith("df_");
			}
			if (caseRow) {
				current = new TestCase();
				current.setStepList(new ArrayList<TestCaseStep>());
				current.setFields(new ArrayList<DynamicField>());
				for (Map.Entry<String, String> e : row.entrySet()) {
					// tb_ keys on this same row are handled in the step loop below.
					if (e.getKey().startsWith("df_")) {
						addField(current.getFields(), fields, e.getKey(), e.getValue());
					} else if (e.getKey().startsWith("t_")) {
						setProperty(current, e.getKey(), e.getValue());
					}
				}
				// Checked after all properties are set; the message reports the 1-based Excel row
				// stored under ROW_NUM.
				if (StringUtil.isEmpty(current.getName())) {
					throw new CustomServcieException("第" + row.get(ROW_NUM) + "行用例名称不能为空！！");
				}
				cases.add(current);
			}
			// Each row adds at most one step, created only when the row has a tb_ value, so a case
			// row without step values adds none. current is non-null here because the first row
			// always creates a case.
			TestCaseStep step = null;
			for (Map.Entry<String, String> e : row.entrySet()) {
				if (e.getKey().startsWith("tb_")) {
					if (step == null) {
						step = new TestCaseStep();
						current.getStepList().add(step);
					}
					setProperty(step, e.getKey(), e.getValue());
				}
			}
		}
		return cases;
	}

	/**
	 * 导入缺陷：首个工作表，首行为表头，每行一个缺陷；类别/等级/频率可填名称或代码
	 */
	public static List<Bug> impBugs(MultipartFile file, String projectId, UserTest userInfo, JSONArray titles,
			List<DynamicField> fields) throws IOException {
		List<Bug> bugs = new ArrayList<Bug>();
		for (Map<String, String> row : readRows(file, titles)) {
			// Each row becomes one bug; unlike cases, there are no continuation rows.
			Bug bug = new Bug();
			bug.setFields(new ArrayList<DynamicField>());
			for (Map.Entry<String, String> e : row.entrySet()) {
				String id = e.getKey();
				String value = e.getValue();
				if (id.startsWith("bf_")) {
					addField(bug.getFields(), fields, id, value);
				} else if ("b_bugCategory".equals(id)) {
					// 代码 0 与 18 同名，倒序取新代码
					bug.setBugCategory(code(value, 18, Bug.getMapCategoryValue(value), true));
				} else if ("b_bugLevel".equals(id)) {
					// code() turns a name into its code, trying codes 0..5 for level and 0..3 for
					// frequency. A value that is neither a known code nor a name becomes null.
					bug.setBugLevel(code(value, 5, Bug.getMapLevelValue(value), false));
				} else if ("b_bugFrequency".equals(id)) {
					bug.setBugFrequency(code(value, 3, Bug.getMapFrequencyValue(value), false));
				} else if (id.startsWith("b_")) {
					setProperty(bug, id, value);
				}
			}
			if (StringUtil.isEmpty(bug.getBugName())) {
				throw new CustomServcieException("第" + row.get(ROW_NUM) + "行缺陷名称不能为空！！");
			}
			bugs.add(bug);
		}
		return bugs;
	}

	/**
	 * 读首个工作表：按表头把各列对应到列设置，每个非空行得到 列标识 -> 值（只含非空值），另以 ROW_NUM 为键存 Excel 行号
	 */
	private static List<Map<String, String>> readRows(MultipartFile file, JSONArray titles) throws IOException {
		// Titles are matched after trimming; two columns with the same title keep the last id.
		Map<String, String> idByTitle = new HashMap<String, String>();
		for (JSONObject col : columns(titles, true)) {
			idByTitle.put(col.getString("title").trim(), col.getString("id"));
		}
		Workbook wb;
		InputStream in = file.getInputStream();
		try {
			wb = WorkbookFactory.create(in);
		} catch (Exception e) {
			// 不是 Excel 文件、文件损坏或加密
			throw new CustomServcieException("导入失败，请上传Excel文件！");
		} finally {
			// The stream is closed whether or not parsing succeeded; the workbook itself is closed
			// in the later finally.
			in.close();
		}
		try {
			// A workbook without sheets or without row 0 yields no mapped columns, so it fails the
			// header check before sheet is used.
			Sheet sheet = wb.getNumberOfSheets() > 0 ? wb.getSheetAt(0) : null;
			Row head = sheet == null ? null : sheet.getRow(0);
			DataFormatter formatter = new DataFormatter();
			FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
			Map<Integer, String> idByColumn = new HashMap<Integer, String>();
			if (head != null) {
				// Header cells whose text matches no configured title are ignored, so extra
				// columns in the file are allowed.
				for (Cell cell : head) {
					String id = idByTitle.get(text(cell, formatter, evaluator));
					if (id != null) {
						idByColumn.put(cell.getColumnIndex(), id);
					}
				}
			}
			if (idByColumn.isEmpty()) {
				throw new CustomServcieException("导入失败，表头与导入设置不一致，请下载导入模板！");
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			// Row 0 is the header, and getLastRowNum is the 0-based index of the last row, hence
			// <=. Missing rows come back as null and are skipped.
			for (int r = 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				Map<String, String> values = new HashMap<String, String>();
				for (Map.Entry<Integer, String> e : idByColumn.entrySet()) {
					String value = text(row.getCell(e.getKey()), formatter, evaluator);
					// Blank cells are left out entirely, so callers treat an absent key as an
					// empty value.
					if (!value.isEmpty()) {
						values.put(e.getValue(), value);
					}
				}
				// Rows with no non-blank mapped cell are dropped, so they never start a case or a
				// bug.
				if (!values.isEmpty()) {
					// Excel numbers rows from 1: sheet index 4 is stored as "5".
					values.put(ROW_NUM, String.valueOf(r + 1));
					rows.add(values);
				}
			}
			return rows;
		} finally {
			wb.close();
		}
	}

	/** 单元格文字（去首尾空白）；日期单元格为 yyyy-MM-dd */
	private static String text(Cell cell, DataFormatter formatter, FormulaEvaluator evaluator) {
		if (cell == null) {
			return "";
		}
		// Date-formatted numbers become yyyy-MM-dd, dropping any time of day, whatever the cell's
		// own format.
		if (cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell)) {
			return new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue());
		}
		// Other cells use DataFormatter with the evaluator, so a formula gives its computed value
		// as displayed text, not the formula.
		return formatter.formatCellValue(cell, evaluator).trim();
	}

	/**
	 * 列设置中要用的列：去掉 selected 为 false 的（forImport 时再去掉 onlyExp 的），按 orderCode 排序（没有的排后面）
	 */
	private static List<JSONObject> columns(JSONArray titles, boolean forImport) {
		List<JSONObject> cols = new ArrayList<JSONObject>();
		if (titles == null) {
			return cols;
		}
		for (int i = 0; i < titles.size(); i++) {
			JSONObject col = JSONObject.fromObject(titles.get(i));
			// Entries without id or title are dropped. selected removes a column only when it is
			// present and false, so a missing selected counts as chosen.
			if (!col.containsKey("id") || !col.containsKey("title")
					|| (col.containsKey("selected") && !col.optBoolean("selected", true))
					|| (forImport && col.optBoolean("onlyExp", false))) {
				continue;
			}
			cols.add(col);
		}
		// Collections.sort is stable, so columns with equal orderCode, including all those without
		// one, keep their input order.
		Collections.sort(cols, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Integer.compare(orderCode(a), orderCode(b));
			}
		});
		return cols;
	}

	private static int orderCode(JSONObject col) {
		try {
			// A missing, blank or non-numeric orderCode lands in the catch and gives
			// Integer.MAX_VALUE, which places the column last.
			return Integer.parseInt(col.getString("orderCode").trim());
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}

	/** 建工作表和加粗的表头行；extra 不为空时在最后加这一列 */
	private static Sheet header(Workbook wb, String name, List<JSONObject> cols, String extra) {
		// createSafeSheetName replaces characters Excel forbids in sheet names and cuts the name
		// to 31 characters.
		Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(name));
		Font font = wb.createFont();
		font.setBold(true);
		CellStyle style = wb.createCellStyle();
		style.setFont(font);
		Row row = sheet.createRow(0);
		// The extra column, when present, is the last one, at index cols.size(); this is where
		// callers write attachment data.
		int n = cols.size() + (extra == null ? 0 : 1);
		for (int c = 0; c < n; c++) {
			setCell(row, c, c < cols.size() ? cols.get(c).getString("title") : extra).setCellStyle(style);
			// The width unit is 1/256 of a character: 20 × 256 = 5120.
			sheet.setColumnWidth(c, COLUMN_WIDTH * 256);
		}
		return sheet;
	}

	private static Cell setCell(Row row, int c, Object value) {
		// A cell is created even for null and then returned, so callers can style blank cells.
		Cell cell = row.createCell(c);
		if (value instanceof Number) {
			cell.setCellValue(((Number) value).doubleValue());
		} else if (value instanceof Date) {
			cell.setCellValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
		} else if (value != null) {
			String text = value.toString();
			// 单元格最多 32767 个字符
			cell.setCellValue(text.length() > 32767 ? text.substring(0, 32767) : text);
		}
		return cell;
	}

	/** 名称为空时用原值 */
	private static String label(String label, String value) {
		return StringUtil.isEmpty(label) ? value : label;
	}

	/**
	 * 名称转代码：value 为代码 0..max 之一的名称（或名称加“级”，如“低级”）时返回该代码；本身是代码（known 不空）时原样返回；否则 null
	 */
	private static String code(String value, int max, String known, boolean lastMatch) {
		// A non-empty name for value means value is already a code, so it is returned as is.
		if (StringUtil.isNotEmpty(known)) {
			return value;
		}
		String found = null;
		for (int i = 0; i <= max; i++) {
			String key = String.valueOf(i);
			// max selects the map: 18 for category, 5 for level, anything else for frequency.
			String label = max == 18 ? Bug.getMapCategoryValue(key) : max == 5 ? Bug.getMapLevelValue(key) : Bug.getMapFrequencyValue(key);
			// Matches the name exactly or with "级" appended. With lastMatch the loop keeps going,
			// so the highest matching code wins.
			if (StringUtil.isNotEmpty(label) && (label.equals(value) || (label + "级").equals(value))) {
				found = key;
				if (!lastMatch) {
					break;
				}
			}
		}
		return found;
	}

	/** 自定义属性列的值：按列标识中的属性ID找，取值对象的文字值 */
	private static Object fieldValue(List<DynamicField> fields, String id) {
		if (fields == null) {
			return null;
		}
		// The id after its first underscore is the field id: "df_3" and "bf_3" both give "3".
		String fieldId = id.substring(id.indexOf('_') + 1);
		for (DynamicField df : fields) {
			if (fieldId.equals(df.getId())) {
				DynAttrValue v = df.getDynAttrValue();
				// Without a value object, the field's own value is used. Otherwise strValue wins,
				// then dateValue formatted as yyyy-MM-dd, else null.
				if (v == null) {
					return df.getValue();
				}
				return v.getStrValue() != null ? v.getStrValue() : v.getDateValue() == null ? null
						: new SimpleDateFormat("yyyy-MM-dd").format(v.getDateValue());
			}
		}
		return null;
	}

	/** 导入的自定义属性值：属性不在 defs 中时忽略；值对象只带 id、formId、strValue */
	private static void addField(List<DynamicField> target, List<DynamicField> defs, String id, String value) {
		// With no definitions, every custom column is ignored.
		if (defs == null) {
			return;
		}
		String fieldId = id.substring(id.indexOf('_') + 1);
		for (DynamicField def : defs) {
			if (fieldId.equals(def.getId())) {
				// Copies the definition's descriptive fields and attaches a new value with a fresh
				// 32-character id; only the first matching definition is used.
				DynamicField df = new DynamicField();
				df.setId(def.getId());
				df.setName(def.getName());
				df.setModule(def.getModule());
				df.setProjectId(def.getProjectId());
				df.setDisplayType(def.getDisplayType());
				DynAttrValue v = new DynAttrValue();
				v.setId(UUIDUtil.uuid());
				v.setFormId(def.getId());
				v.setStrValue(value);
				df.setDynAttrValue(v);
				target.add(df);
				return;
			}
		}
	}

	/** 读属性：name 可带列前缀（如 t_name）；没有该属性时为 null */
	private static Object property(Object bean, String name) {
		// When no readable property matches, the result is null, so unknown column ids export as
		// blank cells.
		PropertyDescriptor pd = descriptor(bean, name);
		if (pd == null || pd.getReadMethod() == null) {
			return null;
		}
		try {
			// Reflection failures, including exceptions thrown by the getter, are rethrown
			// unchecked.
			return pd.getReadMethod().invoke(bean);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 写字符串属性：name 可带列前缀；没有该字符串属性时忽略 */
	private static void setProperty(Object bean, String name, String value) {
		PropertyDescriptor pd = descriptor(bean, name);
		// Only String properties are written, so imported values aimed at numeric or date
		// properties are dropped without notice.
		if (pd == null || pd.getWriteMethod() == null || pd.getPropertyType() != String.class) {
			return;
		}
		try {
			pd.getWriteMethod().invoke(bean, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static PropertyDescriptor descriptor(Object bean, String name) {
		if (bean == null) {
			return null;
		}
		// The name after the first underscore is used: "t_name" gives "name". A name without '_'
		// is used whole, since indexOf returns -1.
		String prop = name.substring(name.indexOf('_') + 1);
		try {
			// Each call scans the class's bean properties one by one.
			for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
				if (pd.getName().equals(prop)) {
					return pd;
				}
			}
		} catch (IntrospectionException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}
}
