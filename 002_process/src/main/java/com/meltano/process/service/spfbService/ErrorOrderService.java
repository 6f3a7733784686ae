/*
 * Builds a daily report of failed order records from two sources. selectAndtoExcel queries both
 * record sets through ErrorOrder and tags each record with an error label, an order or cancel
 * label and a province. It then drops duplicates, tallies per-label counts into shareMap and
 * capMap, and writes one sheet per non-empty set into a single .xls named from path and monthday.
 * getTypeCensus turns the two maps into an HTML summary, so it must run after selectAndtoExcel on
 * the same instance. main runs the export for yesterday, and sendEmial then mails the file,
 * finding it by rebuilding the same name.
 */
package com.meltano.process.service.spfbService;

import com.meltano.process.bean.spfbEmail.ErrorLogType;
import com.meltano.process.bean.spfbEmail.ErrorOrderData;
import com.meltano.process.dao.spfbDao.ErrorOrder;
import com.meltano.process.dao.videoprocess.OrderDao;
import com.meltano.process.util.DateUtil;
import com.meltano.process.util.MailattUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
import org.springframework.util.StringUtils;

/**
 * One instance covers one day's run; the label lists and count maps are instance state that
 * selectAndtoExcel fills and getTypeCensus reads.
 */
public class ErrorOrderService {
	private static Logger logger = Logger.getLogger(ErrorOrderService.class);
	/**
	 * Joined directly to the file name with no separator added, so it must end with one, as main's
	 * value does.
	 */
	private String path;
	/**
	 * Day key in yyyyMMdd form; it prefixes the output file name and the temporary name of each
	 * sheet.
	 */
	private String monthday;
	/**
	 * Keys follow the share label list's order, and getTypeCensus numbers its lines by that order;
	 * each value is a count stored as a decimal string.
	 */
	private LinkedHashMap<String,String> shareMap = new LinkedHashMap<String,String>();//能力平台错误日志统计
	/**
	 * Holds the 8 CAP labels in list order, each with its count as a string.
	 */
	private LinkedHashMap<String,String> capMap = new LinkedHashMap<String,String>();//cap平台错误日志统计
	/**
	 * Replaced on each run by the list split from the share labels; a label's position sets its
	 * matching priority.
	 */
	private List<String> errorInfos = new ArrayList<String>();
	private List<String> capErrorInfos = new ArrayList<String>();

	public ErrorOrderService(String path,String monthday) {
		this.path = path;
		this.monthday = monthday;
	}

	/**
	 * Exports yesterday's workbook and then mails it; sendEmial only attaches the file, so the
	 * export has to finish first.
	 */
	public static void main(String[] args) throws Exception {
		String fileAddress = "D:\\";
		SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd");
		Calendar beforeday = Calendar.getInstance();
		// Calendar.add rolls back across month and year boundaries, so running on the first of a
		// month gives the last day of the previous month.
		beforeday.add(Calendar.DAY_OF_MONTH, -1);//前一天
		Date dBefore = beforeday.getTime();
		String monthday = sdf.format(dBefore);
		ErrorOrderService service = new ErrorOrderService(fileAddress,monthday);
		service.selectAndtoExcel();
		sendEmial(fileAddress);
	}

