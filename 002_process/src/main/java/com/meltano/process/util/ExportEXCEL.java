package com.meltano.process.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * An xlsx workbook of one sheet: a header row of the titles' values, then one row per map with
 * the values under the titles' keys, in the titles' order.
 */
public class ExportEXCEL {

	public static Workbook export(String fileName, LinkedHashMap<String, String> titles, List<Map<String, Object>> dataList) {
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet();
		Row header = sheet.createRow(0);
		int col = 0;
		for (String title : titles.values()) {
			header.createCell(col++).setCellValue(title);
		}
		for (int i = 0; i < dataList.size(); i++) {
			Row row = sheet.createRow(i + 1);
			col = 0;
			for (String key : titles.keySet()) {
				Object value = dataList.get(i).get(key);
				row.createCell(col++).setCellValue(value == null ? "" : value.toString());
			}
		}
		return wb;
	}
}
