/*
 * Turns one delimited text line into a UserOrder by pairing each value with the field name at the
 * same position in the batch rule string, then stamps fixed defaults onto it. Both the line and
 * the rule are split with the BatchContext separator, which String.split treats as a regular
 * expression, and matching fields are set by reflection.
 */
package com.meltano.process.util.videoprocess;

import com.meltano.process.bean.ecbsyn.UserOrder;
import com.meltano.process.service.ecbsyn.BatchContext;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

public class FtpFileParser {

	private String separator;
	private String rule ;
	

	/**
	 * 解析传来的文件行
	 * @param line
	 * @param batchContext 解析规则
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public UserOrder parseLine(String line, BatchContext batchContext, String fileName) throws UnsupportedEncodingException {
		this.separator = batchContext.getSeparator();
		this.rule = batchContext.getRule();
		// 另外 " "竖线和点需要转义
		String[] values = (line.split(batchContext.getSeparator()));
		String[] rules = rule.split(separator);
		UserOrder bean = new UserOrder();
		// Columns beyond the shorter list are ignored; for example, 5 values and 3 rule entries
		// set only 3 fields. An empty rule entry skips its column.
		int len = Math.min(values.length, rules.length);
		for (int i = 0; i < len; i++) {
			if (rules[i].length() == 0)
				continue;
			String v = values[i];
			try {
				Field field = UserOrder.class.getDeclaredField(rules[i]);
				field.setAccessible(true);
				// Integer.valueOf throws NumberFormatException on a non-numeric value, and that
				// exception is not among those caught, so it leaves the method.
				if (field.getType() == Integer.class || field.getType() == int.class) {
					field.set(bean, Integer.valueOf(v));
				} else {
					field.set(bean, v);
				}
				
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		bean.setId(RadmUtils.createSerialNumber());
		bean.setOrigin("2");
		// Keeps the text after the last slash; a name without a slash is kept whole, since
		// lastIndexOf gives -1 and substring starts at 0.
		bean.setFilename(fileName.substring(fileName.lastIndexOf("/") + 1));
		bean.setStatus("1");
		bean.setType("11");
		
		bean.setChannel("10");
		// A state of 0 maps to updateType 1 and any other non-empty state maps to 2; an empty
		// string leaves updateType unset.
		if (!"".equals(bean.getDiscntOrderState())) {
			bean.setUpdateType(bean.getDiscntOrderState().equals("0") ? "1" : "2");
		}
		bean.setProductidFlag("99106370");
		return bean;
	}

}
