/*
 * Reads the failed member-gift records through the ErrorVipDao singleton and writes them into a
 * one-sheet .xls file whose name joins the constructor's path and monthday. selectAndtoExcel opens
 * the output file, has exportErrorExcel fill a new HSSFWorkbook with properties, column widths, a
 * header row and one row per record, and then writes and closes the stream. exportErrorExcel only
 * builds workbook content and never writes to the stream it is given. main derives yesterday as
 * yyyyMMdd and runs the export; sendEmial builds its attachment names from DateUtil instead.
 */
package com.meltano.process.service.spfbService;

import com.meltano.process.bean.spfbEmail.ErrorVipData;
import com.meltano.process.dao.spfbDao.ErrorOrder;
import com.meltano.process.dao.spfbDao.ErrorVipDao;
import com.meltano.process.util.DateUtil;
import com.meltano.process.util.MailattUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * 功能描述：后向赠送会员失败Service
 */
public class ErrorVipService {

	private static Logger logger = Logger
			.getLogger(ErrorVipService.class);

	/**
	 * Joined to monthday and the file name with no separator, so it must end with one, as main's
	 * "D:/work/" does.
	 */
	private String path; // 文件路径
	/**
	 * Prefix for the output file name and the initial sheet name; main fills it with yesterday in
	 * yyyyMMdd form.
	 */
	private String monthday; // 月日

	public ErrorVipService(String path, String monthday) {
		this.path = path;
		this.monthday = monthday;
	}

	/**
	 * 查询失败记录并写入xls文件
	 * @throws Exception
	 */
	public void selectAndtoExcel() throws Exception {
		// The file is opened before the query runs, so a failing query still leaves an empty file
		// at this path; the finally block closes it in every case.
		OutputStream out = new FileOutputStream(path + monthday + "后向送会员失败" + ".xls");
		try {
		// 查询数据
		List<ErrorVipData> list = ErrorVipDao.getInstance().queryErrorData();
		HSSFWorkbook workbook = new HSSFWorkbook();
		// Only the log line depends on the list size; a null or empty list still yields a workbook
		// holding just the header row.
		if (list != null && list.size() > 0) {
			logger.info(
					"昨日后向赠送会员失败记录" + list.size() + "条");
		} else {
			logger.info(
					"昨日后向赠送会员失败记录0条");
		}
		// Index 0 is passed because this is the first sheet created on the new workbook, and
		// setSheetName uses it to rename that sheet from monthday+title to title.
		this.exportErrorExcel(workbook, list, 0, path, "后向送会员失败", out);
		// The workbook is serialized here, after exportErrorExcel has filled it, because
		// exportErrorExcel leaves out untouched.
		workbook.write(out);
		} finally {
			out.close();
		}
	}

