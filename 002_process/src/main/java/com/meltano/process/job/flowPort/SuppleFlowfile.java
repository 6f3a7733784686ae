/*
 * Quartz job that builds the day's flow supplement request files. For every entry in
 * provinceCode.properties it reads that province's records from FlowGiveDao, once for CBSS and
 * once for BSS, and writes each non-empty list to its own file. Property keys are province names,
 * which are passed to the query, and values are codes, which go into file names. Provinces are
 * visited in Properties key order, which follows no fixed sequence.
 */
package com.meltano.process.job.flowPort;

import com.meltano.process.bean.flowPort.FlowInfo;
import com.meltano.process.dao.flowPort.FlowGiveDao;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class SuppleFlowfile implements Job {

	public static void main(String[] args) throws JobExecutionException {
		System.out.println();
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {

		// A failure to load the province list is printed inside getProvinceInfo; only an error
		// while closing its stream reaches this catch.
		try {
			getProvinceInfo();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getProvinceInfo() throws IOException {

		InputStream is = SuppleFlowfile.class.getResourceAsStream("/config/provinceCode.properties");
		Properties props = new Properties();
		try {
			props.load(is);
			Enumeration<Object> keys = props.keys();
			while (keys.hasMoreElements()) {
				String name = keys.nextElement().toString();
				String code = props.getProperty(name);
				queryFileData(code, name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * 调用查询方法查询bss和cbss数据
	 * 
	 * @param code
	 * @param name
	 */
	private void queryFileData(String code, String name) {

		List<FlowInfo> flowlistCbss = queryFlowlist(name, "CBSS");
		List<FlowInfo> flowlistBss = queryFlowlist(name, "BSS");

		generateFile(flowlistCbss, code, "CBSS");
		generateFile(flowlistBss, code, "BSS");
	}

	/**
	 * 根据省份名称和网别返回数据
	 * 
	 * @param province
	 * @param nettype
	 * @return
	 */
	private List<FlowInfo> queryFlowlist(String province, String nettype) {
		return FlowGiveDao.getInstance().getInfoByProvince(province, nettype);
	}

	/**
	 * 生成流量补增请求文件
	 * 
	 * @param code
	 * @param type
	 */
	private void generateFile(List<FlowInfo> flowlist, String code, String type) {

		// A null or empty list writes no file at all, so a province with no records of one network
		// type gets no file of that type.
		if (null != flowlist && flowlist.size() > 0) {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			BufferedWriter bw = null;
			OutputStreamWriter writer = null;
			String time = df.format(new Date());
			String filename = time + "_";

			// With code 11, a CBSS file is named day_9900_FlowSupplementary_5800_11_0001.REQ and a
			// BSS file is named day_1100_FlowSupplementary_5800_11_0001.REQ. The fixed 0001 means
			// a rerun on the same day truncates and rewrites the same file.
			if ("CBSS".equals(type)) {
				filename += "9900_FlowSupplementary_5800_" + code + "_0001.REQ";
			} else {
				filename += code + "00_FlowSupplementary_5800_" + code + "_0001.REQ";
			}

			File f = new File(System.getProperty("suppleflow.dir", "/kc/ftprocess/flowfail/") + time + "/" + filename);
			File pf = f.getParentFile();
			if (!pf.exists()) {
				pf.mkdirs();
			}
			try {
				OutputStream os = new FileOutputStream(f);
				writer = new OutputStreamWriter(os);
				bw = new BufferedWriter(writer);

				// The header line is the record count zero-padded to ten digits, e.g. 37 records
				// gives 0000000037. It is followed by one pipe-separated line of six fields per
				// record, where a null field is written as the text null.
				bw.write(String.format("%010d", flowlist.size()) + "\n");

				for (FlowInfo faillistinfo : flowlist) {
					bw.write(faillistinfo.getUserid() + "|" + faillistinfo.getProvinceCode() + "|" + faillistinfo.getCityCode()
							+ "|" + faillistinfo.getProductid() + "|" + faillistinfo.getProductPackage() + "|"
							+ faillistinfo.getPostage() + "\n");
				}
				bw.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (bw != null) {
						bw.close();
					}
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
