/*
 * Declares an empty class with no state or behavior.
 */
package com.pelmetia.kuaifanshouyou.utils;

public class ServerAlarm {
}
