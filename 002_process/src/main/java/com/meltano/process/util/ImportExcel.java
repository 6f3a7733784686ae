/*
 * Reads every sheet of an Excel workbook from a stream into one list of row maps, in sheet order.
 * Each map's keys come from the first row's header cells and its values are the cell contents
 * turned into text. num sets how many header columns are read and rowNum is the 1-based row where
 * reading starts. The name argument only decides which parser is used.
 */
package com.meltano.process.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ImportExcel {
	/**
	 * 
	 * @param in 文件输入流
	 * @param num 列数
	 * @param rowNum 开始行数
	 * @param name 文件名称，用于判断文件类型
	 * @return
	 * @throws Exception
	 */
	public static List<LinkedHashMap<String, String>> getBankListByExcel( InputStream in,
			 Integer num, Integer rowNum,String name) throws Exception {
		List<LinkedHashMap<String, String>> lineDownOrders = new ArrayList<LinkedHashMap<String, String>>();
		Workbook work = null;
		// 创建Excel工作薄
		if(name.toLowerCase().indexOf(".xlsx") != -1){
			work = WorkbookFactory.create(in); // 这种方式 Excel 2003/2007/2010 都是可以处理的
		}else{
			work = new HSSFWorkbook(in);
		}

		if (work == null)
			throw new Exception("创建Excel工作薄为空！");
		Sheet sheet = null;
		Row row = null;
		Cell cell = null;

		for (int sheetSum = 0; sheetSum < work.getNumberOfSheets(); sheetSum++) {

			sheet = work.getSheetAt(sheetSum);
			if (sheet == null)
				continue;

			// 获得excel列值列表
			List<String> list = new ArrayList<String>();
			// Header text is the cell's string form taken from row 0, columns 0 to num-1.
			for (Integer i = 0; i < num; i++) {
				list.add(sheet.getRow(0).getCell(i) + "");
			}

			// 遍历当前sheet中的所有行
			for (int j = rowNum - 1; j <= sheet.getLastRowNum(); j++) {
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				row = sheet.getRow(j);
				if (row == null)
					continue;

				// 遍历所有的列
				for (int y = 0; y < list.size(); y++) {
					String key = list.get(y);
					// Columns with an empty header are left out of every row map.
					if(key == null|| key.equals("")){
						continue;
					}
					
					cell = row.getCell(y);
					String cellValue = "";
					if (null != cell) {
						// 以下是判断数据的类型
						switch (cell.getCellType()) {
						case Cell.CELL_TYPE_NUMERIC: // 数字
							if (HSSFDateUtil.isCellDateFormatted(cell)) {
								// 如果是date类型则 ，获取该cell的date值
								Date date = cell.getDateCellValue();
								 // Date-formatted numeric cells become text such as 2020-01-31.
								 cellValue = DateFormatUtils.format(date, "yyyy-MM-dd");
							} else {// 纯数字
								// The "0" pattern drops decimals with rounding, so 12.6 becomes
								// "13".
								DecimalFormat df = new DecimalFormat("0");// 格式化 number
																			// String
																			// 字符
								cellValue = df.format(cell.getNumericCellValue());
							}
							break;
						case Cell.CELL_TYPE_STRING: // 字符串
							cellValue = cell.getStringCellValue();
							break;
						case Cell.CELL_TYPE_FORMULA: // 公式
							// A formula with a numeric result gives its number; otherwise the
							// getter throws and the result is read as rich text.
							try{
								cellValue = String.valueOf(cell.getNumericCellValue());
							}catch (IllegalStateException e) {
								cellValue = String.valueOf(cell.getRichStringCellValue());
							}
							break;
						case Cell.CELL_TYPE_BOOLEAN: // Boolean
							cellValue = String.valueOf(cell.getBooleanCellValue());
							break;
						default:
							cellValue = "";
							break;
						}
					}
					// Headers are trimmed, so two headers that are equal after trimming share a
					// key and the later column overwrites the earlier one.
					map.put(key.trim(), cellValue);
				}
				// A row is added even when every value is empty.
				lineDownOrders.add(map);
			}
		}
		return lineDownOrders;
	}

	public static void main(String[] args) throws Exception {
		File file = new File("E:/CDBZXDWAL02011A2008190000000.000.xlsx");
		FileInputStream fileInputStream = new FileInputStream(file);
		List<LinkedHashMap<String, String>> xlsx = ImportExcel
				.getBankListByExcel(fileInputStream, 20, 7, ".xlsx");
		System.out.println(xlsx);
		System.out.println(xlsx.size());
	}
}
