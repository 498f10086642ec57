package net.evretro.pandapaint.net.exception;

import net.evretro.pandapaint.StringDecoder;

/**
 * 服务器返回错误异常
 */
public class ApiException extends Exception {

	static {
		StringDecoder.decode("");
	}

	/**
	 * 错误码
	 */
	private int errorCode;

	/**
	 * 错误信息
	 */
	private String errorMessage;

	/**
	 * 服务器返回错误异常
	 *
	 * @param errorCode    错误码
	 * @param errorMessage 错误信息
	 */
	public ApiException(int errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * 获取错误码
	 *
	 * @return errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 获取错误信息
	 *
	 * @return errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * 是否为连接错误
	 *
	 * @return boolean
	 */
	public boolean isConnectionFailed() {
		return errorCode == -1002;
	}
}
