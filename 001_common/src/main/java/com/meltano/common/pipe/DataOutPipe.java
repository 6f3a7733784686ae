/*
 * Collects response values in a map along with a result code and error text, then renders them as
 * one JSON object. Values go out either plain or each serialized to JSON and encrypted with AES or
 * RSA under a caller-supplied key. setException replaces the collected data with an error code,
 * and every render writes the resultcode and errorinfo entries into the map itself.
 */
package com.meltano.common.pipe;

import com.meltano.common.exception.BusinessException;
import com.meltano.common.util.AESUtil;
import com.meltano.common.util.RSAUtil;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;
import net.sf.json.util.PropertyFilter;

/**
 * 输出管道（输出数据以JSON格式输出）
 */
public class DataOutPipe {

	private Map<String,Object> dataMap = new HashMap<String, Object>();

	private static JsonConfig jsonConfig = new JsonConfig();
	
	static{
		// Shared by all instances; the filter below leaves out of the output any property whose
		// value is null.
		jsonConfig.setJsonPropertyFilter(new IgnoreNullPropertyFilter());
	}
	
	// 业务返回码
	private String resultCode = "0";
	
	private String errorInfo = "";
	
	public static final String RSA = "RSA";
	
	public static final String AES = "AES";
	
	private static class IgnoreNullPropertyFilter implements PropertyFilter {  
		  
        public boolean apply(Object object, String name, Object value) {
        	if(value == null){
        		return true;
        	}
        	return false;
        }  
	}  

	/**
	 * 设置输出的参数
	 */
	public void add(String key, Object value){
		dataMap.put(key, value);
	}
	
	/**
	 * 获取业务返回码
	 * @return
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * 获取业务错误信息
	 * @return
	 */
	public String getErrorInfo() {
		return errorInfo;
	}

	/**
	 * 设置业务返回码
	 * @param resultCode 业务返回码
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * 设置业务错误信息
	 * @param errorInfo
	 */
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	
	/**
	 * 获取异常信息
	 * @param e
	 */
	public void setException(Throwable e){
		//异常前，清空数据map
		dataMap.clear();
		// A BusinessException supplies its own code and message; any other throwable yields code
		// 8000 with a generic busy message.
		if(e instanceof BusinessException){
			BusinessException be = (BusinessException)e;
			resultCode = be.getCode();
			errorInfo = be.getMessage();
		}else{
			resultCode = "8000";
			errorInfo = "系统忙，请稍候再试";
		}
	}
	
	/**
	 * 将参数转换为JSON字符串
	 * @param value
	 * @return
	 */
	private String getJSON(Object value){
		if(value == null){
			return null;
		}
		// Strings pass through as they are, not quoted as JSON, so only non-string values get
		// serialized.
		if (value instanceof String) {
			return value+"";
		} else {
			return JSONSerializer.toJSON(value,jsonConfig).toString();
		}
	}
	
	/**
	 * 根据数据，输出JSON格式数据
	 * @return 输出JSON格式数据
	 */
	public String toJSON(){
		dataMap.put("resultcode", resultCode);
		dataMap.put("errorinfo", errorInfo);
		return JSONSerializer.toJSON(dataMap,jsonConfig).toString();
	}
	
	/**
	 * 根据数据，输出经过分装转换后的JSON格式数据
	 * @return 输出JSON格式数据
	 */
	public String toJSON(String password){
		return toJSON(password, AES);
	}
	
	/**
	 * 根据数据，输出经过分装转换后的JSON格式数据
	 * @return 输出JSON格式数据
	 */
	public String toJSON(String password,String type){
		try {
			// Each value becomes an encrypted string; for example, a list is first turned into
			// JSON array text and then encrypted. Putting to an existing key leaves the map's
			// structure unchanged, so the iteration continues. Any failure clears the map and
			// records an error code.
			for(String key : dataMap.keySet()){
				dataMap.put(key, encode(password, getJSON(dataMap.get(key)),type));
			}
		} catch (Throwable e) {
			setException(e);
		}
		// These entries are added after encryption, so they stay readable in the output.
		dataMap.put("resultcode", resultCode);
		dataMap.put("errorinfo", errorInfo);
		return JSONSerializer.toJSON(dataMap,jsonConfig).toString();
	}
	
	/**
	 * 加密方式
	 * @param password
	 * @param data
	 * @return
	 * @throws Exception
	 */
	private String encode(String password,String data,String type) throws Exception{
		if(RSA.equals(type)){
			return RSAUtil.encryptByPrivateKey(data, password);
		}
		return AESUtil.encrypt(data,  password);
	}

	/**
	 * 获取输出Map
	 * @return
	 */
	public Map<String, Object> getDataMap() {
		dataMap.put("resultcode", resultCode);
		dataMap.put("errorinfo", errorInfo);
		return dataMap;
	}

}
