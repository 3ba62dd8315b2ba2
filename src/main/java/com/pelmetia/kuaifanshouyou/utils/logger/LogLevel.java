/*
 * Two switch values that Logger reads; NONE makes e() return before it builds anything.
 */
package com.pelmetia.kuaifanshouyou.utils.logger;

/**
 * Logger的输出级别：FULL全部输出，NONE不输出
 */
public enum LogLevel {
	FULL, NONE
}
