/*
 * Builds a daily operations report as an RTF file with iText: a centred title, a summary section
 * whose figures come from SpfbDataDao queries, a system-status section, and appendix tables with
 * chart images read from disk. createDocContext drives the whole run and calls the private helpers
 * in sequence. Each helper appends one kind of element (plain paragraph, paragraph with underlined
 * figures, table or image) to the shared document field, so the output order is exactly the call
 * order. The RTF writer is attached before the document is opened, and the document is closed in a
 * finally block so the output is finished even when a step throws.
 */
package com.meltano.process.service.spfbService;

import com.meltano.process.bean.spfbEmail.AccountRate;
import com.meltano.process.bean.spfbEmail.CanalsOrderData;
import com.meltano.process.bean.spfbEmail.InterfaceMatters;
import com.meltano.process.bean.spfbEmail.OrdersfRate;
import com.meltano.process.bean.spfbEmail.ProvinceUserTotal;
import com.meltano.process.dao.spfbDao.SpfbDataDao;
import com.meltano.process.util.DateUtil;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.rtf.RtfWriter2;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.List;

public class MakeWordService {
	
	/**
	 * A4 page, and the only state in the class; every helper adds to this one document.
	 */
	Document document = new Document(PageSize.A4);
	 
	/**
	 * Writes the whole report to the file named by file. path is a prefix joined directly with the
	 * monthday string and a fixed image name, so it must end with a separator. DAO, number-parsing
	 * and image-loading failures propagate out of this method after the finally block closes the
	 * document.
	 */
	public void createDocContext(String path,String file) throws DocumentException, IOException{
		// Five date strings from DateUtil, each chosen by a label; they feed the title, headings,
		// appendix captions and the chart file names.
		String yearmontday = DateUtil.getDate("yearmd");
		String monthday = DateUtil.getDate("monthday");
		String beforemonthday = DateUtil.getDate("beforeday");
		String beforeyearmontday = DateUtil.getDate("yearmdbefore");
		String monthandday = DateUtil.getDate("monthandday");
		// The writer has to be bound to the document before open(); the output file stream is
		// created here, outside the try.
		RtfWriter2.getInstance(document, new FileOutputStream(file));
		try {
		document.open();
		// Asian font with Identity-H encoding, not embedded; every font that carries Chinese text
		// below is built from it, and createFont throws if the font cannot be loaded.
		BaseFont bfChinese= BaseFont.createFont("STSongStd-Light",
				"Identity-H", false);
		// fontChinese is used for table body cells and fontChinese2, its bold twin, for table
		// header cells.
		Font fontChinese=new Font(bfChinese, 12, com.lowagie.text.Font.NORMAL, Color.BLACK);
		Font fontChinese2=new Font(bfChinese, 12, com.lowagie.text.Font.BOLD, Color.BLACK);
		//1、创建标题
		Font titleFont16 = new Font(bfChinese, 16, com.lowagie.text.Font.BOLD);
		String context = "视频风暴运营支撑情况通报";
		this.createContent(context,titleFont16,Paragraph.ALIGN_CENTER,0,0);
		context = "("+yearmontday+")";
		this.createContent(context,titleFont16,Paragraph.ALIGN_CENTER,0,0);
		//2、从数据库查数据
		List<CanalsOrderData> canalsData = SpfbDataDao.getInstance().queryCanalsTotal(); 
		List<AccountRate> accountData = SpfbDataDao.getInstance().queryAccountRate();
		ProvinceUserTotal firstProvinceRank = SpfbDataDao.getInstance().queryFirstProvinceRank();
		OrdersfRate sfrates = SpfbDataDao.getInstance().queryOrderRate();
		//3.1、创建正文标题1
		Font contextFont12 =new Font(bfChinese, 12, com.lowagie.text.Font.NORMAL);
		Font contextFontBlod12 =new Font(bfChinese, 12, com.lowagie.text.Font.BOLD);
		context ="一、运营情况通报";
		this.createContent(context,contextFontBlod12, Paragraph.ALIGN_LEFT,3,0);
		//3.2、创建正文段落一
		String[] parContextOne = {"\t"+yearmontday+"日全国订购成功总量  ","num:"+canalsData.get(0).getDayAdd()," 笔，较昨天订购增长 ","num:"+canalsData.get(0).getBeforeDayAdd()," 笔，累计订购总量 ","num:"+canalsData.get(0).getTotalAdd()," 笔，","num:"+firstProvinceRank.getProvince(), "省订购量排名第一。(注：分省订购情况详见附表一，分渠道订购情况详见附表二)"};
		this.createParagraph(bfChinese,parContextOne);
		//3.2、创建正文段落二
		String[] parContextTwo = {"\t剔除重复订购、已参与活动、产品互斥和VAC反向通知过程订购时间早于当前退订时间不进行处理的情况，按用户角度统计（同一个用户成功一次则算成功用户）的业务订购成功率达到 ","num:"+sfrates.getSuccessRate()+"%"," ，失败率为 ","num:"+sfrates.getFailRate()+"%"," ，其中主要订购失败原因为："}; 
		this.createParagraph(bfChinese, parContextTwo);
		// The chart must already exist as path+monthday+OrderFailReason.jpg; if it is missing,
		// Image.getInstance throws and the run ends here.
		this.createImage(path+monthday+"OrderFailReason.jpg",540, 380, 90, 75, 90);		
		//3.3、创建正文段落三
		DecimalFormat df = new DecimalFormat( "0.00");
		AccountRate nationRate = SpfbDataDao.getInstance().queryNationalRate();
		AccountRate provinceRate = SpfbDataDao.getInstance().queryProvinceRate();
		String countryRate = null;
		String proRate = null;
		// Only the settled-user counts are null-checked. lineOrder must then hold a numeric
		// string, or Integer.parseInt throws NumberFormatException.
		if(nationRate.getAccountUser()!=null && provinceRate.getAccountUser()!=null){
			// The float cast makes the division floating point. For example, 45 settled users over
			// 60 line orders gives 0.75, times 100 is 75.0, which the 0.00 pattern formats as
			// 75.00. A zero line order gives infinity or NaN instead of an exception.
			proRate = df.format((float)Integer.parseInt(provinceRate.getAccountUser())/Integer.parseInt(provinceRate.getLineOrder())*100);
			countryRate = df.format((float)Integer.parseInt(nationRate.getAccountUser())/Integer.parseInt(nationRate.getLineOrder())*100);
			
			String[] parContextThree = {"\t"+beforeyearmontday+"优酷BSS/CBSS数据和宽带订购关系比对后，全国结算率为 ","num:"+countryRate+"%","。剔除未提供全的省分的结算率为 ","num:"+proRate+"%"," （注：结算率BSS/CBSS侧数据通过EXCEL导入，目前只能出前天的数据，结算率分省详单见附件三）"};
			this.createParagraph(bfChinese, parContextThree);
		}
		else{
			// Fallback text without num: pieces, so nothing in it is underlined.
			String[] parContextThree = {"\t"+beforeyearmontday+"优酷BSS/CBSS数据和宽带订购关系的结算率暂时不能提供，因为BSS/CBSS数据未上传系统"};
			this.createParagraph(bfChinese, parContextThree);
		}
		
		context ="二、 系统运行情况";
		this.createContent(context,contextFontBlod12, Paragraph.ALIGN_LEFT,3,0);
		context ="服务器运行情况";
		this.createContent(context,contextFontBlod12, Paragraph.ALIGN_LEFT,3,20);
		//4、创建正文
		context ="\t今天服务器整体运行基本平稳，无异常情况";
		this.createContent(context,contextFont12, Paragraph.ALIGN_LEFT,3,20);
		context ="接口调用情况";
		this.createContent(context,contextFontBlod12, Paragraph.ALIGN_LEFT,3,20);
		InterfaceMatters ifm = SpfbDataDao.getInstance().queryInterfaceData();
		// Unlike the rates in paragraph two, no percent sign is appended to getSuccessRate here;
		// the value is inserted exactly as the DAO returns it.
		String[] parContextFour = {"\t参与优酷活动的VAC业务订购接口调用总计 ","num:"+ifm.getTotal()," 次；成功调用  ","num:"+ifm.getSuccess()," 次；成功调用率  ","num:"+ifm.getSuccessRate(),"。主要失败原因如下：接口存在一点超时情况。发送超时 ","num:"+ifm.getTimeouts()," 笔。"};
		this.createParagraph(bfChinese, parContextFour);
		context ="FTP文件处理情况";
		this.createContent(context,contextFontBlod12, Paragraph.ALIGN_LEFT,3,20);
		context ="\t接口文本处理正常";
		this.createContent(context,contextFont12, Paragraph.ALIGN_LEFT,3,20);
		
		// An empty paragraph serves as vertical spacing before the appendix section.
		document.add(new Paragraph("\n"));
		
		//创建附表
		context ="三、 附表";
		this.createContent(context,contextFontBlod12, Paragraph.ALIGN_LEFT,3,0);
		context ="1. 附表一：《"+monthandday+"分省订购情况》";
		this.createContent(context,contextFontBlod12, Paragraph.ALIGN_LEFT,3,10);
		List<ProvinceUserTotal> provinceData = SpfbDataDao.getInstance().queryProvinceTotal();
		//创建省份表格
		this.createProvicetable(provinceData,fontChinese,fontChinese2);
		document.add(new Paragraph("\n")); 
		// Each table is followed by its chart, loaded by the same path+monthday naming rule as the
		// first image.
		this.createImage(path+monthday+"ProvinceOrderMatters.jpg",1500,480, 50, 35, 50);
		
		context ="2. 附表二：《"+monthandday+"分渠道订购情况》";
		this.createContent(context,contextFontBlod12, Paragraph.ALIGN_LEFT,3,10);
		this.createCanalstable(canalsData,fontChinese,fontChinese2);
		document.add(new Paragraph("\n")); 
		this.createImage(path+monthday+"CanvalsOrderMatters.jpg",800, 450, 90, 65, 90);
		//创建分省结算率
		if(accountData.get(0).getBssAdd() != null && accountData.get(0).getCbssAdd()!=null){
			context ="3. 附表三：《"+beforemonthday+"当天结算率》";
			this.createContent(context,contextFontBlod12, Paragraph.ALIGN_LEFT,3,10);
			this.createAccountRatetable(accountData,fontChinese,fontChinese2);
			context ="注：标记红颜色表示数据提供不全面或有错误";
			this.createContent(context,contextFontBlod12, Paragraph.ALIGN_LEFT,3,10);
		}
		} finally {
		document.close();
		}
	}
	
