package com.meltano.common.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 本机信息
 */
public class RequestUtil {

	/**
	 * 本机IP，取不到时返回127.0.0.1
	 */
	public static String getHostIp() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return "127.0.0.1";
		}
	}
}
