/*
 * Builds JFreeChart bar, pie and time-series charts with 宋体 or 黑体 fonts and fixed styling, and
 * renders daily report charts to image files under the path given to the constructor. drawzzt and
 * drawbt fetch rows from the SpfbDataDao singleton, load them into category or pie datasets, pass
 * those to createBarChart or createPieChart, and hand the chart to drawToOutputStream, which
 * writes PNG data at a fixed pixel size. File names start with DateUtil's "monthday" value and
 * chart titles with its "monthandday" value. The chart builders are static and keep no state;
 * picturePath is the only instance state.
 */
package com.meltano.process.service.spfbService;

import com.meltano.process.bean.spfbEmail.CanalsOrderData;
import com.meltano.process.bean.spfbEmail.OrderFailData;
import com.meltano.process.bean.spfbEmail.ProvinceUserTotal;
import com.meltano.process.dao.spfbDao.SpfbDataDao;
import com.meltano.process.util.DateUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.util.Rotation;

public class ShapesCreatorService {
	/**
	 * Joined straight to the date prefix and file name, so it must end with a path separator.
	 */
	private String picturePath;

	public  ShapesCreatorService(String localpath){
		this.picturePath = localpath;
	}
	
	private static Logger logger = Logger.getLogger(ShapesCreatorService.class);
    