	/**
	 * 创建普通内容
	 * */
	private void createContent(String contexts,Font titleFont,int align,int sectionSpace,int nullColumn) throws DocumentException, IOException{
		// sectionSpace becomes the spacing before the paragraph and nullColumn the first-line
		// indent, both in points. Callers pass 0, 3, 10 or 20.
		Paragraph context = new Paragraph(contexts);
		context.setAlignment(align);  
		context.setFont(titleFont);  
		context.setSpacingBefore(sectionSpace);
		context.setFirstLineIndent(nullColumn);
		document.add(context);
	}
	
	/**
	 * 创建段落，"num:"开头的片段去掉前缀后加下划线
	 * */
	private void createParagraph(BaseFont bfChinese,String[] parContext) throws DocumentException{
		// All pieces go into one paragraph as consecutive chunks, so the underlined figures flow
		// inline with the surrounding text.
		Paragraph paragraph = new Paragraph();  
		Font underlineFont =new Font(bfChinese, 12, com.lowagie.text.Font.UNDERLINE);
		// Plain pieces use the built-in Courier font rather than bfChinese; only the num: pieces
		// use the Chinese base font.
		Font normalFont =new Font(Font.COURIER, 12);
		Chunk chunk;
		String sn;  
		for(int i=0;i<parContext.length;i++){
			sn = parContext[i];  
          // contains matches num: anywhere in the piece, and indexOf finds the first colon. So
          // "num:Hebei" yields "Hebei", and any text before the marker is dropped along with it.
          if(sn.contains("num:")){
        	  sn = sn.substring(sn.indexOf(":")+1);
        	  chunk = new Chunk(sn); 
        	  chunk.setFont(underlineFont);
          }else{
        	  chunk = new Chunk(sn);  
        	  chunk.setFont(normalFont);
          }
          paragraph.add(chunk);  
		}
		document.add(paragraph); 
		// Every generated paragraph is followed by an empty one as spacing.
		document.add(new Paragraph("\n"));
	}
	
