/*
 * Reads a text file line by line, turns each non-blank line into an FtpOrderBean and puts the
 * beans on a shared blocking queue for a consumer. One of four parsers is picked by the batch
 * context's province value, and each parser expects its own separator and column layout. run
 * drives enumerate and, in a finally block, puts the DUMMY marker on the queue so the consumer can
 * tell that input has ended. Rows whose mobile number is not 11 characters long are also written
 * as error records through FtpOrderDao, and a row that throws during parsing is logged and
 * skipped. Product and BSS province codes are mapped through SjyytPrductidConfDao and a classpath
 * properties file.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.FtpErrorInfo;
import com.meltano.process.bean.ftpBean.FtpOrderBean;
import com.meltano.process.dao.ftpDao.FtpOrderDao;
import com.meltano.process.dao.ftpDao.SjyytPrductidConfDao;
import com.meltano.process.service.ecbsyn.BatchContext;
import com.meltano.process.service.flowPort.OrderPort;
import com.meltano.process.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TextEnumerationEnginee extends EnumerationEnginee {
	private static Logger logger = Logger
			.getLogger(TextEnumerationEnginee.class);

	public TextEnumerationEnginee(BlockingQueue<FtpOrderBean> queue,
			String txtFileName, String colNames, boolean skipHeader,
			BatchContext taskContext) {
		// The header-skip flag given to the superclass comes from taskContext.isHeadSkip(); the
		// skipHeader argument is not passed on.
		super(queue, txtFileName, colNames, taskContext.isHeadSkip(),
				taskContext);

	}

	@Override
	public void enumerate(String textFileName, String strKeys) throws Exception {
		@SuppressWarnings("unused")
		String line = "";
		// Declared outside the try so the finally block can close it whatever path is taken.
		FileInputStream is = null;
		// Counts only rows actually queued, and that count is the row number quoted in the
		// wrapping exception.
		int rowCount = 0;// 行号
		try {
			File file = new File(textFileName);
			// A missing file reads nothing and raises no error, so run still ends by sending
			// DUMMY.
			if (file.exists()) {
				is = new FileInputStream(new File(textFileName));
				BufferedReader br = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				if (skipHeader)// 是否包含标题
					br.readLine();
				// Read once per file; the same value picks the parser for every line.
				String province = taskContext.getProvince();
				while (((line = br.readLine()) != null)) {
					FtpOrderBean obj = null;
					try {
						// Blank or whitespace-only lines are skipped and not counted.
						if (line.trim().length() > 0) {// 赋值
							// "1", "5" and "2" share the comma layout, "0" uses tabs, "4" and "6"
							// use pipes; any other value leaves obj null, so the line is dropped.
							if ("1".equals(province) || "5".equals(province)
									|| "2".equals(province)) {
								obj = parseProvinceData(line, province);// 解析省内数据
							} else {
								if ("0".equals(taskContext.getProvince())) {
									obj = parsejsProvinceData(line, province);
								} else if ("4".equals(taskContext.getProvince())) {
									obj = parseDqData(line, province);// 解析电渠数据
								} else if ("6".equals(taskContext.getProvince())) {
									obj = parseCbssData(line, province);

								}
							}

							// A null result (no pipe in a "4" line, or an unmatched province)
							// skips the line without counting it.
							if (obj == null)
								continue;
							// put blocks while the queue is full, so reading cannot run ahead of
							// the consumer.
							queue.put(obj);
							rowCount++;
						}
					} catch (Exception e) {
						e.printStackTrace();
						logger.error(e.getMessage(), e);
						// When the parser itself throws, obj is still null here and saveLog
						// returns at once, so the logger.error entry is the only record of the
						// line.
						saveLog(obj, 0, 1, "操作失败：" + e.getMessage() + "，参数为："
								+ line);
					}

				}
			}
		} catch (Exception e) {
			// Failures outside the per-line catch, such as opening or reading the file, end the
			// import for the whole file.
			throw new Exception("import was interrupted, error happened in "
					+ rowCount + "  row", e);
		} finally {
			try {
				if (is != null) {
					// Closing the underlying stream releases the file held by the reader wrapped
					// around it.
					is.close();
					is = null;
				}
			} catch (Exception e) {

			}
			System.err.println("解析数据完成: " + textFileName);
		}
	}

	public void run() {
		try {
			enumerate(fileName, colNames);

		} catch (Exception e) {
			logger.error("read txtFileName error, parse excel quit because :"
					+ e.getMessage(), e);

			try {
				// Thread.interrupted() clears the current thread's interrupt status rather than
				// setting it.
				Thread.interrupted();
			} catch (Exception e2) {

			}

		} finally {
			try {
				// Sent in finally so the consumer gets the end marker after both success and
				// failure; a failed put is ignored.
				this.queue.put(DUMMY);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the trimmed element at index; if index is past the array end or the element is empty
	 * and a message is given, it throws "<message>为空", e.g. index 3 on a two-field line.
	 */
	private String getValue(String[] values, int index, String message)
			throws Exception {
		String value = null;
		if (values != null && values.length > index) {
			value = values[index];
		}
		if (StringUtils.isEmpty(value) && message != null) {
			throw new Exception(message + "为空");
		}
		return value.trim();
	}

	private void saveLog(FtpOrderBean bean, int updateType, int resultcode,
			String errorinfo) {
		// A null bean is ignored, so no log entry is made for it.
		if (bean == null)
			return;
		logger.debug(errorinfo);
		FtpOrderBean be = new FtpOrderBean();
		be.setSquenceid(bean.getSquenceid());
		be.setUserid(bean.getUserid());
		be.setChannel(bean.getChannel());
		be.setFilename(bean.getFilename());
		be.setInserttime(bean.getInserttime());
		be.setOrdertime(bean.getOrdertime());
		be.setStatus(bean.getStatus());
		be.setSynctime(bean.getSynctime());
		be.setType(bean.getType());

		LogUtil.log(bean);

	}

	/**
	 * Comma layout: 0 mobile, 1 order time, 2 cancel time, 3 update type, 4 sequence id.
	 */
	private FtpOrderBean parseProvinceData(String line, String province)
			throws Exception {
		FtpOrderBean obj = new FtpOrderBean();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
		// The -1 limit keeps trailing empty fields, so "a,b,,1," still yields five elements with
		// the last one "".
		String[] values = line.split(",", -1);
		String userId = getValue(values, 0, "手机号");
		/*--手机号为空或长度不为11时，记入异常数据--*/
		if ("".equals(userId) || userId.length() != 11) {
			FtpErrorInfo info = new FtpErrorInfo();
			info.setUserid(line);
			info.setFilename(fileName);
			info.setReason("手机号码错误");
			info.setChannel(province);
			FtpOrderDao.getInstance().insertFtpErrorInfo(info);
		}
		// The literal text "null" is stored as an empty string.
		obj.setUserid("null".equals(userId) ? "" : userId);
		String orderDate = getValue(values, 1, "订购时间");
		obj.setOrdertime(orderDate);// 订购时间
		obj.setInserttime(sdf.format(new Date()));
		obj.setStatus("1");
		obj.setType("1");// 省内1
		// Keeps only the part after the last "/", e.g. "/in/a.txt" becomes "a.txt"; with no "/"
		// lastIndexOf gives -1 and the whole name is kept.
		obj.setFilename(fileName.substring(fileName.lastIndexOf("/") + 1));// 文件名
		obj.setSynctime("");// 同步时间
		obj.setChannel(province);

		// 退订时间
		obj.setCanceltime("".equals(values[2]) ? "" : values[2]);
		String updatetype = getValue(values, 3, "操作类型");
		// A non-numeric update type throws NumberFormatException, which drops the row.
		obj.setUpdatetype(Integer.parseInt(updatetype));
		obj.setSquenceid("null".equals(values[4]) ? "" : values[4]);
		return obj;
	}

	/**
	 * Tab layout: 0 sequence id, 1 user type, 2 mobile, 5 product code, 6 update type, 7 insert
	 * time, 11 order time.
	 */
	private FtpOrderBean parsejsProvinceData(String line, String province)
			throws Exception {
		FtpOrderBean obj = new FtpOrderBean();
		String[] values = line.split("\t", -1);
		String userId = getValue(values, 2, "手机号");

		if ("".equals(userId) || userId.length() != 11) {
			FtpErrorInfo info = new FtpErrorInfo();
			info.setUserid(line);
			info.setFilename(fileName.substring(fileName.lastIndexOf("/") + 1));
			info.setReason("手机号码错误");
			info.setChannel(province);
			FtpOrderDao.getInstance().insertFtpErrorInfo(info);
		}
		obj.setUserid("null".equals(userId) ? "" : userId);
		String productCode = getValue(values, 5, "产品编号");
		// Rows for any other product code throw and are skipped, but a bad mobile number above has
		// already been written as an error record.
		if(!"8000610400".equals(productCode)){
			throw new Exception("产品编号不属于本次活动范围");
		}
		
		String orderDate = getValue(values, 11, "订购时间");
		obj.setOrdertime(orderDate);// 订购时间
		String inserttime = getValue(values, 7, "插入时间");
		obj.setInserttime(inserttime);
		obj.setStatus("1");
		obj.setType(getValue(values, 1, "用户类型"));
		obj.setFilename(fileName.substring(fileName.lastIndexOf("/") + 1));// 文件名
		obj.setSynctime("");// 同步时间
		obj.setChannel(province);
		obj.setSquenceid("null".equals(values[0]) ? "" : values[0]);
		String updateType = getValue(values, 6, "操作类型");
		obj.setUpdatetype(Integer.parseInt(updateType));
		
		return obj;
	}

	/**
	 * Pipe layout: 0 province code, 1 net type, 2 mobile, 3 order id, 4 date, 5 order status, 6
	 * product code, 7 channel.
	 */
	private FtpOrderBean parseDqData(String line, String province)
			throws Exception {
		FtpOrderBean obj = new FtpOrderBean();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
		// The pipe is escaped because split takes a regular expression, in which a bare | means
		// alternation.
		String[] values = line.split("\\|", -1);
		// 无分隔符的行不解析
		if (values.length == 1) {
			return null;
		}
		String userId = getValue(values, 2, "手机号");
		String channel = getValue(values, 7, "渠道");
		if ("".equals(userId) || userId.length() != 11) {
			FtpErrorInfo info = new FtpErrorInfo();
			info.setUserid(line);
			info.setFilename(fileName.substring(fileName.lastIndexOf("/") + 1));
			info.setReason("手机号码错误");

			// Channel codes 01 to 04 map to error channels 9 to 12; any other code leaves the
			// channel unset.
			if ("01".equals(channel)) {
				info.setChannel("9");
			} else if ("02".equals(channel)) {
				info.setChannel("10");
			} else if ("03".equals(channel)) {
				info.setChannel("11");
			} else if ("04".equals(channel)) {
				info.setChannel("12");
			}

			FtpOrderDao.getInstance().insertFtpErrorInfo(info);
		}
		obj.setUserid("null".equals(userId) ? "" : userId);
		String orderDate = getValue(values, 4, "订购时间");
		obj.setInserttime(sdf.format(new Date()));
		obj.setStatus("1");
		// The same codes 01 to 04 give types 6 to 9 here and channels 9 to 12 below.
		if ("01".equals(channel)) {
			obj.setType("6");
		} else if ("02".equals(channel)) {
			obj.setType("7");
		} else if ("03".equals(channel)) {
			obj.setType("8");
		} else if ("04".equals(channel)) {
			obj.setType("9");
		}

		obj.setFilename(fileName.substring(fileName.lastIndexOf("/") + 1));// 文件名
		obj.setSynctime("");// 同步时间

		if ("01".equals(channel)) {
			obj.setChannel("9");
		} else if ("02".equals(channel)) {
			obj.setChannel("10");
		} else if ("03".equals(channel)) {
			obj.setChannel("11");
		} else if ("04".equals(channel)) {
			obj.setChannel("12");
		}
		obj.setSquenceid("");
		String provinceCode = getValue(values, 0, "省份编码");
		obj.setProvinceCode("null".equals(provinceCode) ? "" : provinceCode);
		String typeCode = getValue(values, 1, "网别");
		obj.setNettypeCode("null".equals(typeCode) ? "" : typeCode);
		String orderId = getValue(values, 3, "自助服务订单号");
		obj.setOrderId("null".equals(orderId) ? "" : orderId);
		String orderStatus = getValue(values, 5, "订单状态");
		// Status 0 means update type 1, with the date used as order time; status 1 means update
		// type 2, with the date used as cancel time; any other status sets neither.
		if ("0".equals(orderStatus)) {
			obj.setUpdatetype(1);
		} else if ("1".equals(orderStatus)) {
			obj.setUpdatetype(2);
		}

		String productId = getValue(values, 6, "产品编码");
		if ("0".equals(orderStatus)) {
			obj.setOrdertime(orderDate);// 订购时间
		} else if ("1".equals(orderStatus)) {
			// 退订时间
			obj.setCanceltime(orderDate);
		}
		obj.setElementId(productId);
		String mapproductId = getCode(productId);// 电渠产品编号转换为产品编号
		obj.setProductId(mapproductId);
		return obj;
	}

	/**
	 * Pipe layout with fourteen columns; only columns 0, 2, 5, 8, 10 and 13 must be non-empty.
	 */
	private FtpOrderBean parseCbssData(String line, String province)
			throws Exception {
		FtpOrderBean be = new FtpOrderBean();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
		String[] values = line.split("\\|", -1);
		String sequenceId = getValue(values, 0, "流水号");
		String orderId = "".equals(values[1]) ? "" : values[1];
		String updateType = getValue(values, 2, "更新类型");
		String subscribeType = "".equals(values[3]) ? "" : values[3];
		String orderMethod = "".equals(values[4]) ? "" : values[4];
		String mdn = getValue(values, 5, "订购关系拥有者号码");
		String productId = "".equals(values[6]) ? "" : values[6];
		String specProductid = "".equals(values[7]) ? "" : values[7];
		String spProductid = getValue(values, 8, "PRM产生的合作伙伴产品id");
		String spid = "".equals(values[9]) ? "" : values[9];
		String subscriptiontime = getValue(values, 10, "订购/退订时间");
		String effectiveDate = "".equals(values[11]) ? "" : values[11];
		String expireDate = "".equals(values[12]) ? "" : values[12];
		String type = getValue(values, 13, "渠道");
		be.setUserid(mdn);
		// Update types 1 and 3 take the order time from column 11; type 2 takes the cancel time
		// from column 10 below.
		if ("1".equals(updateType) || "3".equals(updateType)) {
			be.setOrdertime(effectiveDate);// 订购时间
		}

		be.setInserttime(sdf.format(new Date()));
		be.setStatus("1");

		// "cbss" gives type 4 and channel 7, "bss" gives type 5 and channel 8, and other values
		// leave both unset.
		if ("cbss".equals(type)) {
			be.setType("4");
		} else if ("bss".equals(type)) {
			be.setType("5");
		}
		be.setFilename(fileName.substring(fileName.lastIndexOf("/") + 1));// 文件名
		be.setSynctime("");// 同步时间
		if ("cbss".equals(type)) {
			be.setChannel("7");
		} else if ("bss".equals(type)) {
			be.setChannel("8");
		}
		be.setSquenceid(sequenceId);

		// 退订时间
		if ("2".equals(updateType)) {
			be.setCanceltime(subscriptiontime);
		}
		be.setUpdatetype(Integer.parseInt(updateType));
		be.setProductId(spProductid);
		return be;
	}

	/**
	 * Lookup errors are printed and a null result becomes "", so callers always get a non-null
	 * string.
	 */
	public String getCode(String productCode) {
		String productid = "";
		try {
			productid = SjyytPrductidConfDao.getInstance().getProductid(
					productCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (productid == null) {
			productid = "";
		}
		return productid;
	}

	@SuppressWarnings("unused")
	private FtpOrderBean parseCbss0901Data(String line, String province)
			throws Exception {
		Logger loggers = Logger.getLogger(OrderPort.class);

		FtpOrderBean be = null;
		// Once the bean exists, any failure is logged and the partly filled bean is still
		// returned, not an exception.
		try {
			String[] values = line.split("\\|", -1);
			be = new FtpOrderBean();

			String productId = "".equals(values[6]) ? "" : values[6];
			be.setProductId(productId);
			String sequenceId = getValue(values, 0, "流水号");
			be.setRecordSequenceId(sequenceId);
			String orderId = "".equals(values[1]) ? "" : values[1];
			be.setOrderId(orderId);
			String updateType = "".equals(values[2]) ? "" : values[2];
			// An empty update type leaves the field unset instead of failing in parseInt.
			if (!"".equals(updateType)) {
				be.setUpdatetype(Integer.parseInt(updateType));
			}
			String subscribeType = "".equals(values[3]) ? "" : values[3];
			be.setSubscribeType(subscribeType);
			String orderMethod = "".equals(values[4]) ? "" : values[4];
			be.setOrderMethod(orderMethod);
			String mdn = getValue(values, 5, "订购关系拥有者号码");
			be.setUserid(mdn);

			String specProductid = "".equals(values[7]) ? "" : values[7];
			be.setSpecProductId(specProductid);
			String spProductid = getValue(values, 8, "PRM产生的合作伙伴产品id");
			be.setSpProductId(spProductid);
			String spid = "".equals(values[9]) ? "" : values[9];
			be.setSpid(spid);
			String subscriptiontime = "".equals(values[10]) ? "" : values[10];
			be.setSubscriptionTime(subscriptiontime);
			String effectiveDate = "".equals(values[11]) ? "" : values[11];
			be.setEffectiveDate(effectiveDate);
			String expireDate = "".equals(values[12]) ? "" : values[12];
			be.setExpireDate(expireDate);
			String type = getValue(values, 13, "渠道");
			be.setType(type);
			String provinceid = getValue(values, 14, "省份编码");
			be.setProvinceCode(provinceid);
			String provincename = getBssprovinceCode(provinceid);// 按BSS省份编码查省份名称
			be.setProvincename(provincename);

			be.setFilename(fileName.substring(fileName.lastIndexOf("/") + 1));
		} catch (Exception e) {
			loggers.info("parseCbss0901Data Error:" + e.getMessage()
					+ "--->line=" + line);
		}
		return be;
	}

	/**
	 * 按 bssProvince.properties 转换 BSS 省编码
	 */
	public String getBssprovinceCode(String productCode) {
		// The properties file is loaded again on every call; the result is null for an unknown
		// code or when loading fails.
		Properties pr = new Properties();
		InputStream in = getClass()
		.getResourceAsStream("/config/bssProvince.properties");
		try {
			pr.load(in);
			return pr.getProperty(productCode);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		return null;
	}

}
