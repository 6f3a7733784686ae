/*
 * Carries the per-file settings for one import batch. OrderRelationService fills it,
 * BatchImportTask reads headSkip and hands it to the enumerator and worker threads, and ExportTask
 * builds its output file path from backlocalpath and backfilename.
 */
package com.meltano.process.service.ecbsyn;

import java.io.Serializable;

public class BatchContext implements Serializable {
	private static final long serialVersionUID = -2802574971543006822L;
	/**
	 * Defaults to true, so the first line of an input file is skipped unless a caller turns this
	 * off.
	 */
	private boolean headSkip = true;
	private String rule;
	private String separator;
	private String backfilePath;
	/**
	 * ExportTask joins this to backfilename by plain concatenation, so it must end with a path
	 * separator for the file to land inside this folder.
	 */
	private String backlocalpath;
	private String backfilename;
	/**
	 * The type of the downloaded file (the ftpService parsers and importers choose their format and
	 * channel by it).
	 */
	private String province;
	public String getBackfilename() {
		return backfilename;
	}

	public void setBackfilename(String backfilename) {
		this.backfilename = backfilename;
	}

	public String getBacklocalpath() {
		return backlocalpath;
	}

	public void setBacklocalpath(String backlocalpath) {
		this.backlocalpath = backlocalpath;
	}

	public String getBackfilePath()
	{
		return this.backfilePath;
	}
	

	public void setBackfilePath(String backfilePath)
	{
		this.backfilePath = backfilePath;
	}
	
	public BatchContext()
	{
		
	}
	
	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}
	
	public boolean isHeadSkip() {
		return headSkip;
	}

	public void setHeadSkip(boolean headSkip) {
		this.headSkip = headSkip;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

}
