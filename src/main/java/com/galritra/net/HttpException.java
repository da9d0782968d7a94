/*
 * Checked exception for HTTP failures that carries a string code beside its message and cause. The
 * code is "-1" unless one of the two constructors taking a code is used. getCode reads it back,
 * and there is no setter.
 */
package com.galritra.net;

public class HttpException extends Exception {
	private static final long serialVersionUID = -9190097901621258986L;
	private String code = "-1";
	
	/**
	 * Leaves the message and cause null and the code at "-1".
	 */
	public HttpException(){
		
	}

	public HttpException(String message) {
        super(message);
    }
    
    public HttpException(String message,String code) {
        super(message);
        this.code=code;
    }

    public HttpException(String message, Throwable innerException) {
        super(message, innerException);
    }
    
    public HttpException(String message, Throwable innerException,String code) {
        super(message, innerException);
        this.code=code;
    }

    public HttpException(Throwable innerException) {
        super(innerException);
    }

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}  
}
