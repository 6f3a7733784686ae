/*
 * Holds the call totals and the success rate as four String properties with plain getters and
 * setters. Numbers arrive already formatted, no arithmetic happens here, and successRate is not
 * computed from total and success.
 */
package com.meltano.process.bean.spfbEmail;

/**
 * Interface calls of yesterday (SpfbDataDao.queryInterfaceData).
 */
public class InterfaceMatters {
	private String total;
	private String timeouts;
	private String success;
	private String successRate;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTimeouts() {
		return timeouts;
	}

	public void setTimeouts(String timeouts) {
		this.timeouts = timeouts;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(String successRate) {
		this.successRate = successRate;
	}
}