    /**
     * 创建饼形图
     * @param dataset
     *            数据集
     * @param title
     *            视图名称
     * @param is3D
     *            是否3D效果
     * @return JFreeChart 饼形图对象
     */
    public static JFreeChart createPieChart(DefaultPieDataset dataset, String title, boolean is3D) {
        JFreeChart chart=null;
        if( is3D )
        {
        	// Legend, tooltips and URLs are all enabled for the pie chart.
        	chart = ChartFactory.createPieChart3D(title, dataset, true, true, true);
        }
        else
        {
        	chart = ChartFactory.createPieChart(title, dataset, true, true, true);
        }
        // The title and legend get a 宋体 font so their Chinese text is drawn with a font that has
        // those glyphs.
        chart.setTitle(new TextTitle(title, 
				 new java.awt.Font("宋体", java.awt.Font.BOLD, 15)));
		// 重构字体
		LegendTitle legend = chart.getLegend();
		legend.setItemFont(new java.awt.Font("宋体", java.awt.Font.BOLD, 12));

		PiePlot plot = (PiePlot)  chart.getPlot();
        plot.setBaseSectionOutlinePaint(Color.white);//设置饼图与饼图各部分之间的轮廓颜色       
        plot.setBaseSectionOutlineStroke(new BasicStroke(0.0f));//设置饼图各部分与饼图间轮廓的宽度  
        plot.setDirection(Rotation.ANTICLOCKWISE);//设置第一个数据起始位置 
        plot.setStartAngle(70);//设置饼图形显示的起始角度
        
        plot.setBackgroundAlpha(0.7f);//设置背景的透明度
        plot.setForegroundAlpha(0.65f);//设置图表的透明度
        plot.setLabelFont(new java.awt.Font("宋体", java.awt.Font.BOLD, 12));//饼图显示名称
        
        if(is3D)
        {
        	// Only in 3D mode is the third section pulled out by 10%, which needs a dataset with
        	// at least three keys; drawbt passes false and never reaches this.
        	plot.setExplodePercent(dataset.getKey(2), 0.1);//第三块分离显示
        }
        
        // {0} is the key, {1} the value through the number format and {2} the share through
        // "0.00%"; a section worth 30 out of a total of 120 shows "余额不足:30", then "(25.00%)" on
        // the next line.
        plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}:{1}\r\n" + "({2})", 
        NumberFormat.getNumberInstance(), new DecimalFormat("0.00%")));//饼图显示的样式
        // Keeps the pie round on non-square images such as drawbt's 540x380.
        plot.setCircular(true);
        
        plot.setNoDataMessage("找不到可用数据...");
        plot.setToolTipGenerator(new StandardPieToolTipGenerator());
        return chart;
    }

    /**
     * 创建柱状图
     * 
     * @param dataset
     * @return JFreeChart 柱状图生成对象
     */
    public static JFreeChart createBarChart(CategoryDataset dataset,String title, String x, String y, boolean is3D) {

        JFreeChart chart=null;		 
        
        if (is3D)
        {
        	// Both variants show a legend but no tooltips or URLs, which suits the static images
        	// written to disk.
        	chart = ChartFactory.createBarChart3D(title,x,y,dataset,PlotOrientation.VERTICAL,true,false,false);
        }
        else
        {
        	chart = ChartFactory.createBarChart(title,x,y,dataset,PlotOrientation.VERTICAL,true,false,false);
        }


        // 设置图表标题
        chart.setTitle(new TextTitle(title, 
   			 new java.awt.Font("宋体", java.awt.Font.BOLD, 15)));  
        // 重构字体
        LegendTitle legend = chart.getLegend();
        legend.setItemFont(new java.awt.Font("宋体", java.awt.Font.BOLD, 12)); 
        
        // 获取图表区域对象
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
 
        // 背景颜色与透明度
        plot.setBackgroundPaint(new Color(255,255,204));
        // Overridden to 1.0 further down, so the bars end up drawn opaque.
        plot.setForegroundAlpha(0.65f);
        // 显示纵坐标的格线
        plot.setRangeGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.gray);
        
        // 横坐标标签宽度与字体
		CategoryAxis domainAxis = plot.getDomainAxis();
		// A category label may grow to 1.5 times its category's width before wrapping, which helps
		// long province or channel names.
		domainAxis.setMaximumCategoryLabelWidthRatio(1.5F);
		domainAxis.setLabelFont(new java.awt.Font("宋体", java.awt.Font.BOLD, 12));
		domainAxis.setTickLabelFont(new java.awt.Font("宋体", java.awt.Font.BOLD, 12));
        
        plot.getRangeAxis().setLabelFont(new java.awt.Font("宋体", java.awt.Font.BOLD, 12)); 
        
        // This new renderer replaces the factory one, keeping the 3D form when is3D is set, so the
        // settings below always apply.
        BarRenderer renderer = is3D ? new BarRenderer3D() : new BarRenderer();
        // 设置柱子边框颜色
        renderer.setBaseOutlinePaint(Color.BLACK);
        // 设置柱子默认是否有边框,缺省为false
        renderer.setDrawBarOutline(true);

        // 设置各系列柱子的颜色
        renderer.setSeriesPaint(0, Color.BLUE);
        // Series colors follow the order in which row keys were first added; drawzzt adds "日新增"
        // before "较上一日新增", so they are blue and green and red is never used by it.
        renderer.setSeriesPaint(1, Color.GREEN);
        renderer.setSeriesPaint(2, Color.RED);
        
        // 设置每根柱子之间的距离;
        renderer.setItemMargin(0.05);

        // Keeps zero inside the value axis, so bars start from a zero baseline even when every
        // value is large.
        renderer.setIncludeBaseInRange(true);
        // 显示每个柱的数值
        renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());	   
        // Together with the generator above, each bar carries its own value as a label.
        renderer.setBaseItemLabelsVisible(true);

        plot.setForegroundAlpha(1.0f);
        // Installed in place of the renderer the factory created, so the outline, color and label
        // settings above take effect.
        plot.setRenderer(renderer);
        
        plot.setNoDataMessage("找不到可用数据...");
        return chart;
    }
    
    /**
     * 
     * @param chartTitle 视图名称
     * @param chartXdesc 横坐标描述
     * @param chartYdesc 纵坐标描述
     * @param periodType 时间类型（时,日,月)
     * @param dateInterval 时间间隔
     * @param timeFormat 时间标识格式化
     * @param dataSet 数据集
     * @return JFreeChart 趋势分析图形对象
     */
    public static JFreeChart createLineChart(String chartTitle
    										,String chartXdesc
    										,String chartYdesc
    										,String periodType
    										,int dateInterval
    										,String timeFormat 
    										,XYDataset dataSet){
    	
    	// Legend is shown; tooltips and URLs are off.
    	JFreeChart chart = ChartFactory.createTimeSeriesChart(
    			chartTitle,//图形标题
    			chartXdesc,//横轴标题
    			chartYdesc,//纵轴标题
    			dataSet,//数据集
    			true,//是否显示图例
    			false, 
    			false);
    	chart.setTitle(new TextTitle(chartTitle, 
				 new java.awt.Font("黑体", java.awt.Font.ITALIC, 22))); 
    	 // 重构字体
       LegendTitle legend = chart.getLegend();
       legend.setItemFont(new java.awt.Font("宋体", java.awt.Font.BOLD, 12));
        
        //设置图表区域对象
        XYPlot xyplot = chart.getXYPlot();
        xyplot.setBackgroundPaint(new Color(255,255,204));
        xyplot.setForegroundAlpha(0.65f);
        //显示纵坐标的格线
        xyplot.setRangeGridlinesVisible(true);
        xyplot.setRangeGridlinePaint(Color.gray);
        
        xyplot.getRangeAxis().setLabelFont(new java.awt.Font("宋体", java.awt.Font.BOLD, 12));
        xyplot.getDomainAxis().setLabelFont(new java.awt.Font("宋体", java.awt.Font.BOLD, 11));
        
        //设置时间点显示样式和间隔
        DateAxis dateaxis = (DateAxis) xyplot.getDomainAxis();
        // periodType is compared without case; a value other than MONTH, DAY or HOUR keeps the
        // axis's own tick unit, and a null periodType throws a NullPointerException. The DateAxis
        // cast holds because the time-series factory gives the domain a DateAxis. With "DAY" and
        // dateInterval 2, a tick is placed every second day.
        if(periodType.equalsIgnoreCase("MONTH")){
        dateaxis.setTickUnit(new DateTickUnit(DateTickUnit.MONTH, dateInterval));
        }else if(periodType.equalsIgnoreCase("DAY")){
        dateaxis.setTickUnit(new DateTickUnit(DateTickUnit.DAY, dateInterval));
        }else if(periodType.equalsIgnoreCase("HOUR")){
        dateaxis.setTickUnit(new DateTickUnit(DateTickUnit.HOUR, dateInterval));
        }
        // timeFormat is a SimpleDateFormat pattern for the tick labels; "MM-dd" would print month
        // and day.
        dateaxis.setDateFormatOverride(new SimpleDateFormat(timeFormat));// 设置上边的日期格式化, 图形下标的时间显示效果
      
       return chart;
    }
    
    /** 把图形输出到磁盘文件
     * 
     * @param destPath
     * @param chart
     * @param width
     * @param heigth
     * @return
     */
    private static boolean drawToOutputStream( String destPath, JFreeChart chart, int width, int heigth )
	{ 
		FileOutputStream fos = null;
		// Stays true unless opening or writing the file throws; an error while closing is only
		// printed and does not change the result.
		boolean returnValue = true;
		try
		{  
			// Creates or overwrites the file; its parent directory must already exist or this
			// throws.
			fos = new FileOutputStream(destPath);
			// PNG 格式输出
			ChartUtilities.writeChartAsPNG(fos,chart,width,heigth,null);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			returnValue = false;
		}
		finally
		{
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return returnValue;
	}
    
    /**
     * 渠道订购日新增
     * 省份日新增
     * @param type: province-省份, canvals-渠道
     */
    public void drawzzt(String type){
    	// Only "province" and "canvals" draw anything; any other type, null included, falls
    	// through and writes no file.
    	String monthday = DateUtil.getDate("monthday");
    	String monthandday = DateUtil.getDate("monthandday");
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		if("province".equals(type)){
			List<ProvinceUserTotal> provinceData = SpfbDataDao.getInstance().queryProvinceTotal();
			for (ProvinceUserTotal put : provinceData) {
				// Each province becomes one category with two bars: counts "120" and "-5" give
				// bars of 120 and -5. A count that is null or not an integer throws
				// NumberFormatException, and a repeated province key overwrites the earlier row's
				// bars.
				dataset.setValue(Integer.parseInt(put.getDayAdd()), "日新增", put.getProvince());
				dataset.setValue(Integer.parseInt(put.getBeforeDayAdd()), "较上一日新增", put.getProvince());
			}
			JFreeChart chart = createBarChart(dataset, monthandday+"各省日新增&较上一日增量", "", "",false);
			// The province chart is 1500 pixels wide, nearly twice the channel chart, to fit its
			// larger number of categories.
			drawToOutputStream(picturePath+monthday+"ProvinceOrderMatters.jpg",chart,1500,480);
			
			return;
		}else if("canvals".equals(type)){
			List<CanalsOrderData> cod = SpfbDataDao.getInstance().queryCanalsTotal();
			for (CanalsOrderData cd : cod) {
				dataset.setValue(Integer.parseInt(cd.getDayAdd()), "日新增", cd.getCanals());
				// Same two-series layout as the province branch, keyed by channel name, with the
				// same parsing rule for the counts.
				dataset.setValue(Integer.parseInt(cd.getBeforeDayAdd()), "较上一日新增", cd.getCanals());
			}
			JFreeChart chart = createBarChart(dataset, monthandday+"渠道订购日新增&较上一日增量", "", "",false);
			drawToOutputStream(picturePath+monthday+"CanvalsOrderMatters.jpg",chart,800,450);
			return;
		}
	}
    
    /**
     * 订购失败原因分布
     */
    public void drawbt(){
    	String monthday = DateUtil.getDate("monthday");
    	String monthandday = DateUtil.getDate("monthandday");
    	// Only the first row is used, so the query must return at least one row; an empty list
    	// makes get(0) throw IndexOutOfBoundsException.
    	List<OrderFailData> failData = SpfbDataDao.getInstance().queryPieData();
    	OrderFailData datas = failData.get(0);
		DefaultPieDataset dataset = new DefaultPieDataset();
		// Three fixed sections are always added, so the pie always has exactly these three keys in
		// this order.
		dataset.setValue("16xx错误", new Double(datas.getFail16()));
		dataset.setValue("余额不足", new Double(datas.getBalanceLack()));
		dataset.setValue("其他原因", new Double(datas.getOther()));
		JFreeChart chart = createPieChart(dataset, monthandday+"订购失败原因", false);
		drawToOutputStream(picturePath+monthday+"OrderFailReason.jpg",chart,540,380);
    }
    
    public static void main(String[] args) {
		// Prints four DateUtil values to the console to show the date strings the chart and file
		// names are built from.
		String yearmontday = DateUtil.getDate("yearmd");
    	String monthday = DateUtil.getDate("monthandday");
    	String beforemonthday = DateUtil.getDate("beforeday");
    	String beforeyearmontday = DateUtil.getDate("yearmdbefore");
    	System.out.println(yearmontday);
    	System.out.println(monthday);
    	System.out.println(beforemonthday);
    	System.out.println(beforeyearmontday);
	}
}
