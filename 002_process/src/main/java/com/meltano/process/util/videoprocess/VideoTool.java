/*
 * Collects independent static helpers for mobile numbers, URLs, CP ids, IPv4 addresses and Chinese
 * numerals. Those that need data get it through ConfigUtil and CpAccountDao for CP accounts and
 * through Config for the host IP. Beyond the logger and a fixed numeral table, they share no
 * state.
 */
package com.meltano.process.util.videoprocess;

import com.meltano.process.bean.videoprocess.CpAccountBean;
import com.meltano.process.dao.videoprocess.CpAccountDao;
import com.meltano.process.util.Base64;
import com.meltano.process.util.DesUtil;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * @classDescription 视频工具类
 */
public class VideoTool {
	
	private static Logger log = Logger.getLogger(VideoTool.class);

	/***
	 * 用户的手机号码解密
	 * 
	 * @param cpid 
	 * @param aesUsermob
	 * @return
	 * @throws Exception
	 */
	public static String mobileDecode(String cpid, String aesUsermob) throws Exception {
		CpAccountBean cpAccountBean = ConfigUtil.queryCpAccount(cpid);
		// The account's net password is the key passed to DesUtil.decode for the encrypted number.
		String key = cpAccountBean.getNetPwd();// 密钥
		String usermob = DesUtil.decode(aesUsermob, key); // 解密后的用户手机号码
		return usermob;
	}

	/***
	 * URL地址解码
	 * 
	 * @param url
	 * @return
	 */
	public static String urlDecode(String url) {
		if (url != null && !url.equals("")) {
			try {
				// Null or empty input is returned unchanged; otherwise the decoded Base64 bytes
				// are read as UTF-8, and on a charset error the input is returned.
				url = new String(Base64.decodeBase64(url), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/***
	 * URL地址加密
	 * 
	 * @param url
	 * @return
	 */
	public static String urlEncode(String url) {
		if (url != null && !url.equals("")) {
			try {
				url = Base64.encodeBase64String(url.getBytes());

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	public static String tranCpid(String cpid) {
		String strCpid = "";
		if (cpid == null || cpid.equals("")) {
			return strCpid;
		}

		// If the lookup throws, the input cpid is kept; otherwise the DAO's value replaces it,
		// even if that value is null.
		strCpid = cpid;
		try {
			strCpid = CpAccountDao.getInstance().queryCpidBySDSpid(cpid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strCpid;
	}
	
	/**
	 * 判断IP是否合法
	 * @param ip
	 * @return
	 */
	public static boolean isValidIP(String ip) {
		return ip != null && ip.trim().matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
	}
	
	/**
	 * 将IP转换为数字格式
	 * 
	 * @param ip
	 * @return
	 */
	public static long ipToNumber(String ip) {

		long l = 0;

		try {
			String[] arr = ip.split("\\.");
			String strIp = "";
			for (int i = 0; i < arr.length; i++) {
				String str = arr[i];
				for (int j = 0; j < 3 - str.length(); j++) {
					strIp += "0";
				}
				strIp += str;
			}
			l = Long.parseLong(strIp);
		} catch (Exception e) {
			log.error("将Ip[" + ip + "]转换为数字格式失败", e);
		}

		return l;
	}
	
	/**
	 * 获取主机Ip
	 * 
	 * @return
	 */
	public static String getOriginIp() {
		return Config.getString("hostIp");
	}
	
	public static void main(String[] args){
		System.out.println(ipToNumber("112.97.194.31"));
	}
	
	/**
	 * 操作前清空用户手机号码前面的“86”
	 */
	public static String filterUserMob(String usermob) {
		if (!StringUtils.isEmpty(usermob) && usermob.length() > 11) {
			// Keeps the last 11 characters, so 8613812345678 becomes 13812345678; strings of 11 or
			// fewer characters pass through unchanged.
			usermob = usermob.substring(usermob.length() - 11);
		}
		return usermob;
	}
	
	
	/**
	 * Indices 0 to 9 are digits, and 10 to 13 are the place units for tens, hundreds, thousands
	 * and ten-thousands used by Num2Str.
	 */
	private final static String[] CHINAESE_NUMBER = new String[]{ "零", "一", "二", "三", "四", "五", "六", "七","八", "九","十", "百","千","万"};
	
	
	/**
	 * 将0~99999的数字，转换为中文。
	 * 
	 * @param value
	 * @return
	 */
	public static String Num2Str(int value){
		if(value < 0 || value > 99999){
			throw new IllegalArgumentException("只能转换0~99999的数字");
		}
		if(value <= 10){
			return CHINAESE_NUMBER[value];
		}
		if(value < 20){
			// 11 to 19 are written as 十 plus the unit, e.g. 15 gives 十五.
			return CHINAESE_NUMBER[10] + CHINAESE_NUMBER[value -10];
		}
		
		// Each nonzero digit is written followed by its place unit at index remaining length plus
		// 8, running from 10 for tens to 13 for ten-thousands. A run of zeros adds one 零 before
		// the next nonzero digit, and trailing zeros add nothing. For example, 1005 gives 一千零五 and
		// 20 gives 二十.
		String str = value +"";
		boolean hasZero = false;
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i<str.length(); i++){
			char ch = str.charAt(i);
			if(ch=='0'){
				hasZero = true;
				continue;
			}
			if(hasZero){
				buffer.append("零");
			}
			hasZero = false;
			buffer.append(CHINAESE_NUMBER[NumberUtils.toInt(ch+"")]);
			if( (str.length() - i) > 1){
				buffer.append(CHINAESE_NUMBER[(str.length() - i) +8]);
			}
		}
		return buffer.toString();
	}
}
