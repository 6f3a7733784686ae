/*
 * selectAndtoExcel and getTypeCensus work independently, each reading the ErrorCap singleton's
 * queries for the day. The workbook is written and closed as .xls first, then copied into the
 * .zip, so the zip step needs the finished .xls on disk. Rule numbers in the census rows pick
 * their text from RULES.
 */
package com.meltano.process.service.spfbService;

import com.meltano.process.bean.spfbEmail.CapErrorData;
import com.meltano.process.bean.spfbEmail.CapErrorType;
import com.meltano.process.dao.spfbDao.ErrorCap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * CAP check of one day: the rows of the incremental file (td_cap_ftpsync_order) and of the
 * real-time notices (td_cap_revsync_order) that break a rule, one sheet each of
 * path + monthday + "cap错误数据清单.xls", zipped beside it as ".zip"; and the count of each rule
 * as the mail body.
 */
public class ErrorCapService {
	private static Logger logger = Logger.getLogger(ErrorCapService.class);
	/**
	 * Numbered from 1 by the census rows' resultInfo: for example "3" selects RULES[2], "数据状态未知".
	 * The seventh entry is used only for queryCapEight's total.
	 */
	private static final String[] RULES = { "订购时间大于退订时间", "处理时间小于前一天", "数据状态未知", "订购，订购时间小于前一天",
			"订购，退订时间不大于月末", "相同订单号多次请求类型不同", "相同订单号实时通知与增量文件类型不同" };
	/**
	 * The 18 headings line up with the 18 values built per row in toSheet; reordering one array
	 * needs the same change in the other.
	 */
	private static final String[] TITLES = { "INSERTTIME", "FILENAME", "FILETYPE", "SEQUENCE_ID", "ORDER_ID", "UPDATE_TYPE", "MDN",
			"PRODUCT_ID", "SP_PRODUCT_ID", "ACCEPT_TIME", "START_DATE", "END_DATE", "SOURCEDEVICE_ID", "SP_ID", "IN_MODE_CODE",
			"STAFF_ID", "DEPART_ID", "错误类型" };
	private String path;
	private String monthday;

	public ErrorCapService(String path, String monthday) {
		this.path = path;
		this.monthday = monthday;
	}

	public void selectAndtoExcel() throws Exception {
		String name = path + monthday + "cap错误数据清单";
		HSSFWorkbook workbook = new HSSFWorkbook();
		List<CapErrorData> addList = ErrorCap.getInstance().queryCapErrorAdd();
		List<CapErrorData> dataList = ErrorCap.getInstance().queryCapErrorData();
		logger.info("cap增量文件错误数据" + (addList == null ? 0 : addList.size()) + "条，实时通知错误数据"
				+ (dataList == null ? 0 : dataList.size()) + "条");
		toSheet(workbook.createSheet("增量文件"), addList);
		toSheet(workbook.createSheet("实时通知"), dataList);
		// Closed in finally so the file is complete before Files.copy reads it back into the zip.
		OutputStream out = new FileOutputStream(name + ".xls");
		try {
			workbook.write(out);
		} finally {
			out.close();
		}
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(name + ".zip"));
		try {
			// The entry carries only the file name, not path, so unzipping gives a flat file.
			zip.putNextEntry(new ZipEntry(monthday + "cap错误数据清单.xls"));
			Files.copy(new File(name + ".xls").toPath(), zip);
			zip.closeEntry();
		} finally {
			zip.close();
		}
	}

	private void toSheet(HSSFSheet sheet, List<CapErrorData> list) {
		HSSFRow header = sheet.createRow(0);
		for (int i = 0; i < TITLES.length; i++) {
			header.createCell(i).setCellValue(TITLES[i]);
		}
		// A null list still leaves a sheet holding the header row.
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			CapErrorData d = list.get(i);
			String[] values = { d.getInsertTime(), d.getFileName(), d.getFileType(), d.getSequenceId(), d.getOrderId(),
					d.getUpdateType(), d.getMdn(), d.getProductId(), d.getSpProductId(), d.getAcceptTime(), d.getStartDate(),
					d.getEndDate(), d.getSourcedeviceId(), d.getSpId(), d.getInModeCode(), d.getStaffId(), d.getDepartId(),
					d.getModletype() };
			// Data rows start at 1 because row 0 holds the headings.
			HSSFRow row = sheet.createRow(i + 1);
			for (int j = 0; j < values.length; j++) {
				row.createCell(j).setCellValue(values[j]);
			}
		}
	}

	/** The count of each rule, for the incremental file and the real-time notices. */
	public String getTypeCensus() throws Exception {
		StringBuilder html = new StringBuilder("你好!<br>&emsp;&emsp;" + monthday + "CAP错误数据分类统计，结果见下，清单见附件。<br>");
		html.append("&emsp;&emsp;一、增量文件：<br>");
		census(html, ErrorCap.getInstance().queryCapTypeAdd());
		html.append("&emsp;&emsp;二、实时通知：<br>");
		census(html, ErrorCap.getInstance().queryCapTypeData());
		CapErrorType eight = ErrorCap.getInstance().queryCapEight();
		// With no result the third section shows "0".
		html.append("&emsp;&emsp;三、" + RULES[6] + " : " + (eight == null ? "0" : eight.getCensus()) + "<br>");
		return html.toString();
	}

	private void census(StringBuilder html, List<CapErrorType> types) {
		if (types == null) {
			return;
		}
		for (CapErrorType type : types) {
			// resultInfo must be a number from 1 to 7; anything else throws out of getTypeCensus,
			// and no body is returned.
			int rule = Integer.parseInt(type.getResultInfo());
			html.append("&emsp;&emsp;&emsp;&emsp;" + rule + "、" + RULES[rule - 1] + " : " + type.getCensus() + "<br>");
		}
	}
}