	/**
	 * Mails the workbook written by selectAndtoExcel as the single attachment, with a subject
	 * built from DateUtil's month-and-day text.
	 */
	public static void sendEmial(String fileAddress){
		String recipient = "recipient@mail.example";
		String recipientAtt = "recipient@mail.example;";
		String monthandday = DateUtil.getDate("monthandday");
		String subject = monthandday + "能力平台订购错误日志";
		MailattUtil mail = new MailattUtil(false);
		Calendar beforeday = Calendar.getInstance();
		beforeday.add(Calendar.DAY_OF_MONTH, -1);//前一天
		// Rebuilds the name selectAndtoExcel writes (directory, yesterday in yyyyMMdd, fixed
		// suffix); both take "yesterday" from the clock separately, so they must run on the same
		// day for the names to match.
		File[] affix = {new File(fileAddress + new SimpleDateFormat("yyyyMMdd").format(beforeday.getTime()) + "订购错误日志" + ".xls")};
		String sendHtml = "";
		String sendHtml1 = "";
		String sendHtml2 = "";
		sendHtml1 = "你好!\u00a0<br>"
				+ "&emsp;&emsp;" + monthandday +"订购错误日志,错误数据分类统计，结果见下。<br>"
				+ "&emsp;&emsp;一、能力平台订购报错分组统计：<br>"
				+"&emsp;&emsp;&emsp;&emsp;1、"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;2、"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;3、"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;4、"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;5、"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;6、"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;7、"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;8、"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;9、"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;10、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;11、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;12、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;13、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;14、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;15、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;16、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;17、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;18、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;19、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;20、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;21、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;22、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;23、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;24、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;25、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;26、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;27、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;28、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;29、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;30、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;31、"+"xxxxxxx"+"<br>"
				+"&emsp;&emsp;&emsp;&emsp;32、"+"xxxxxxx"+"<br>"
				+"<br>";
		sendHtml2 = "&emsp;&emsp;二、CAP平台订购报错分组统计："+"<br>"+
				"&emsp;&emsp;&emsp;&emsp;1、"+"logTypeList.get(1).getResultInfo() +  logTypeList.get(1).getCensus()"+"<br>"+
				"&emsp;&emsp;&emsp;&emsp;2、"+"logTypeList.get(2).getResultInfo() +  logTypeList.get(2).getCensus()"+"<br>"+
				"&emsp;&emsp;&emsp;&emsp;3、"+"logTypeList.get(3).getResultInfo() +  logTypeList.get(3).getCensus()"+"<br>"+
				"&emsp;&emsp;&emsp;&emsp;4、"+"logTypeList.get(4).getResultInfo() +  logTypeList.get(4).getCensus()"+"<br>"+
				"&emsp;&emsp;&emsp;&emsp;5、"+"logTypeList.get(5).getResultInfo() +  logTypeList.get(5).getCensus()"+"<br>"+
				"&emsp;&emsp;&emsp;&emsp;6、"+"logTypeList.get(6).getResultInfo() +  logTypeList.get(6).getCensus()"+"<br>"+
				"&emsp;&emsp;&emsp;&emsp;7、"+"logTypeList.get(7).getResultInfo() +  logTypeList.get(7).getCensus()"+"<br>"+
				"<br>"+
				"示例部门|示例公司"+"<br>"+"地址：  示例地址"+"<br>";
		sendHtml = sendHtml1 + sendHtml2;

		// The attachment array holds the one .xls file; delivery is left to MailattUtil.
		mail.doSendHtmlEmail(subject, sendHtml, recipient, recipientAtt, affix);
	}

