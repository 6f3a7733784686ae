/*
 * Mutable result holder filled through its setters and read back by the caller. It has no logic of
 * its own, so every field stays false, 0 or null until it is set.
 */
package com.meltano.process.bean;

/**
 * The outcome of building or uploading a channel's bill files.
 */
public class TencentBillLResult {

	private boolean result;
	/**
	 * Both counts are primitive ints, so an unset count reads 0, not null.
	 */
	private int counts;
	private int files;
	private String filepath;
	/**
	 * All names sit in one String, not a list, so the writer must join several names into one
	 * text.
	 */
	private String filenames;
	/**
	 * The code and info values are set outside this class; result alone does not say why a step
	 * failed.
	 */
	private String code;
	private String info;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public int getCounts() {
		return counts;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	public int getFiles() {
		return files;
	}

	public void setFiles(int files) {
		this.files = files;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFilenames() {
		return filenames;
	}

	public void setFilenames(String filenames) {
		this.filenames = filenames;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
