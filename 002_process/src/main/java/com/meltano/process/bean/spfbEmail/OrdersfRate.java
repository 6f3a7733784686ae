/*
 * Keeps two rates as String properties with plain getters and setters; nothing checks that they
 * add up or computes one from the other.
 */
package com.meltano.process.bean.spfbEmail;

/**
 * Order success and failure rates of yesterday (SpfbDataDao.queryOrderRate).
 */
public class OrdersfRate {
	private String successRate;
	private String failRate;

	public String getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(String successRate) {
		this.successRate = successRate;
	}

	public String getFailRate() {
		return failRate;
	}

	public void setFailRate(String failRate) {
		this.failRate = failRate;
	}
}
