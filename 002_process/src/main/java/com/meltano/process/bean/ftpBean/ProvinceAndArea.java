/*
 * Holds one record, either of a number-head sheet or a single number head, as seventeen String
 * properties. The ten numbered columns can be set one by one and read back by position through
 * getColumn, so a caller can loop over 1 to 10 instead of calling ten getters. The six-argument
 * constructor fills only the number-head fields; the no-argument one leaves every field null.
 */
package com.meltano.process.bean.ftpBean;

/**
 * A row of a carrier number-head sheet (province, city, area code, then the ten number columns) or,
 * built by MNPfileService, one number head of TB_CALLER_AREACODE_TMP (callered, operators and
 * flag, the row status).
 */
public class ProvinceAndArea {

	private String province;
	/**
	 * provincecode has a lower-case c, unlike Province.provinceCode, so its property name is
	 * provincecode.
	 */
	private String provincecode;
	private String area;
	private String areacode;
	private String callered;
	private String operators;
	private String flag;
	private String column1;
	private String column2;
	private String column3;
	private String column4;
	private String column5;
	private String column6;
	private String column7;
	private String column8;
	private String column9;
	private String column10;

	/**
	 * Leaves every field null, to be filled through the setters.
	 */
	public ProvinceAndArea() {
	}

	/**
	 * The argument order is province, area, areacode, callered, operators, flag. provincecode is
	 * not among them and stays null, as do column1 to column10.
	 */
	public ProvinceAndArea(String province, String area, String areacode, String callered, String operators, String flag) {
		this.province = province;
		this.area = area;
		this.areacode = areacode;
		this.callered = callered;
		this.operators = operators;
		this.flag = flag;
	}

	/** Number column i, 1 to 10. */
	public String getColumn(int i) {
		// The array is rebuilt on each call from the current field values, so a setter called just
		// before is seen. It holds references only, so writing into it would not change any field.
		String[] columns = {column1, column2, column3, column4, column5, column6, column7, column8, column9, column10};
		// Indexing is 1-based: getColumn(1) returns column1, and getColumn(10) returns column10
		// from slot 9. Any i outside 1 to 10, such as 0 or 11, throws
		// ArrayIndexOutOfBoundsException rather than returning null.
		return columns[i - 1];
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvincecode() {
		return provincecode;
	}

	public void setProvincecode(String provincecode) {
		this.provincecode = provincecode;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAreacode() {
		return areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public String getCallered() {
		return callered;
	}

	public void setCallered(String callered) {
		this.callered = callered;
	}

	public String getOperators() {
		return operators;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getColumn1() {
		return column1;
	}

	public void setColumn1(String column1) {
		this.column1 = column1;
	}

	public String getColumn2() {
		return column2;
	}

	public void setColumn2(String column2) {
		this.column2 = column2;
	}

	public String getColumn3() {
		return column3;
	}

	public void setColumn3(String column3) {
		this.column3 = column3;
	}

	public String getColumn4() {
		return column4;
	}

	public void setColumn4(String column4) {
		this.column4 = column4;
	}

	public String getColumn5() {
		return column5;
	}

	public void setColumn5(String column5) {
		this.column5 = column5;
	}

	public String getColumn6() {
		return column6;
	}

	public void setColumn6(String column6) {
		this.column6 = column6;
	}

	public String getColumn7() {
		return column7;
	}

	public void setColumn7(String column7) {
		this.column7 = column7;
	}

	public String getColumn8() {
		return column8;
	}

	public void setColumn8(String column8) {
		this.column8 = column8;
	}

	public String getColumn9() {
		return column9;
	}

	public void setColumn9(String column9) {
		this.column9 = column9;
	}

	public String getColumn10() {
		return column10;
	}

	public void setColumn10(String column10) {
		this.column10 = column10;
	}
}
