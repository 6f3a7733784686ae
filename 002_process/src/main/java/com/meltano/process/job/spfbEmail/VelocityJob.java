/*
 * Quartz job that writes a daily operations report as a .doc file by merging the classpath
 * Velocity template velocity.vm with data. It reads the output folder from a properties file and
 * embeds three JPEG files from that folder, named with monthday, as Base64 text. It also adds date
 * strings, the results of several SpfbDataDao queries and two computed percentages. The folder and
 * dates sit in static fields that execute sets before createDoc reads them, so createDoc depends
 * on execute having run first.
 */
package com.meltano.process.job.spfbEmail;

import com.meltano.process.bean.spfbEmail.AccountRate;
import com.meltano.process.bean.spfbEmail.CanalsOrderData;
import com.meltano.process.bean.spfbEmail.InterfaceMatters;
import com.meltano.process.bean.spfbEmail.OrdersfRate;
import com.meltano.process.bean.spfbEmail.ProvinceUserTotal;
import com.meltano.process.dao.spfbDao.SpfbDataDao;
import com.meltano.process.util.DateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

import java.util.Base64;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class VelocityJob implements Job {

	/**
	 * Set from localpath on each execute and read by createDoc; being static, it is shared by all
	 * instances.
	 */
	private static String shapesPath;
	/**
	 * Static fields are computed when the class loads, and again at the start of every execution,
	 * so each run uses the current dates.
	 */
	private static String yearmontday = DateUtil.getDate("yearmd");
	private static String monthday = DateUtil.getDate("monthday");
	private static String beforemonthday = DateUtil.getDate("beforeday");
	private static String beforeyearmontday = DateUtil.getDate("yearmdbefore");
	private static String monthandday = DateUtil.getDate("monthandday");

	public static void main(String[] args) throws JobExecutionException {
		new VelocityJob().execute(null);
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		yearmontday = DateUtil.getDate("yearmd");
		monthday = DateUtil.getDate("monthday");
		beforemonthday = DateUtil.getDate("beforeday");
		beforeyearmontday = DateUtil.getDate("yearmdbefore");
		monthandday = DateUtil.getDate("monthandday");
		try {
			Properties pr = new Properties();
			try (InputStream in = VelocityJob.class.getResourceAsStream("/config/spfbEmailPicture.properties")) {
				pr.load(in);
			}
			shapesPath = pr.getProperty("localpath");

			VelocityContext velocityContext = new VelocityContext();

			// If any of the three images is missing, FileInputStream throws, and the catch below
			// ends the run before any query.
			velocityContext.put("orderFailImg", codeConve(shapesPath + monthday + "OrderFailReason.jpg"));
			velocityContext.put("provinceImg", codeConve(shapesPath + monthday + "ProvinceOrderMatters.jpg"));
			velocityContext.put("canvalsImg", codeConve(shapesPath + monthday + "CanvalsOrderMatters.jpg"));
			velocityContext.put("yearsmonthday", yearmontday);
			velocityContext.put("monthandday", monthandday);
			velocityContext.put("beforemonthday", beforemonthday);
			velocityContext.put("yearsmonthdaybefore", beforeyearmontday);
			List<ProvinceUserTotal> provinceData = SpfbDataDao.getInstance().queryProvinceTotal();
			velocityContext.put("provinceData", provinceData);
			List<CanalsOrderData> canalsData = SpfbDataDao.getInstance().queryCanalsTotal();
			velocityContext.put("canalsData", canalsData);
			List<AccountRate> accountData = SpfbDataDao.getInstance().queryAccountRate();
			velocityContext.put("accountData", accountData);
			// Row 0 of the channel totals supplies the three headline counts; an empty list throws
			// IndexOutOfBoundsException, which is wrapped below.
			velocityContext.put("nationOrderTotal", canalsData.get(0).getDayAdd());
			velocityContext.put("beforeOrderAdd", canalsData.get(0).getBeforeDayAdd());
			velocityContext.put("totalOrder", canalsData.get(0).getTotalAdd());

			OrdersfRate sfrates = SpfbDataDao.getInstance().queryOrderRate();
			velocityContext.put("successRates", sfrates.getSuccessRate());
			velocityContext.put("failRate", sfrates.getFailRate());
			
			InterfaceMatters ifm = SpfbDataDao.getInstance().queryInterfaceData();
			velocityContext.put("interfaceTotal", ifm.getTotal());
			velocityContext.put("interfaceSuccess", ifm.getSuccess());
			velocityContext.put("interfaceSuccessRate", ifm.getSuccessRate());
			velocityContext.put("interfaceTimeout", ifm.getTimeouts());
			
			ProvinceUserTotal firstProvinceRank = SpfbDataDao.getInstance().queryFirstProvinceRank();
			velocityContext.put("firstProvinceRank",firstProvinceRank.getProvince());
			
			DecimalFormat  df   = new DecimalFormat("0.00");
			
			AccountRate nationRate = SpfbDataDao.getInstance().queryNationalRate();
			// Account users over line orders as a percentage with two decimals, e.g. 45 and 60
			// give 0.75 * 100 = "75.00". Both strings must parse as int. A zero divisor makes the
			// float division yield Infinity, or NaN when both are zero, instead of throwing.
			String countryRate = df.format(((float)Integer.parseInt(nationRate.getAccountUser()) / (float)Integer.parseInt(nationRate.getLineOrder()))*100);
			velocityContext.put("countryRate",countryRate);
			
			AccountRate provinceRate = SpfbDataDao.getInstance().queryProvinceRate();
			// Same formula applied to the province-level row.
			String proRate = df.format(((float)Integer.parseInt(provinceRate.getAccountUser()) / (float)Integer.parseInt(provinceRate.getLineOrder()))*100);
			velocityContext.put("proRate",proRate);
			

			createDoc(velocityContext, "velocity.vm");
			System.out.println("complete");
		} catch (Exception e) {
			e.printStackTrace();
			throw new JobExecutionException(e);
		}

	}

	/**
	 * Builds a new VelocityEngine on each call, loads the template as UTF-8 and writes the merge
	 * to shapesPath + monthday + "OperationSupportDailies.doc", replacing any earlier file of that
	 * name.
	 */
	public static void createDoc(VelocityContext vc, String templetePath) throws Exception {
		Properties ps = new Properties();
		// velocity.vm is read from the classpath (the ./src/ source folder it was written for).
		ps.setProperty("resource.loader", "class");
		ps.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		VelocityEngine ve = new VelocityEngine();
		ve.init(ps);
		Template template = ve.getTemplate(templetePath, "utf-8");
		File srcFile = new File(shapesPath + monthday + "OperationSupportDailies" + ".doc");
		// The writer encodes in UTF-8 to match the template; try-with-resources closes both
		// streams even when merge throws.
		try (FileOutputStream fos = new FileOutputStream(srcFile);
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"))) {
			template.merge(vc, writer);
			writer.flush();
			writer.close();
			fos.close();
		}
	}

	/**
	 * @Title: codeConve
	 * @Description: (将图片转码编译为base64)
	 * @param imgUrl
	 * @return
	 * @throws Exception
	 *             String 返回类型
	 */
	private static String codeConve(String imgUrl) throws Exception {
		// Sizes the buffer from available() and fills it with a single read; the MIME encoder then
		// splits the output into 76-character lines joined by CRLF.
		InputStream in = null;
		byte[] data = null;
		// 读取图片字节数组
		in = new FileInputStream(imgUrl);
		data = new byte[in.available()];
		in.read(data);
		in.close();
		// 对字节数组Base64编码
		// Returns the image bytes as Base64 text for use as a template value.
		return Base64.getMimeEncoder().encodeToString(data);
	}

}