	/**
	 * 创建省份表格
	 * */
	private void createProvicetable(List<ProvinceUserTotal> provinceData, Font fontChinese, Font fontChinese2) throws DocumentException {
		// Cells fill the table row by row, eight to a row, so the order of the header cells must
		// match the order in which the loop adds each row's values. The widths are relative
		// weights, here summing to 100.
		Table provinceTable = new Table(8);
		int[] provinceWidths = {15,10,15,15,10,10,15,10};    
		provinceTable.setWidths(provinceWidths);
		// setWidth(100) makes the table span the full available width.
		provinceTable.setWidth(100);
		provinceTable.setAlignment(Element.ALIGN_CENTER);
		// Pads an incomplete last row with empty cells instead of leaving it short.
		provinceTable.setAutoFillEmptyCells(true); 
		provinceTable.setBorderWidth(1);  
		provinceTable.setBorderColor(new Color(0, 0, 0));
		provinceTable.setPadding(0);  
		provinceTable.setSpacing(0);  
		provinceTable.setBorder(Rectangle.BOTTOM); 
		// Only this first header cell gets explicit middle alignment and a border colour; all
		// eight header cells share the same blue background.
		Cell cell = new Cell(new Phrase("省份",fontChinese2));
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setBorderColor(new Color(0,0,0));
		cell.setBackgroundColor(new Color(0,204,255));
		provinceTable.addCell(cell);
		cell = new Cell(new Phrase("日新增",fontChinese2));
		cell.setBackgroundColor(new Color(0,204,255));
		provinceTable.addCell(cell);
		cell = new Cell(new Phrase("较上一日增量",fontChinese2));
		cell.setBackgroundColor(new Color(0,204,255));
		provinceTable.addCell(cell);
		cell = new Cell(new Phrase("累计新增",fontChinese2));
		cell.setBackgroundColor(new Color(0,204,255));
		provinceTable.addCell(cell);
		cell = new Cell(new Phrase("排名",fontChinese2));
		cell.setBackgroundColor(new Color(0,204,255));
		provinceTable.addCell(cell);
		cell = new Cell(new Phrase("留存",fontChinese2));
		cell.setBackgroundColor(new Color(0,204,255));
		provinceTable.addCell(cell);
		cell = new Cell(new Phrase("任务完成率",fontChinese2));
		cell.setBackgroundColor(new Color(0,204,255));
		provinceTable.addCell(cell);
		cell = new Cell(new Phrase("渗透率",fontChinese2));
		cell.setBackgroundColor(new Color(0,204,255));
		provinceTable.addCell(cell);
		
		ProvinceUserTotal province = new ProvinceUserTotal();
		// One row per province in list order, with no sorting or filtering here. An empty list
		// produces a table with only the header row.
		for(int i=0;i<provinceData.size();i++){
			province = provinceData.get(i);
			
			cell = new Cell(new Phrase(province.getProvince(),fontChinese));  
			cell.setVerticalAlignment(Element.ALIGN_CENTER); 
			provinceTable.addCell(cell);
			
			cell = new Cell(new Phrase(province.getDayAdd(),fontChinese)); 
			cell.setVerticalAlignment(Element.ALIGN_CENTER); 
			provinceTable.addCell(cell);
			
			cell = new Cell(new Phrase(province.getBeforeDayAdd(),fontChinese));  
			cell.setVerticalAlignment(Element.ALIGN_CENTER); 
			provinceTable.addCell(cell);
			
			cell = new Cell(new Phrase(province.getTotalAdd(),fontChinese)); 
			cell.setVerticalAlignment(Element.ALIGN_CENTER); 
			provinceTable.addCell(cell);
			
			cell = new Cell(new Phrase(province.getRanking(),fontChinese)); 
			cell.setVerticalAlignment(Element.ALIGN_CENTER); 
			provinceTable.addCell(cell);
			
			cell = new Cell(new Phrase(province.getKeep(),fontChinese)); 
			cell.setVerticalAlignment(Element.ALIGN_CENTER); 
			provinceTable.addCell(cell);
			
			cell = new Cell(new Phrase(province.getTaskRate(),fontChinese)); 
			cell.setVerticalAlignment(Element.ALIGN_CENTER); 
			provinceTable.addCell(cell);
			
			cell = new Cell(new Phrase(province.getPermeability(),fontChinese)); 
			cell.setVerticalAlignment(Element.ALIGN_CENTER); 
			provinceTable.addCell(cell);
		}
		document.add(provinceTable);
	}
	
