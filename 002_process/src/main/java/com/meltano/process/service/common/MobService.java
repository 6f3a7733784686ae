/*
 * Turns a mobile number into a reversible pseudonym and back with AES under one fixed key. It also
 * signs a number with an upper-cased MD5 of the number plus a second fixed key. getFakeId and
 * getUsermob are inverses over MOB_KEY, and validSequence recomputes the signature with
 * getSequence and compares it with the one supplied. main prints sample conversions.
 */
package com.meltano.process.service.common;

import com.meltano.common.exception.BusinessException;
import com.meltano.common.util.AESUtil;
import com.meltano.common.util.MD5;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 *@Description: 手机号加密类
 */
public class MobService {

	private static final String SEQUENCE_KEY = "<SEQUENCE_KEY>";
	private static final String MOB_KEY = "<MOB_KEY>";
	/**
	 * Eagerly created singleton; getInstance is only needed for validSequence, because the other
	 * methods are static.
	 */
	private static MobService instance = new MobService();
	
	private MobService() {
	}
	
	public static MobService getInstance() {
		return instance;
	}
	
	/**
	 * 通过手机号码获得伪码
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static String getFakeId(String usermob) throws UnsupportedEncodingException, BusinessException  {
		try {
			return AESUtil.encrypt(usermob, MOB_KEY);
		} catch (BusinessException e) {
			// The caller receives only code 8000 and this message; the AES failure is not attached
			// as the cause.
			throw new BusinessException("8000","获取手机伪码失败", new String[0]);
		}
	}
	
	/**
	 * 获得签名
	 * @param usermob
	 * @return
	 */
	public static String getSequence(String usermob) {
		// The signature is the MD5 of the number with SEQUENCE_KEY appended, upper-cased, so a
		// signature made elsewhere must use the same key and the same case to match.
		return MD5.MD5Encode(usermob + SEQUENCE_KEY).toUpperCase();
	}
	
	/**
	 * 通过手机伪码获得手机号码
	 * @param fakeId
	 * @return
	 * @throws BusinessException 
	 * @throws UnsupportedEncodingException 
	 */
	
	public static String getUsermob(String fakeId) throws BusinessException, UnsupportedEncodingException  {
		try {
			return AESUtil.decrypt(fakeId, MOB_KEY);
		} catch (BusinessException e) {
			throw new BusinessException("8000","获取手机号码失败", new String[0]);
		}
	}
	
	/**
	 * 校验签名
	 * @param usermob 手机号
	 * @param sequence 签名
	 * @return
	 */
	public boolean validSequence(String usermob, String sequence) {
		return sequenceMatches(getSequence(usermob), sequence);
	}
	
	private static boolean sequenceMatches(String expected, String actual) {
		// A null signature, or one of a different length, fails at once without comparing
		// characters.
		if (actual == null || expected.length() != actual.length()) {
			return false;
		}
		int diff = 0;
		for (int i = 0; i < expected.length(); i++) {
			// Every character pair is XORed into diff and the loop never exits early, so the time
			// taken does not depend on where the first mismatch lies; any differing character
			// leaves diff nonzero.
			diff |= expected.charAt(i) ^ actual.charAt(i);
		}
		return diff == 0;
	}
	
	/**
	 * @throws BusinessException 
	 * @throws UnsupportedEncodingException 
	 */
	public static void main(String[] args) throws UnsupportedEncodingException, BusinessException {
		System.out.println(getInstance().getFakeId("13800000001").toUpperCase());
		System.out.println(getInstance().getFakeId("13800000002").toUpperCase());
		System.out.println(getInstance().getFakeId("13800000003").toUpperCase());
		System.out.println(getInstance().getFakeId("13800000002").toLowerCase());
		System.out.println(getInstance().getFakeId("13800000004").toLowerCase());
		System.out.println(getInstance().getFakeId("13800000001").toLowerCase());
		
		System.out.println("test == " + getInstance().getUsermob("76D8812C0A6EA7C8C742747551F793E2"));
		System.out.println("69E1A78FDAE02B12E2234683405E1ACA".length());
		String str="2345|fsafsfsfadf";
		
		// The sample string has no '#', so split returns one element and the branch below is not
		// entered.
		String userInfoTmp[] = str.split("#");
		System.out.println(userInfoTmp.length);
		if (userInfoTmp.length > 2) {
			String userTmp[] = userInfoTmp[1].split("\\|");
		}
		
		
	}
	
}
