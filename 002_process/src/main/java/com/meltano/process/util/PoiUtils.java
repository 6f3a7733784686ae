/*
 * Converts between lists of ProvinceAndArea and Excel sheets. One method builds a single-sheet
 * .xls in memory and wraps its bytes in an HTTP download response. The other reads every sheet of
 * an .xls or .xlsx file back into a list. Both use the same column layout: positions 0 to 12 hold
 * province, area, area code and then column1 to column10 in order, so a change to one side's
 * mapping needs the same change on the other. The two static methods share no state.
 */
package com.meltano.process.util;

import com.meltano.process.bean.ftpBean.ProvinceAndArea;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class PoiUtils {
    /**
     * Builds the workbook, fills a header row and then one row per element of emps, and serializes
     * the result into the body of a response with status 201 CREATED and an attachment header. An
     * empty list gives a sheet holding only the header row. IOException is caught and printed
     * here, not rethrown.
     */
    public static ResponseEntity<byte[]> exportstudent2Excel(List<ProvinceAndArea> emps) {

        HttpHeaders headers = null;
        ByteArrayOutputStream baos = null;
        try {
            HSSFWorkbook workbook = new HSSFWorkbook();
            // This must run before the two getters below, which return the summary objects it
            // creates for a new workbook.
            workbook.createInformationProperties();
            DocumentSummaryInformation dsi = workbook.getDocumentSummaryInformation();
            dsi.setCategory("H码新增表");
            dsi.setManager("manager");
            dsi.setCompany("XXX集团");
            SummaryInformation si = workbook.getSummaryInformation();
            si.setSubject("H码新增表");
            si.setTitle("中国电信2019年第二批移动网191H码新增表");
            si.setAuthor("XXX集团");
            si.setComments("备注信息暂无");

            HSSFSheet sheet = workbook.createSheet("中国电信2019年第二批移动网191H码新增表");
            // 创建单元格格式
            HSSFCellStyle dateCellStyle = workbook.createCellStyle();
            // 格式化日期
            dateCellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy"));
            // The solid yellow fill is applied only to the header cells below; data cells keep the
            // default style.
            HSSFCellStyle cellStyle = workbook.createCellStyle();
            cellStyle.setFillForegroundColor(IndexedColors.YELLOW.index);
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            // 设置宽度
            sheet.setColumnWidth(0, 20 * 64);
            // Column widths are in 1/256 of a character, so each unit of 64 is a quarter
            // character: 20 * 64 = 1280 is 5 characters and 80 * 64 = 5120 is 20.
            sheet.setColumnWidth(1, 48 * 64);
            sheet.setColumnWidth(2, 40 * 64);
            sheet.setColumnWidth(3, 20 * 64);
            sheet.setColumnWidth(4, 48 * 64);
            sheet.setColumnWidth(5, 80 * 64);
            sheet.setColumnWidth(6, 40 * 64);
            sheet.setColumnWidth(7, 40 * 64);
            sheet.setColumnWidth(8, 64 * 64);
            sheet.setColumnWidth(9, 48 * 64);
            sheet.setColumnWidth(10, 60 * 64);
            sheet.setColumnWidth(11, 80 * 64);
            sheet.setColumnWidth(12, 64 * 64);
            sheet.setColumnWidth(13, 56 * 64);
            sheet.setColumnWidth(14, 56 * 64);
            // Row 0 holds the header and data starts at row 1, which is why the loop writes
            // emps.get(i) into row i + 1.
            HSSFRow row = sheet.createRow(0);
            HSSFCell cell = row.createCell(0);
            cell.setCellValue("省份");
            cell.setCellStyle(cellStyle);
            HSSFCell cell1 = row.createCell(1);
            cell1.setCellValue("城市");
            cell1.setCellStyle(cellStyle);

            HSSFCell cell2 = row.createCell(2);
            cell2.setCellValue("区号");
            cell2.setCellStyle(cellStyle);

            HSSFCell cell3 = row.createCell(3);
            // The year labels 1980 to 1989 sit over columns 3 to 12, which the data loop fills
            // from getColumn1 to getColumn10 in that order.
            cell3.setCellValue("1980");
            cell3.setCellStyle(cellStyle);

            HSSFCell cell4 = row.createCell(4);
            cell4.setCellValue("1981");
            cell4.setCellStyle(cellStyle);

            HSSFCell cell5 = row.createCell(5);
            cell5.setCellValue("1982");
            cell5.setCellStyle(cellStyle);

            HSSFCell cell6 = row.createCell(6);
            cell6.setCellValue("1983");
            cell6.setCellStyle(cellStyle);

            HSSFCell cell7 = row.createCell(7);
            cell7.setCellValue("1984");
            cell7.setCellStyle(cellStyle);

            HSSFCell cell8 = row.createCell(8);
            cell8.setCellValue("1985");
            cell8.setCellStyle(cellStyle);

            HSSFCell cell9 = row.createCell(9);
            cell9.setCellValue("1986");
            cell9.setCellStyle(cellStyle);

            HSSFCell cell10 = row.createCell(10);
            cell10.setCellValue("1987");
            cell10.setCellStyle(cellStyle);

            HSSFCell cell11 = row.createCell(11);
            cell11.setCellValue("1988");
            cell11.setCellStyle(cellStyle);

            HSSFCell cell12 = row.createCell(12);
            cell12.setCellValue("1989");
            cell12.setCellStyle(cellStyle);

            // A null list throws NullPointerException from size(), which the IOException handler
            // does not catch.
            for (int i = 0; i < emps.size(); i++) {
                row = sheet.createRow(i + 1);
                ProvinceAndArea emp = emps.get(i);
                row.createCell(0).setCellValue(emp.getProvince());// 省份
                row.createCell(1).setCellValue(emp.getArea());// 城市
                row.createCell(2).setCellValue(emp.getAreacode());// 区号
                row.createCell(3).setCellValue(emp.getColumn1());
                row.createCell(4).setCellValue(emp.getColumn2());

                row.createCell(5).setCellValue(emp.getColumn3());
                row.createCell(6).setCellValue(emp.getColumn4());// 1983
                row.createCell(7).setCellValue(emp.getColumn5());
                row.createCell(8).setCellValue(emp.getColumn6());

                row.createCell(9).setCellValue(emp.getColumn7());
                row.createCell(10).setCellValue(emp.getColumn8());// 1987
                row.createCell(11).setCellValue(emp.getColumn9());
                row.createCell(12).setCellValue(emp.getColumn10());// 1989

            } // 设置自定义文件名称
            headers = new HttpHeaders();
            // The UTF-8 bytes of the name are reread as ISO-8859-1, one character per byte, so the
            // header carries the raw UTF-8 byte sequence, which a client decoding it as UTF-8
            // turns back into the Chinese filename. getBytes with a charset name declares
            // UnsupportedEncodingException, a subtype of IOException, so this call needs the
            // surrounding try.
            headers.setContentDispositionFormData("attachment", new String("中国电信2019年第二批移动网191H码新增表.xls".getBytes("UTF-8"), "iso-8859-1"));
            headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
            baos = new ByteArrayOutputStream();
            // The whole workbook is serialized into the in-memory buffer; nothing is written to
            // disk.
            workbook.write(baos);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new ResponseEntity<byte[]>(baos.toByteArray(), headers, HttpStatus.CREATED);
    }

    /**
     * 导入不同的城市到List<ProvinceAndArea>
     */
    public static List<ProvinceAndArea> importunicom2List(String filename) {
        // Every non-null row of every sheet becomes one entry, header rows included, in sheet
        // order and then row order. On an IOException the entries read so far are returned.
        List<ProvinceAndArea> emps = new ArrayList<>();
        // try-with-resources closes the file stream even when reading fails; the workbook itself
        // is closed separately below.
        try (InputStream in = new FileInputStream(filename)) {
            Workbook wb = null;
            // The suffix test ignores case, so DATA.XLS is read as HSSF. A name ending in xlsx
            // does not end in xls, so the two branches never both match.
            if (filename.toLowerCase().endsWith("xls")) {
                wb = new HSSFWorkbook(new POIFSFileSystem(in));
            } else if (filename.toLowerCase().endsWith("xlsx")) {
                wb = new XSSFWorkbook(in);
            }
            int numberOfSheets = wb.getNumberOfSheets();

            for (int i = 0; i < numberOfSheets; i++) {
                Sheet sheet = wb.getSheetAt(i);
                // getLastRowNum is zero-based, so adding 1 counts every row up to the last one,
                // gaps included. With rows 0, 1 and 5 filled it gives 6, and the null check then
                // skips rows 2 to 4.
                int physicalNumberOfRows = sheet.getLastRowNum() + 1;
                for (int j = 0; j < physicalNumberOfRows; j++) {
                    Row row = sheet.getRow(j);
                    if (row == null) {
                        continue;
                    }
                    // getLastCellNum is one past the last cell index (cells 0 to 12 give 13) and
                    // is -1 for a row with no cells. In that case the loop does not run, but an
                    // entry with no fields set is still added.
                    int physicalNumberOfCells = row.getLastCellNum();
                    ProvinceAndArea employee = new ProvinceAndArea();
                    for (int k = 0; k < physicalNumberOfCells; k++) {
                        Cell cell = row.getCell(k);
                        // Gaps between filled cells come back as null and leave that field unset.
                        if (cell == null) {
                            continue;
                        }
                        String cellValue = "";

                        // NUMERIC also covers date-formatted cells, which arrive here as their day
                        // serial number rather than as formatted text.
                        switch (cell.getCellTypeEnum()) {
                            case NUMERIC: // 数字
                                // 去掉多余的小数位，如 1980.0 -> 1980
                                cellValue = BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
                                if (cellValue == null) {
                                    cellValue = "";
                                }
                                break;
                            case STRING: // 字符串
                                cellValue = cell.getStringCellValue();
                                if (cellValue == null) {
                                    cellValue = "";
                                }
                                break;
                            default:
                                // Formula, boolean, blank and error cells go through DataFormatter
                                // with an evaluator, so a formula yields its computed result as
                                // text and a blank cell yields an empty string.
                                cellValue = new DataFormatter().formatCellValue(cell, wb.getCreationHelper().createFormulaEvaluator());
                                if (cellValue == null) {
                                    cellValue = "";
                                }
                                break;
                        }
                        // The cell index picks the field, matching the export layout; cells past
                        // index 12 fall to default and are dropped.
                        switch (k) {
                            case 0:
                                employee.setProvince(cellValue);
                                break;
                            case 1:
                                employee.setArea(cellValue);
                                break;
                            case 2:
                                employee.setAreacode(cellValue);
                                break;
                            case 3:
                                employee.setColumn1(cellValue);
                                break;
                            case 4:
                                employee.setColumn2(cellValue);
                                break;
                            case 5:
                                employee.setColumn3(cellValue);
                                break;
                            case 6:
                                employee.setColumn4(cellValue);
                                break;
                            case 7:
                                employee.setColumn5(cellValue);
                                break;
                            case 8:
                                employee.setColumn6(cellValue);
                                break;
                            case 9:
                                employee.setColumn7(cellValue);
                                break;
                            case 10:
                                employee.setColumn8(cellValue);
                                break;
                            case 11:
                                employee.setColumn9(cellValue);
                                break;
                            case 12:
                                employee.setColumn10(cellValue);
                                break;
                            default:
                                break;
                        }
                    }
                    emps.add(employee);
                }
            }
            wb.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.print(e);
        }
        return emps;

    }

    /**
     * Imports a fixed local file and discards the resulting list.
     */
    public static void main(String[] args) {
        importunicom2List("F:\\kc-dq-work\\ftp\\mobile\\中国移动网间交换汇总表_198.xlsx");
    }
}