	/**
	 * 将失败记录填入工作簿
	 * @param workbook
	 * @param emps
	 * @param id
	 * @param path
	 * @param title
	 * @param out 
	 */
	public void exportErrorExcel(HSSFWorkbook workbook, List<ErrorVipData> emps, int id, String path, String title,
			OutputStream out) {
		HttpHeaders headers = null;
		ByteArrayOutputStream baos = null;
		try {
			// 文档属性
			workbook.createInformationProperties();
			DocumentSummaryInformation dsi = workbook.getDocumentSummaryInformation();
			dsi.setCategory("后向赠送会员失败日志");
			dsi.setManager("");
			dsi.setCompany("");
			SummaryInformation si = workbook.getSummaryInformation();
			si.setSubject("后向赠送会员失败日志");
			si.setTitle(title);
			si.setAuthor("");
			si.setComments("备注信息暂无");
			// 创建一个工作簿对于excel中的一页
			HSSFSheet sheet = workbook.createSheet(monthday+title);
			// 设置页名
			workbook.setSheetName(id, title);
			// 日期的样式
			HSSFCellStyle dateCellStyle = workbook.createCellStyle();
			// 创建日期样式
			dateCellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy"));
			// 创建标题样式
			HSSFCellStyle headerStyle = workbook.createCellStyle();
			// 创建背景颜色
			headerStyle.setFillForegroundColor(IndexedColors.YELLOW.index);
			// 设置背景颜色
			headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			
			// 设置每列宽度
			sheet.setColumnWidth(0, 3072);
	        // Widths are in 1/256 of a character, so 3072 is 12 characters, 5120 is 20 and 10240
	        // is 40.
	        sheet.setColumnWidth(1, 3072);
	        sheet.setColumnWidth(2, 5120);
	        sheet.setColumnWidth(3, 5120);
	        sheet.setColumnWidth(4, 5120);
	        sheet.setColumnWidth(5, 5120);
	        sheet.setColumnWidth(6, 10240);
	        sheet.setColumnWidth(7, 10240);
	        sheet.setColumnWidth(8, 3072);
	        sheet.setColumnWidth(9, 10240);
	        sheet.setColumnWidth(10, 3840);
	        sheet.setColumnWidth(11, 5120);
	        sheet.setColumnWidth(12, 4096);
	        sheet.setColumnWidth(13, 3584);
	        sheet.setColumnWidth(14, 3584);
			
			// 创建表头
			HSSFRow headerRow = sheet.createRow(0);
			// Header cells 0 to 9 follow the same order as the data cells written per record
			// below; a new column needs a change in both places and in the width list.
			HSSFCell idCell = headerRow.createCell(0);
			idCell.setCellValue("编号");
			idCell.setCellStyle(headerStyle);
			HSSFCell userIdCell = headerRow.createCell(1);
			userIdCell.setCellValue("手机号码");
			userIdCell.setCellStyle(headerStyle);
			HSSFCell orderIdCell = headerRow.createCell(2);
			orderIdCell.setCellValue("订单号");
			orderIdCell.setCellStyle(headerStyle);
			HSSFCell channelCell = headerRow.createCell(3);
			channelCell.setCellValue("订购渠道");
			channelCell.setCellStyle(headerStyle);
			HSSFCell cpidCell = headerRow.createCell(4);
			cpidCell.setCellValue("CPID");
			cpidCell.setCellStyle(headerStyle);
			HSSFCell spidCell = headerRow.createCell(5);
			spidCell.setCellValue("SPID");
			spidCell.setCellStyle(headerStyle);
			HSSFCell busiTypeCell = headerRow.createCell(6);
			busiTypeCell.setCellValue("业务类型");
			busiTypeCell.setCellStyle(headerStyle);
			HSSFCell insertTimeCell = headerRow.createCell(7);
			insertTimeCell.setCellValue("订购时间");
			insertTimeCell.setCellStyle(headerStyle);
			HSSFCell resultCodeCell = headerRow.createCell(8);
			resultCodeCell.setCellValue("错误码");
			resultCodeCell.setCellStyle(headerStyle);
			HSSFCell errorInfoCell = headerRow.createCell(9);
			errorInfoCell.setCellValue("错误信息");
			errorInfoCell.setCellStyle(headerStyle);

			// 处理数据
			if (emps != null && emps.size() > 0) {
				// Record i goes to row i + 1 because row 0 holds the header; the third record (i =
				// 2) lands in row 3.
				for(int i = 0; i < emps.size(); i++) {
					HSSFRow row = sheet.createRow(i + 1);
					ErrorVipData emp = emps.get(i);
					row.createCell(0).setCellValue(emp.getId());
					row.createCell(1).setCellValue(emp.getUserid());
					row.createCell(2).setCellValue(emp.getOrderid());
					row.createCell(3).setCellValue(emp.getChannel());
					row.createCell(4).setCellValue(emp.getCpid());
					row.createCell(5).setCellValue(emp.getSpid());
					row.createCell(6).setCellValue(emp.getBusitype());
					row.createCell(7).setCellValue(emp.getInserttime());
					row.createCell(8).setCellValue(emp.getResultcode());
					row.createCell(9).setCellValue(emp.getErrorinfo());
				}
			}

			// 下载响应头
			headers = new HttpHeaders();
			// The name is encoded as UTF-8 and the bytes are reread as ISO-8859-1, so each Chinese
			// character is carried as raw bytes in the header value.
			headers.setContentDispositionFormData("attachment",
					new String((monthday + title + ".xls").getBytes("UTF-8"), "iso-8859-1"));
			headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
			for (int i = 0; i < headerRow.getRowNum(); i++) {
				sheet.autoSizeColumn(i);
			}
		} catch (IOException e) {
			// The only checked failure here is the charset conversion above; it is printed and
			// swallowed, so selectAndtoExcel still writes whatever the workbook holds.
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) throws Exception {
		System.out.println(ErrorOrder.getInstance().queryErrorData());
		String fileAddress = "D:/work/";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar beforeday = Calendar.getInstance();
		// Moving back one day rolls over month and year boundaries, so on the first of a month the
		// name gets the previous month's last day.
		beforeday.add(Calendar.DAY_OF_MONTH, -1); //得到前一天
		Date dBefore = beforeday.getTime();
		String monthday = sdf.format(dBefore);
		ErrorVipService service = new ErrorVipService(fileAddress, monthday);
		service.selectAndtoExcel();
	}
	
	public static void sendEmial() {
		String recipient="recipient@mail.example";
		String recipientAtt="cc1@mail.example;cc2@mail.example";
		// The attachment paths come from this directory and DateUtil's monthday, so they find the
		// export only if main used the same directory and the same date form.
		String fileAddress = "D:/work/";
		String monthday = DateUtil.getDate("monthday");
		String monthandday = DateUtil.getDate("monthandday");
		String subject = monthandday + "能力平台订购快手错误日志";// 邮件主题
		MailattUtil mail = new MailattUtil(true);
		File[] affix = new File[]{
				new File(fileAddress+monthday+"后向送会员失败"+".xls"),
				new File(fileAddress+monthday+"cap订购错误日志"+".xls"),
		};
		// The body is HTML, so line breaks and indentation use <br> and &nbsp;.
		mail.doSendHtmlEmail(
				subject,
				"各位领导，大家好! <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
						+ monthandday
						+ "订购错误日志，详情见附件<br><br><br><br><br>" +
						"电子渠道事业部|样例企业<br>" +
						"地址：  示例市示例路1号<br>",
				recipient, recipientAtt, affix);
 	}
	

}
