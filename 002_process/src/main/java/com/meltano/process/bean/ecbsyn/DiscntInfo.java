/*
 * Holds one discount record bound by JAXB to the DISCNT_INFO element, with every value kept as a
 * plain String, so nothing is parsed or checked on the way in or out. The XML tag names come from
 * the XmlElement annotations on the getters, not from the field names. Each annotated getter is
 * paired with a setter for the same property, so JAXB can both write the element and fill it back
 * in when reading.
 */
package com.meltano.process.bean.ecbsyn;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DISCNT_INFO")
public class DiscntInfo{
	  /**
	   * The fields carry no annotations because binding goes through the accessor pairs; a field
	   * can be renamed as long as its getter keeps the same annotation.
	   */
	  private String discntProductid;
	    private String discntPackageid;
	    private String discntProductname;
	    private String discntPackagename;
	    private String discntOrderstate;
	    private String discntCode;
	    private String discntName;
	    private String discntStarttime;
	    private String discntEndtime;
	    private String channelId;
	    private String discntValue;
	    
	    
	  
	    
	    
	    
	    	   
	    /**
	     * The tag for this property is DICNT_VALUE, which does not follow the discntValue property
	     * name; an incoming document must use exactly this tag for the value to be filled.
	     */
	    @XmlElement(name = "DICNT_VALUE")
	    public String getDiscntValue() {
			return discntValue;
		}
		public void setDiscntValue(String discntValue) {
			this.discntValue = discntValue;
		}
		@XmlElement(name = "CHANNEL_ID")
		public String getChannelId() {
			return channelId;
		}
		public void setChannelId(String channelId) {
			this.channelId = channelId;
		}
		@XmlElement(name = "PRODUCT_ID")
	    public String getDiscntProductid() {
			return discntProductid;
		}
		public void setDiscntProductid(String discntProductid) {
			this.discntProductid = discntProductid;
		}
		@XmlElement(name = "PRODUCT_NAME")
	    public String getDiscntProductname() {
			return discntProductname;
		}
		public void setDiscntProductname(String discntProductname) {
			this.discntProductname = discntProductname;
		}
	    
		@XmlElement(name = "PACKAGE_NAME")
		public String getDiscntPackagename() {
			return discntPackagename;
		}
		public void setDiscntPackagename(String discntPackagename) {
			this.discntPackagename = discntPackagename;
		}
	
		@XmlElement(name = "DISCNT_ORDER_STATE")
		public String getDiscntOrderstate() {
			return discntOrderstate;
		}
		public void setDiscntOrderstate(String discntOrderstate) {
			this.discntOrderstate = discntOrderstate;
		}
		
		@XmlElement(name = "DISCNT_CODE")
		public String getDiscntCode() {
			return discntCode;
		}
		public void setDiscntCode(String discntCode) {
			this.discntCode = discntCode;
		}
		@XmlElement(name = "DISCNT_NAME")
		public String getDiscntName() {
			return discntName;
		}
		public void setDiscntName(String discntName) {
			this.discntName = discntName;
		}
		/**
		 * START_DATE and END_DATE are copied as raw text; no format is enforced and nothing checks
		 * that the start comes before the end.
		 */
		@XmlElement(name = "START_DATE")
		public String getDiscntStarttime() {
			return discntStarttime;
		}
		public void setDiscntStarttime(String discntStarttime) {
			this.discntStarttime = discntStarttime;
		}
		@XmlElement(name = "END_DATE")
		public String getDiscntEndtime() {
			return discntEndtime;
		}
		public void setDiscntEndtime(String discntEndtime) {
			this.discntEndtime = discntEndtime;
		}
		@XmlElement(name = "PACKAGE_ID")
		public String getDiscntPackageid() {
			return discntPackageid;
		}
		public void setDiscntPackageid(String discntPackageid) {
			this.discntPackageid = discntPackageid;
		}



	    

}
