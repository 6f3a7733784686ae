package com.meltano.process.util;

/**
 * MailattUtil with the server and sender of /config/queenCardEmailInfo.properties.
 */
public class QueenCardMailattUtil extends MailattUtil {

	public QueenCardMailattUtil(boolean debug) {
		super(debug, "/config/queenCardEmailInfo.properties");
	}
}