	/**
	 * Writes both sections into one workbook and one file. A section whose query returns null or
	 * no rows adds no sheet and leaves its map empty. On any exception the partial file is closed,
	 * deleted and the exception rethrown.
	 */
	public void selectAndtoExcel() throws Exception{
		// Opened before the try, so a failure to create the file propagates without the delete in
		// the catch.
		OutputStream out = new FileOutputStream(path+monthday+"订购错误日志"+".xls");
		try {
		HSSFWorkbook workbook = new HSSFWorkbook();

		//--------------------------------能力平台方面------------------------------
		String errorInfoShare = "根据用户号码获取用户资料无数据|高额半停机|融合业务关系不准再此做业务变更|因融合业务关系报错，通过移固融合接口办理成功|结束时间晚于产品结束时间|语音主服务.局方半停|退订附加产品校验不通过,请重新受理|用户是融合成员,变更后的产品非融合内产品，不可以受理|语音主服务.欠费半停机|该号码已经做过预约拆机，不能办理|用户已经欠费,欠费金额为|调用能力共享平台接口失败|该号码有冲突在途工单，业务不能继续|调用能力共享平台接口未返回成功码|用户不能异地办理该业务|因用户不能异地办理，通过用户信息接口办理成功|业务冲突!订单号|重复选择|NwHdlr.recv(): Timeout|错误信息为：null|业务与未完工的381业务冲突|产品规则校验异常3:nullnull|相同业务类型的在途订单,不允许办理此业务|部分依赖于产品[腾讯大王卡]|没有选择，业务无法继续，请选择后再继续办理|禁止短时间内重复办理相同业务|4G手机用户变更的资费不满足当前松耦合业务规则，限制办理|Read timed out|语音主服务.局方停机|该网别用户不能办理当前业务|部份依赖于产品|该体验优惠超出产品范围，请检查优惠订购时间|业务限制|调用预提交路由返回报错:null";
		// The pipe is escaped because split takes a regex; this yields 34 labels, the count
		// getTypeCensus indexes up to.
		errorInfos = Arrays.asList(errorInfoShare.split("\\|"));
		List<ErrorOrderData> list = ErrorOrder.getInstance().queryErrorData();
		if (list!=null && list.size()>0) {
			for (ErrorOrderData errorOrderData : list) {
				// Each record is matched against the labels in list order; the first label
				// contained in its result becomes its error type. For example, a result containing
				// "语音主服务.高额半停机" gets "高额半停机", because that label sits at index 1, ahead of any
				// later match. A record with an empty result keeps whatever error type the query
				// returned.
				for (int i = 0; i < errorInfos.size(); i++) {
					if (!StringUtils.isEmpty(errorOrderData.getResult())) {
						// These two branches are checked first on every pass and never break, so
						// the loop runs to the end and the record keeps the fixed label; list
						// labels are never tried for such results.
						if (errorOrderData.getResult().contains("不能异地办理该业务")) {
							errorOrderData.setErrortype("用户不能异地办理该业务");//错误日志统计，分类
						}else if(errorOrderData.getResult().contains("用户有在途订单，不允许受理") || errorOrderData.getResult().contains("该用户存在服务状态类型的在途订单，不允许办理此业务")){
							errorOrderData.setErrortype("相同业务类型的在途订单,不允许办理此业务");
						}else if(errorOrderData.getResult().contains(errorInfos.get(i))) {
							errorOrderData.setErrortype(errorInfos.get(i));//错误日志统计，分类
							break;
						}
					}
				}
				// Only the codes "01" and "00" are translated; any other code is written to the
				// sheet unchanged.
				if("01".equals(errorOrderData.getOperatetype())){
					errorOrderData.setOperatetype("退订");
				} else if("00".equals(errorOrderData.getOperatetype())){
					errorOrderData.setOperatetype("订购");
				}
				String userId = errorOrderData.getUserid();
				// The province lookup uses the first 7 characters of the user id; a null or
				// shorter id throws, which aborts the run through the catch below. A null or empty
				// lookup result becomes "-".
				String province = OrderDao.getInstance().getHmdInfo(userId.substring(0,7));
				if (!(StringUtils.isEmpty(province))){
					errorOrderData.setProvince(province);
				}else {
					errorOrderData.setProvince("-");
				}
			}
			// 去重
			for(int i =0;i<list.size();i++){

				for(int j=i+1;j<list.size();j++){
					// Pairs are compared only when both records have an order id and an error
					// type, so records missing either are never merged. Three records with the
					// same order id and type collapse to the first one.
					if(!StringUtils.isEmpty(list.get(i).getErrortype())
							&&!StringUtils.isEmpty(list.get(j).getErrortype())
							&&!StringUtils.isEmpty(list.get(i).getOrderid())
							&&!StringUtils.isEmpty(list.get(j).getOrderid())){
						if(list.get(i).getOrderid().equals(list.get(j).getOrderid())
								&& list.get(i).getErrortype().equals(list.get(j).getErrortype())){
							// After the removal later elements shift left by one, so j is stepped
							// back to test the element that moved into slot j.
							list.remove(list.get(j));
							j--;
						}
					}
				}
			}

			// Counts are rebuilt label by label; num restarts at zero for each label, and a record
			// counts only if it has a non-empty error type.
			for(String errorinfo : errorInfos){
				int num = 0;
				// Seeding zero gives every label an entry even when nothing matches, keeping the
				// map at 34 keys in list order.
				shareMap.put(errorinfo,num+"");
				for(ErrorOrderData err : list){
					if(!StringUtils.isEmpty(err.getErrortype())){
						if (err.getErrortype().equals(errorinfo)){
							num++;
							shareMap.put(errorinfo,num+"");
						} else if ("因融合业务关系报错，通过移固融合接口办理成功".equals(errorinfo) && !StringUtils.isEmpty(err.getExtend1())
								&& "0".equals(err.getStatus()) && (err.getResult().contains("融合业务关系不准再此做业务变更") || err.getResult().contains("用户是融合成员,变更后的产品非融合内产品，不可以受理"))
								&& !"该服务不支持网别为：0050的号码受理此业务".equals(err.getExtend1())){//不统计
							// Reached for a record typed with another label that has a non-empty
							// extend1, status "0", and one of the two fusion messages in its
							// result, unless extend1 equals the excluded network message. Such a
							// record is therefore counted both under its own type and under this
							// label.
							num++;
							shareMap.put(errorinfo,num+"");
							// 因用户不能异地办理，通过用户信息接口办理成功
						}else if("因用户不能异地办理，通过用户信息接口办理成功".equals(errorinfo) && !StringUtils.isEmpty(err.getExtend1())
								&& "0".equals(err.getStatus()) && (err.getResult().contains("用户不能异地办理该业务") || err.getResult().contains("不能异地办理该业务"))){
							// Counts status-"0" records with a non-empty extend1 whose result
							// mentions the remote-handling message; those records are also counted
							// under "用户不能异地办理该业务".
							num++;
							shareMap.put(errorinfo,num+"");
							//调用能力共享平台接口未返回成功码
						}else if("调用能力共享平台接口未返回成功码".equals(errorinfo) && err.getErrorinfo().contains("调用能力共享平台接口未返回成功码")){
							// This branch tests the errorinfo field rather than the result, so it
							// can add records whose result was typed under another label.
							num++;
							shareMap.put(errorinfo,num+"");
						}
					}
				}
			}

			logger.info("昨日能力平台订购错误日志记录"+list.size()+"条");
			// The share section is exported first, so its sheet comes before the CAP sheet.
			exportErrorExcel(workbook, list, 0, path, "能力平台订购错误日志",out);

		}else {
			logger.info("昨日能力平台订购错误日志记录0条");
		}
		//-----------------------------------------------------------------------------
		//-------------------CAP平台部分------------------------------------------
		String capErrorInfo = "订购关系已存在|获取用户资料异常|用户存在在途工单|该王卡用户不可以办理WO+视频腾讯定向流量包|参数出错|语音主服务.欠费停机|语音主服务.高额半停机|订单未进行二次确认";
		// Splits into 8 CAP labels; as above, the first contained label wins.
		capErrorInfos = Arrays.asList(capErrorInfo.split("\\|"));
		// CAP records go through the same steps as the share records, but with simpler matching
		// and counting rules.
		List<ErrorOrderData> capList = ErrorOrder.getInstance().queryErrorCapData();
		if (capList!=null && capList.size()>0) {
			for (ErrorOrderData errorOrderData : capList) {
				for (int i = 0; i < capErrorInfos.size(); i++) {
					// CAP matching has no fixed-label exceptions: the first label contained in the
					// result is used, and a record with no match keeps its queried type.
					if (!StringUtils.isEmpty(errorOrderData.getResult()) && errorOrderData.getResult().contains(capErrorInfos.get(i))) {
						errorOrderData.setErrortype(capErrorInfos.get(i));//错误日志统计，分类
						break;
					}
				}
				// CAP rows use the word codes "CANCEL" and "ORDER"; other values pass through
				// unchanged.
				if("CANCEL".equals(errorOrderData.getOperatetype())){
					errorOrderData.setOperatetype("退订");
				} else if("ORDER".equals(errorOrderData.getOperatetype())){
					errorOrderData.setOperatetype("订购");
				}
				String userId = errorOrderData.getUserid();
				// The same 7-character prefix lookup as the share section, with "-" for no
				// province.
				String province = OrderDao.getInstance().getHmdInfo(userId.substring(0,7));
				if (!(StringUtils.isEmpty(province))){
					errorOrderData.setProvince(province);
				}else {
					errorOrderData.setProvince("-");
				}
			}
			// 去重
			for(int i =0;i<capList.size();i++){

				for(int j=i+1;j<capList.size();j++){
					// The same pairwise removal by order id and error type as the share list.
					if(!StringUtils.isEmpty(capList.get(i).getErrortype())
							&&!StringUtils.isEmpty(capList.get(j).getErrortype())
							&&!StringUtils.isEmpty(capList.get(i).getOrderid())
							&&!StringUtils.isEmpty(capList.get(j).getOrderid())){
						if(capList.get(i).getOrderid().equals(capList.get(j).getOrderid())
								&& capList.get(i).getErrortype().equals(capList.get(j).getErrortype())){
							capList.remove(capList.get(j));
							j--;
						}
					}
				}
			}
			// CAP counting has no extra cases: a record counts only under its exact error type.
			for(String errorinfo : capErrorInfos){
				int num = 0;
				capMap.put(errorinfo,num+"");
				for(ErrorOrderData err : capList){
					if(!StringUtils.isEmpty(err.getErrortype())){
						if (err.getErrortype().equals(errorinfo)){
							num++;
							capMap.put(errorinfo,num+"");
						}
					}
				}
			}

			logger.info("昨日cap订购错误日志记录"+capList.size()+"条");
			// Adds the CAP sheet to the same workbook that already holds the share sheet, if one
			// was added.
			exportErrorExcel(workbook, capList, 1, path, "cap订购错误日志",out);
		}else {
			logger.info("昨日cap订购错误日志记录0条");
		}
		//-----------------------------------------------------------------------------
		workbook.write(out);
		// The workbook is written once, after both sections have had the chance to add a sheet,
		// and the stream is closed on the success path.
		if(out!=null){
			out.close();
		}
		} catch (Exception e) {
			// Closing before the delete lets the half-written file be removed; the original
			// exception is then rethrown to the caller.
			out.close();
			new File(path+monthday+"订购错误日志"+".xls").delete();
			throw e;
		}
		OutputStreamWriter oStreamWriter = new OutputStreamWriter(out, "utf-8");
		oStreamWriter.close();
	}

