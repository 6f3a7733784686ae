/*
 * Checked exception that carries a business result code and message parameters, which DataOutPipe
 * copies into its response fields.
 */
package com.meltano.common.exception;

public class BusinessException extends Exception  {
	
	private static final long serialVersionUID = -891645067431734237L;
	private String code;
	private String[] params;
	public String getCode() {
		return code;
	}
	
	public BusinessException(String code,String message, String... params)
	{
		super(message);
		this.code = code;
		this.params = params;
		
	}
	
	/**
	 * When wrapping another BusinessException, the inner code and params replace the given params;
	 * any other cause gets code 8000.
	 */
	public BusinessException(String message, Throwable t, String...params)
	{
		super(message, t);
		this.params = params;
		if(t instanceof BusinessException){
			code = ((BusinessException)t).getCode();
			this.params = ((BusinessException)t).getParams();
		}else{
			code ="8000";
		}
	}

	public BusinessException(Throwable t, String...params)
	{
		this(t.getMessage(), t, params);
	}
	
	public String[] getParams()
	{
		return params;
	}

}