	/**
	 * 创建渠道表格
	 * */
	private void createCanalstable(List<CanalsOrderData> canalsData ,Font fontChinese,Font fontChinese2) throws DocumentException {
		// Six columns following the same row-by-row fill rule; setWidth(80) makes this table 80
		// percent of the available width.
		Table canalsTable = new Table(6);
		int[] canalsWidths = {20,10,10,15,10,15}; 
		canalsTable.setWidths(canalsWidths);
		canalsTable.setWidth(80);
		canalsTable.setAlignment(Element.ALIGN_CENTER);
		canalsTable.setAutoFillEmptyCells(true); 
		canalsTable.setBorderWidth(1);  
		canalsTable.setBorderColor(new Color(0, 0, 0));
		canalsTable.setPadding(0);  
		canalsTable.setSpacing(0);  
		canalsTable.setBorder(Rectangle.BOTTOM); 
		
		Cell cel = new Cell(new Phrase("渠道",fontChinese2));
		cel.setVerticalAlignment(Element.ALIGN_TOP);
		cel.setBorderColor(new Color(0,0,0));
		cel.setBackgroundColor(new Color(0,204,255));
		canalsTable.addCell(cel);
		cel = new Cell(new Phrase("日新增",fontChinese2));
		cel.setBackgroundColor(new Color(0,204,255));
		canalsTable.addCell(cel);
		cel = new Cell(new Phrase("较上一日增量",fontChinese2));
		cel.setBackgroundColor(new Color(0,204,255));
		canalsTable.addCell(cel);
		cel = new Cell(new Phrase("累计新增",fontChinese2));
		cel.setBackgroundColor(new Color(0,204,255));
		canalsTable.addCell(cel);
		cel = new Cell(new Phrase("排名",fontChinese2));
		cel.setBackgroundColor(new Color(0,204,255));
		canalsTable.addCell(cel);
		cel = new Cell(new Phrase("留存",fontChinese2));
		cel.setBackgroundColor(new Color(0,204,255));
		canalsTable.addCell(cel);
		
		CanalsOrderData canals = new CanalsOrderData();
		// Each channel row supplies exactly six values in header order, matching the six columns.
		for(int i=0;i<canalsData.size();i++){
			canals = canalsData.get(i);
			
			cel = new Cell(new Phrase(canals.getCanals(),fontChinese)); 
			cel.setVerticalAlignment(Element.ALIGN_CENTER); 
			canalsTable.addCell(cel);
			
			cel = new Cell(new Phrase(canals.getDayAdd(),fontChinese)); 
			cel.setVerticalAlignment(Element.ALIGN_CENTER); 
			canalsTable.addCell(cel);
			
			cel = new Cell(new Phrase(canals.getBeforeDayAdd(),fontChinese)); 
			cel.setVerticalAlignment(Element.ALIGN_CENTER); 
			canalsTable.addCell(cel);
			
			cel = new Cell(new Phrase(canals.getTotalAdd(),fontChinese)); 
			cel.setVerticalAlignment(Element.ALIGN_CENTER); 
			canalsTable.addCell(cel);
			
			cel = new Cell(new Phrase(canals.getRanking(),fontChinese)); 
			cel.setVerticalAlignment(Element.ALIGN_CENTER); 
			canalsTable.addCell(cel);
			
			cel = new Cell(new Phrase(canals.getKeeps(),fontChinese)); 
			cel.setVerticalAlignment(Element.ALIGN_CENTER); 
			canalsTable.addCell(cel);
		}
		document.add(canalsTable);
	}
	
