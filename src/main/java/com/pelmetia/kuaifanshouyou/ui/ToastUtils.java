/*
 * Builds Toast objects from the application context, either by inflating a custom tip layout and
 * setting its text or, for the balance notice, through Toast.makeText. Each method only positions
 * and returns the toast, so nothing appears until the caller calls show(). The int overloads look
 * up a string resource and delegate to the String versions.
 */
package com.pelmetia.kuaifanshouyou.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

/**
 * @Description: Toast相关
 */
public class ToastUtils {
	/**
	 * @Description: 自定义Toast提示 显示在顶部
	 * @@param text
	 *            显示内容
	 * @@param duration
	 *            显示时间
	 */
	public static Toast toastMsg(String text, int duration) {
		Context context = AppContext.getInstance();
		Toast result = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent view, since the toast itself becomes the view's container.
		View v = inflater.inflate(R.layout.sy_a_toast_tips, null);
		TextView tv = (TextView) v.findViewById(R.id.toastMsg);
		tv.setText(text);
		result.setView(v);
		result.setDuration(duration);
		// The 60 dp offset below the top is converted to pixels for the screen density, e.g. 120
		// px at density 2.0.
		result.setGravity(Gravity.TOP | Gravity.CENTER, 0, DisplayUtil.dip2px(context, 60.0F));
		return result;
	}
	
	/**
	 * @Description: 自定义Toast提示 显示在中间
	 * @@param text
	 *            显示内容
	 * @@param duration
	 *            显示时间
	 */
	public static Toast toastMsgWithCenter(String text, int duration) {
		Context context = AppContext.getInstance();
		Toast result = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sy_a_toast_tips, null);
		TextView tv = (TextView) v.findViewById(R.id.toastMsg);
		tv.setText(text);
		result.setView(v);
		result.setDuration(duration);
		// Centered with no offset, unlike the 60 dp top offset in toastMsg.
		result.setGravity(Gravity.CENTER, 0, 0);
		return result;
	}

	/**
	 * @Description: 自定义Toast提示 显示在顶部
	 * @@param rid
	 *            显示内容的字符串资源ID
	 * @@param duration
	 *            显示时间
	 */
	public static Toast toastMsg(int rid, int duration) {
		return toastMsg(StrUtils.getStringFormResource(rid), duration);
	}

	/**
	 * @Description: 帐号平台币余额提示
	 * @@param gameAcount
	 *            帐号
	 * @@param ptb
	 *            平台币
	 */
	public static Toast ptbToast(String gameAcount, String ptb) {
		Context context = AppContext.getInstance();
		// Uses the stock toast look and a fixed LENGTH_LONG instead of the custom layout, and
		// joins the account and balance strings into the message as given.
		Toast result = Toast.makeText(AppContext.getInstance(), "帐号" + gameAcount + "的平台币余额为" + ptb + "个", Toast.LENGTH_LONG);
		result.setGravity(Gravity.TOP | Gravity.CENTER, 0, DisplayUtil.dip2px(context, 250));
		return result;
	}

	/**
	 * @Description: 自定义绑定Toast提示 显示在顶部
	 * @@param text
	 *            显示内容
	 * @@param duration
	 *            显示时间
	 */
	public static Toast toastBindMsg(String text, int duration) {
		Context context = AppContext.getInstance();
		Toast result = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sy_a_toast_tips_bind, null);
		TextView tv = (TextView) v.findViewById(R.id.toastMsg);
		tv.setText(text);
		result.setView(v);
		result.setDuration(duration);
		// Same steps as toastMsg, but with the bind layout and a 220 dp top offset.
		result.setGravity(Gravity.TOP | Gravity.CENTER, 0, DisplayUtil.dip2px(context, 220));
		return result;
	}

	/**
	 * @Description: 自定义绑定Toast提示 显示在顶部
	 * @@param rid
	 *            显示内容的字符串资源ID
	 * @@param duration
	 *            显示时间
	 */
	public static Toast toastBindMsg(int rid, int duration) {
		return toastBindMsg(StrUtils.getStringFormResource(rid), duration);
	}

}
