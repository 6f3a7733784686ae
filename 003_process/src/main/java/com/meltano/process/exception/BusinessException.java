/*
 * Checked exception carrying an error code and message parameters. Wrapping another
 * BusinessException copies its code and parameters, replacing those passed in; wrapping anything
 * else sets code 8000.
 */
package com.meltano.process.exception;

public class BusinessException extends Exception {

	private static final long serialVersionUID = -891645067431734237L;
	
	
	private String code;
	private String[] params;
	
	
	
	public String getCode() {
		return code;
	}


	public BusinessException(String code, String message, String... params) {
		super(message);
		this.code = code;
		this.params = params;
	}
	
	public BusinessException(String message,Throwable t,String... params){
		super(message,t);
		this.params = params;
		if(t instanceof BusinessException){
			this.code = ((BusinessException) t).getCode();
			this.params = ((BusinessException) t).getParams();
		}else{
			this.code = "8000";
		}
	}
	
	public BusinessException(Throwable t,String... params){
		// The cause's message becomes this exception's message.
		this(t.getMessage(),t,params);
	}


	public String[] getParams() {
		return params;
	}
}