	/**
	 * 创建分省结算率表格
	 * */
	private void createAccountRatetable(List<AccountRate> accountData,Font fontChinese,Font fontChinese2) throws DocumentException {
		// Seven equal columns at 90 percent width.
		Table accountTable = new Table(7);
		int[] accountWidths = {15,15,15,15,15,15,15};
		accountTable.setWidths(accountWidths);
		accountTable.setWidth(90);
		accountTable.setAlignment(Element.ALIGN_CENTER);
		accountTable.setAutoFillEmptyCells(true); 
		accountTable.setBorderWidth(1);  
		accountTable.setBorderColor(new Color(0, 0, 0));
		accountTable.setPadding(0);  
		accountTable.setSpacing(0);  
		accountTable.setBorder(Rectangle.BOTTOM); 
		
		Cell cels = new Cell(new Phrase("省份",fontChinese2));
		cels.setVerticalAlignment(Element.ALIGN_TOP);
		cels.setBorderColor(new Color(0,0,0));
		cels.setBackgroundColor(new Color(0,204,255));
		accountTable.addCell(cels);
		cels = new Cell(new Phrase("宽带订购数",fontChinese2));
		cels.setBackgroundColor(new Color(0,204,255));
		accountTable.addCell(cels);
		cels = new Cell(new Phrase("BSS新增数",fontChinese2));
		cels.setBackgroundColor(new Color(0,204,255));
		accountTable.addCell(cels);
		cels = new Cell(new Phrase("CBSS新增数",fontChinese2));
		cels.setBackgroundColor(new Color(0,204,255));
		accountTable.addCell(cels);
		cels = new Cell(new Phrase("BSSCBSS新增数",fontChinese2));
		cels.setBackgroundColor(new Color(0,204,255));
		accountTable.addCell(cels);
		cels = new Cell(new Phrase("结算用户",fontChinese2));
		cels.setBackgroundColor(new Color(0,204,255));
		accountTable.addCell(cels);
		cels = new Cell(new Phrase("结算率",fontChinese2));
		cels.setBackgroundColor(new Color(0,204,255));
		accountTable.addCell(cels);
		
		AccountRate account = new AccountRate();
		for(int i=0;i<accountData.size();i++){
			account = accountData.get(i);
			
			// 除最后一行外，缺少BSS或CBSS数据的单元格标红
			cels = new Cell(new Phrase(account.getProvince(),fontChinese));  
			// The province cell turns red when either count is missing, while the BSS and CBSS
			// cells turn red only for their own missing value. For example, a row missing only
			// CBSS gets a red province cell and a red CBSS cell, but its BSS cell stays plain.
			if(i != accountData.size()-1 && (account.getBssAdd()==null || account.getCbssAdd()==null)){ 
				cels.setBackgroundColor(new Color(252,19,3));
			}
			cels.setVerticalAlignment(Element.ALIGN_CENTER); 
			accountTable.addCell(cels);
			
			cels = new Cell(new Phrase(account.getLineOrder(),fontChinese)); 
			cels.setVerticalAlignment(Element.ALIGN_CENTER); 
			accountTable.addCell(cels);
			
			cels = new Cell(new Phrase(account.getBssAdd(),fontChinese));
			cels.setVerticalAlignment(Element.ALIGN_CENTER); 
			if(i != accountData.size()-1 && account.getBssAdd()==null){
				cels.setBackgroundColor(new Color(252,19,3));
			}
			accountTable.addCell(cels);
			
			cels = new Cell(new Phrase(account.getCbssAdd(),fontChinese)); 
			cels.setVerticalAlignment(Element.ALIGN_CENTER); 
			if(i != accountData.size()-1 && account.getCbssAdd()==null){
				cels.setBackgroundColor(new Color(252,19,3));
			}
			accountTable.addCell(cels);
			
			cels = new Cell(new Phrase(account.getBcbssAdd(),fontChinese)); 
			cels.setVerticalAlignment(Element.ALIGN_CENTER); 
			accountTable.addCell(cels);
			
			cels = new Cell(new Phrase(account.getAccountUser(),fontChinese)); 
			cels.setVerticalAlignment(Element.ALIGN_CENTER); 
			accountTable.addCell(cels);
			
			cels = new Cell(new Phrase(account.getCreditRate(),fontChinese)); 
			cels.setVerticalAlignment(Element.ALIGN_CENTER); 
			accountTable.addCell(cels);
		}
		document.add(accountTable);
	}
	
	/**
	 * 插入图片
	 * */
	private void createImage(String path,int absolutex,int absolutey,int percent,int percentx,int percenty) throws MalformedURLException, IOException, DocumentException{
		// Image.getInstance loads the file at path, which the caller builds; a missing or
		// unreadable file raises IOException.
		Image png = Image.getInstance(path);
		png.setAbsolutePosition(0, 0); 
		png.scaleAbsolute(absolutex,absolutey); //自定义大小
		png.scalePercent(percent);
		// Scales width and height separately by percentx and percenty percent. For example, the
		// failure-reason chart uses 75 percent of its width and 90 percent of its height.
		png.scalePercent(percentx, percenty);//依照比例缩放
		// Added inline after the preceding table or paragraph, in call order.
		document.add(png);
	}
	
}
