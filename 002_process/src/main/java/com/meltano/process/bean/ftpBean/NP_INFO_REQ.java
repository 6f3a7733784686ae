/*
 * Wraps a list of NP_INFO records. The list is stored and returned as the same reference.
 */
package com.meltano.process.bean.ftpBean;

import java.util.List;

public class NP_INFO_REQ {
	private List<NP_INFO> NP_INFO_LIST;

	public List<NP_INFO> getNP_INFO_LIST() {
		return NP_INFO_LIST;
	}

	public void setNP_INFO_LIST(List<NP_INFO> NP_INFO_LIST) {
		this.NP_INFO_LIST = NP_INFO_LIST;
	}
}