	/**
	 * Fills one sheet with a header row and one row per record, in list order. It also sets the
	 * workbook's summary properties, which belong to the whole file, so when both sections export,
	 * the title from the last call is the one kept.
	 */
	public void exportErrorExcel(HSSFWorkbook workbook, List<ErrorOrderData> emps, int id, String path,String title,OutputStream out) {
		HttpHeaders headers = null;
		ByteArrayOutputStream baos = null;
		try {
			// Creates the summary property sets if they are absent, so the two getters below
			// return objects to fill.
			workbook.createInformationProperties();
			DocumentSummaryInformation dsi = workbook.getDocumentSummaryInformation();
			dsi.setCategory("错误日志");
			dsi.setManager("");
			dsi.setCompany("");
			SummaryInformation si = workbook.getSummaryInformation();
			si.setSubject("错误日志");
			si.setTitle(title);
			si.setAuthor("");
			si.setComments("备注信息暂无");

			// The sheet is created with the dated name and then renamed to the bare title; the two
			// titles differ, so the sheet names stay unique within the workbook.
			HSSFSheet sheet = workbook.createSheet(monthday + title);
			workbook.setSheetName(workbook.getSheetIndex(sheet), title);
			HSSFCellStyle dateCellStyle = workbook.createCellStyle();//cell的样式
			dateCellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy"));//date属性的格式时间格式设置

			// Yellow solid fill marks the header cells.
			HSSFCellStyle headerStyle = workbook.createCellStyle();  //标题样式
			headerStyle.setFillForegroundColor(IndexedColors.YELLOW.index);
			headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

			// Widths are in 1/256 of a character: 3072 is 12 characters, 5120 is 20, 10240 is 40,
			// 3840 is 15, 4096 is 16 and 3584 is 14.
			sheet.setColumnWidth(0, 3072);
			sheet.setColumnWidth(1, 3072);
			sheet.setColumnWidth(2, 5120);
			sheet.setColumnWidth(3, 5120);
			sheet.setColumnWidth(4, 5120);
			sheet.setColumnWidth(5, 5120);
			sheet.setColumnWidth(6, 10240);
			sheet.setColumnWidth(7, 10240);
			sheet.setColumnWidth(8, 10240);
			sheet.setColumnWidth(9, 3072);
			sheet.setColumnWidth(10, 3840);
			sheet.setColumnWidth(11, 5120);
			sheet.setColumnWidth(12, 4096);
			sheet.setColumnWidth(13, 3584);
			sheet.setColumnWidth(14, 3584);

			// Row 0 holds 14 headers for columns 0 to 13, in the same order as the cells written
			// for each record below.
			HSSFRow headerRow = sheet.createRow(0); //第一行
			HSSFCell cell0 = headerRow.createCell(0);
			cell0.setCellValue("CP_ID");
			cell0.setCellStyle(headerStyle);
			HSSFCell cell1 = headerRow.createCell(1);
			cell1.setCellValue("SP_ID");
			cell1.setCellStyle(headerStyle);
			HSSFCell cell12 = headerRow.createCell(2);
			cell12.setCellValue("SPNAME");
			cell12.setCellStyle(headerStyle);
			HSSFCell cell8 = headerRow.createCell(3);
			cell8.setCellValue("USER_ID");
			cell8.setCellStyle(headerStyle);
			HSSFCell cell3 = headerRow.createCell(4);
			cell3.setCellValue("PARAM");
			cell3.setCellStyle(headerStyle);
			HSSFCell cell4 = headerRow.createCell(5);
			cell4.setCellValue("RESULT");
			cell4.setCellStyle(headerStyle);
			HSSFCell cell5 = headerRow.createCell(6);
			cell5.setCellValue("INSERTTIME");
			cell5.setCellStyle(headerStyle);
			HSSFCell cell6 = headerRow.createCell(7);
			cell6.setCellValue("ERROR_INFO");
			cell6.setCellStyle(headerStyle);
			HSSFCell cell7 = headerRow.createCell(8);
			cell7.setCellValue("ORDER_ID");
			cell7.setCellStyle(headerStyle);
			HSSFCell cell9 = headerRow.createCell(9);
			cell9.setCellValue("报错类型");
			cell9.setCellStyle(headerStyle);
			HSSFCell cell10 = headerRow.createCell(10);
			cell10.setCellValue("操作类型");
			cell10.setCellStyle(headerStyle);
			HSSFCell cell11 = headerRow.createCell(11);
			cell11.setCellValue("省份");
			cell11.setCellStyle(headerStyle);
			HSSFCell cell13 = headerRow.createCell(12);
			cell13.setCellValue("EXTEND1");
			cell13.setCellStyle(headerStyle);
			HSSFCell cell14 = headerRow.createCell(13);
			cell14.setCellValue("EXTEND2");
			cell14.setCellStyle(headerStyle);

			// Data starts at row 1, below the header, so record i goes to row i + 1.
			for (int i = 0; i < emps.size(); i++) {
				HSSFRow row = sheet.createRow(i + 1);
				ErrorOrderData emp = emps.get(i);
				row.createCell(0).setCellValue(emp.getCpid()); //第一列
				row.createCell(1).setCellValue(emp.getSpid()); //第二列
				row.createCell(2).setCellValue(emp.getSpname());
				row.createCell(3).setCellValue(emp.getUserid());
				row.createCell(4).setCellValue(emp.getParam());
				row.createCell(5).setCellValue(emp.getResult());
				row.createCell(6).setCellValue(emp.getInserttime());
				row.createCell(7).setCellValue(emp.getErrorinfo());
				row.createCell(8).setCellValue(emp.getOrderid());
				row.createCell(9).setCellValue(emp.getErrortype());
				row.createCell(10).setCellValue(emp.getOperatetype());
				row.createCell(11).setCellValue(emp.getProvince());
				row.createCell(12).setCellValue(emp.getExtend1());
				row.createCell(13).setCellValue(emp.getExtend2());
			}
			headers = new HttpHeaders();
			headers.setContentDispositionFormData("attachment", new String((monthday + title + ".xls").getBytes("UTF-8"), "iso-8859-1"));
			headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
			for (int i = 0; i < headerRow.getRowNum(); i++) {
				sheet.autoSizeColumn(i);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	* @Description  根据错误日志，分类统计信息
	 */
	public String getTypeCensus() throws Exception{
		// Builds the mail body from the two count maps: section one lists the 34 share labels and
		// section two the 8 CAP labels, each as "label : count".
		String sendHtml = "";
		String sendHtml1 = "";
		String sendHtml2 = "";

		List<ErrorLogType> logTypeList = new ArrayList<ErrorLogType>();
		// Iterating the LinkedHashMap's keys yields the labels in the order selectAndtoExcel
		// inserted them, which gives each line its number.
		Iterator it = shareMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();//  获取key
			ErrorLogType errorLogType = new ErrorLogType();
			errorLogType.setResultInfo(key);
			errorLogType.setCensus(shareMap.get(key));
			logTypeList.add(errorLogType);
		}
		// The body does not use i, so one pass already gives the final text. The loop runs only
		// when shareMap has entries; with an empty map, section one stays empty. It reads indexes
		// 0 to 33, which the 34 seeded labels supply.
		for (int i =1;i<=logTypeList.size();i++){
			sendHtml1 = "你好!\u00a0<br>"
					+ "&emsp;&emsp;" + monthday +"订购错误日志,错误数据分类统计，结果见下。<br>"
					+ "&emsp;&emsp;一、能力平台订购报错分组统计：<br>"
					+"&emsp;&emsp;&emsp;&emsp;1、"+logTypeList.get(0).getResultInfo() + " : " + logTypeList.get(0).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;2、"+logTypeList.get(1).getResultInfo() + " : " + logTypeList.get(1).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;3、"+logTypeList.get(2).getResultInfo() + " : " + logTypeList.get(2).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;4、"+logTypeList.get(3).getResultInfo() + " : " + logTypeList.get(3).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;5、"+logTypeList.get(4).getResultInfo() + " : " + logTypeList.get(4).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;6、"+logTypeList.get(5).getResultInfo() + " : " + logTypeList.get(5).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;7、"+logTypeList.get(6).getResultInfo() + " : " + logTypeList.get(6).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;8、"+logTypeList.get(7).getResultInfo() + " : " + logTypeList.get(7).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;9、"+logTypeList.get(8).getResultInfo() + " : " + logTypeList.get(8).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;10、"+logTypeList.get(9).getResultInfo() + " : " + logTypeList.get(9).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;11、"+logTypeList.get(10).getResultInfo() + " : " + logTypeList.get(10).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;12、"+logTypeList.get(11).getResultInfo() + " : " + logTypeList.get(11).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;13、"+logTypeList.get(12).getResultInfo() + " : " + logTypeList.get(12).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;14、"+logTypeList.get(13).getResultInfo() + " : " + logTypeList.get(13).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;15、"+logTypeList.get(14).getResultInfo() + " : " + logTypeList.get(14).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;16、"+logTypeList.get(15).getResultInfo() + " : " + logTypeList.get(15).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;17、"+logTypeList.get(16).getResultInfo() + " : " + logTypeList.get(16).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;18、"+logTypeList.get(17).getResultInfo() + " : " + logTypeList.get(17).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;19、"+logTypeList.get(18).getResultInfo() + " : " + logTypeList.get(18).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;20、"+logTypeList.get(19).getResultInfo() + " : " + logTypeList.get(19).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;21、"+logTypeList.get(20).getResultInfo() + " : " + logTypeList.get(20).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;22、"+logTypeList.get(21).getResultInfo() + " : " + logTypeList.get(21).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;23、"+logTypeList.get(22).getResultInfo() + " : " + logTypeList.get(22).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;24、"+logTypeList.get(23).getResultInfo() + " : " + logTypeList.get(23).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;25、"+logTypeList.get(24).getResultInfo() + " : " + logTypeList.get(24).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;26、"+logTypeList.get(25).getResultInfo() + " : " + logTypeList.get(25).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;27、"+logTypeList.get(26).getResultInfo() + " : " + logTypeList.get(26).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;28、"+logTypeList.get(27).getResultInfo() + " : " + logTypeList.get(27).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;29、"+logTypeList.get(28).getResultInfo() + " : " + logTypeList.get(28).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;30、"+logTypeList.get(29).getResultInfo() + " : " + logTypeList.get(29).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;31、"+logTypeList.get(30).getResultInfo() + " : " + logTypeList.get(30).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;32、"+logTypeList.get(31).getResultInfo() + " : " + logTypeList.get(31).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;33、"+logTypeList.get(32).getResultInfo() + " : " + logTypeList.get(32).getCensus() +"<br>"
					+"&emsp;&emsp;&emsp;&emsp;34、"+logTypeList.get(33).getResultInfo() + " : " + logTypeList.get(33).getCensus() +"<br>"
					+"<br>";
		}


		// The same conversion for capMap; its 8 entries cover indexes 0 to 7.
		List<ErrorLogType> logTypeList1 = new ArrayList<ErrorLogType>();
		Iterator it1 = capMap.keySet().iterator();
		while (it1.hasNext()) {
			String key = it1.next().toString();//  获取key
			ErrorLogType errorLogType = new ErrorLogType();
			errorLogType.setResultInfo(key);
			errorLogType.setCensus(capMap.get(key));
			logTypeList1.add(errorLogType);
		}
		// Starting at 1 with a strict bound, this runs only when capMap holds at least two
		// entries; otherwise section two, including the closing signature, stays empty.
		for (int i=1;i<logTypeList1.size();i++){
			sendHtml2 = "&emsp;&emsp;二、CAP平台订购报错分组统计："+"<br>"+
					"&emsp;&emsp;&emsp;&emsp;1、"+logTypeList1.get(0).getResultInfo() + " : " + logTypeList1.get(0).getCensus() +"<br>"+
					"&emsp;&emsp;&emsp;&emsp;2、"+logTypeList1.get(1).getResultInfo() + " : " + logTypeList1.get(1).getCensus() +"<br>"+
					"&emsp;&emsp;&emsp;&emsp;3、"+logTypeList1.get(2).getResultInfo() + " : " + logTypeList1.get(2).getCensus() +"<br>"+
					"&emsp;&emsp;&emsp;&emsp;4、"+logTypeList1.get(3).getResultInfo() + " : " + logTypeList1.get(3).getCensus() +"<br>"+
					"&emsp;&emsp;&emsp;&emsp;5、"+logTypeList1.get(4).getResultInfo() + " : " + logTypeList1.get(4).getCensus() +"<br>"+
					"&emsp;&emsp;&emsp;&emsp;6、"+logTypeList1.get(5).getResultInfo() + " : " + logTypeList1.get(5).getCensus() +"<br>"+
					"&emsp;&emsp;&emsp;&emsp;7、"+logTypeList1.get(6).getResultInfo() + " : " + logTypeList1.get(6).getCensus() +"<br>"+
					"&emsp;&emsp;&emsp;&emsp;8、"+logTypeList1.get(7).getResultInfo() + " : " + logTypeList1.get(7).getCensus() +"<br>"+
					"<br>"+
					"示例部门|示例公司"+"<br>"+"地址：  示例地址"+"<br>";
		}
		// Either section can be empty, depending on which maps selectAndtoExcel filled.
		sendHtml = sendHtml1 + sendHtml2;
		return sendHtml;
	}

}
