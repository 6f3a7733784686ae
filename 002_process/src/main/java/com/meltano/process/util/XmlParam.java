/*
 * Holds the three parts of one message for XmlUtil; it has no logic, and each field stays null
 * until set.
 */
package com.meltano.process.util;

import java.util.List;
import java.util.Map;

/**
 * xml报文（R/H/F公共域、R/B/S/F单子串、R/B/M/L复串）的参数，XmlUtil与之互转
 */
public class XmlParam {

	private Map<String,String> commonMap;
	private Map<String,String> singleMap;
	/**
	 * One map per repeated record, in message order.
	 */
	private List<Map<String,String>> multilpyList;

	public Map<String,String> getCommonMap() {
		return commonMap;
	}

	public void setCommonMap(Map<String,String> commonMap) {
		this.commonMap = commonMap;
	}

	public Map<String,String> getSingleMap() {
		return singleMap;
	}

	public void setSingleMap(Map<String,String> singleMap) {
		this.singleMap = singleMap;
	}

	public List<Map<String,String>> getMultilpyList() {
		return multilpyList;
	}

	public void setMultilpyList(List<Map<String,String>> multilpyList) {
		this.multilpyList = multilpyList;
	}
}
