/*
 * Lists the three choice kinds: positive, negative and neutral.
 */
package com.fenlelin.utils;

/**
 * 选择类型
 */
enum ChooseType {
	POSITIVE, NEGATIVE, NEUTRAL,
}
