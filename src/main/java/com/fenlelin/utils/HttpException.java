package com.fenlelin.utils;

/**
 * 请求被取消
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
}
