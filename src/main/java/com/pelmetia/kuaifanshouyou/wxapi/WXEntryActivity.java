package com.pelmetia.kuaifanshouyou.wxapi;

import android.support.v4.app.FragmentActivity;

/**
 * 微信回调的Activity(微信SDK要求放在应用包名下的wxapi包里)，也是TabActivity的父类。
 * 这里用的微信SDK不发回调，所以没有自己的成员。
 */
public class WXEntryActivity extends FragmentActivity {
}
