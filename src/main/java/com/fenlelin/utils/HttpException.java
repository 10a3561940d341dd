/*
 * Checked exception with no message or cause of its own, so callers must catch or declare it.
 */
package com.fenlelin.utils;

/**
 * 请求被取消, 或服务器未返回200
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
}
