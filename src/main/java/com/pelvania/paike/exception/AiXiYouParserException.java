/*
 * Checked exception raised when server data cannot be parsed; it carries only a message.
 */
package com.pelvania.paike.exception;

/**
 * 解析服务器数据出错
 */
public class AiXiYouParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public AiXiYouParserException(String message) {
		super(message);
	}
}
