/*
 * Builds the app's dialogs by showing a plain AlertDialog, then swapping its window content for a
 * custom layout, optionally filling a text view or enabling the soft keyboard. versionUpdata
 * drives the in-app update: its update button closes the prompt and opens the progress dialog from
 * update. It then queues the APK with the app's DownloadManager and installs the file when the
 * task succeeds. Both dialogs share the version's force flag, so cancelling a forced update ends
 * the process.
 */
package com.pelmetia.kuaifanshouyou.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.Version;
import com.pelmetia.kuaifanshouyou.download.DownloadListener;
import com.pelmetia.kuaifanshouyou.download.DownloadManager;
import com.pelmetia.kuaifanshouyou.download.DownloadTask;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

import java.io.File;

public class DialogUtils {
	private static final String TAG = "DialogUtils";

	/**
	 * 创建进度对话框
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public static Dialog showCustomDlg(Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// show() runs first so AlertDialog has already built its own content. Replacing the window
		// content afterwards keeps that default layout from overwriting the custom one.
		Dialog dlg = builder.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.syz_dlg_loading);
		TextView tv = (TextView) dlg.findViewById(R.id.loadingTV);
		tv.setText(msg);
		return dlg;
	}

	/**
	 * 创建自定义对话框
	 * 
	 * @param context
	 * @param rid
	 * @return
	 */
	public static Dialog showCustomDlg(Context context, int rid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Dialog dlg = builder.show();
		Window window = dlg.getWindow();
		window.setContentView(rid);
		return dlg;
	}

	/**
	 * 创建可软键盘对话框
	 * 
	 * @param context
	 * @param rid
	 * @return
	 */
	public static Dialog showCustomEditeDlg(Context context, int rid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Dialog dlg = builder.show();
		Window window = dlg.getWindow();
		// AlertDialog can mark its window as not taking input-method focus. Clearing both flags
		// lets edit fields in the custom layout take focus, and SOFT_INPUT_STATE_VISIBLE asks for
		// the keyboard at once.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setContentView(rid);
		return dlg;
	}
	
	/**
	 * 创建可软键盘对话框
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public static Dialog showCustomEditeDlg(Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Dialog dlg = builder.show();
		Window window = dlg.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setContentView(R.layout.syz_dlg_loading);
		TextView tv = (TextView) dlg.findViewById(R.id.loadingTV);
		tv.setText(msg);
		return dlg;
	}

	/**
	 * 创建版本提醒对话框
	 * 
	 * @param context
	 * @param version
	 * @return
	 */
	public static Dialog showVersionUpdateDlg(Context context, Version version) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Dialog dlg = builder.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.syz_dlg_version_update);
		TextView tv = (TextView) dlg.findViewById(R.id.dlgTV);
		tv.setText(version.getVersionMsg());
		return dlg;
	}

	/**
	 * 应用升级窗口
	 * 
	 * @param context
	 * @param version
	 * @return
	 */
	public static Dialog versionUpdata(final Context context, final Version version) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		// Not cancelable, so the back key and outside touches leave it open and only the two
		// buttons close it.
		dialog.setCancelable(false);
		dialog.show();
		Window w = dialog.getWindow();
		w.setContentView(R.layout.syz_dlg_version_update);
		View updateLater = dialog.findViewById(R.id.cancelBtn);
		TextView tv = (TextView) dialog.findViewById(R.id.dlgTV);
		tv.setText(version.getVersionMsg());
		updateLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Debug.log(TAG, "cancel");
				// For a forced update, declining ends the whole process instead of letting the
				// user keep the old version.
				if (version.isForce()) {
					dialog.dismiss();
					System.exit(0);
				} else {
					dialog.dismiss();
				}
			}
		});
		View updateNow = dialog.findViewById(R.id.upDateBtn);
		updateNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The cast holds because update always returns a ProgressDialog, which it builds
				// unshown and which is shown here.
				final ProgressDialog d = (ProgressDialog) update(context, version.isForce());
				d.show();
				DownloadTask task = new DownloadTask();
				task.setUrl(version.getUrl());
				// The file name is the app name resource followed by the version code, e.g. name X
				// and code 12 give X12.apk. Any file already at that path is deleted before the
				// task is queued.
				String path = StrUtils.getStringFormResource(R.string.app_name) + version.getVersionCode() + ".apk";
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				task.setFileName(path);
				DownloadManager.getInstance().addDownloadTask(task, new DownloadListener() {

					// On success the file goes straight to AppContext's installer call. The other
					// callbacks are empty, so errors or pauses leave the progress dialog as it is.
					@Override
					public void onSucc(DownloadTask task, File file) {
						// 下载完毕
						AppContext.getInstance().installApk(file);
					}

					@Override
					public void onStop(DownloadTask task) {

					}

					@Override
					public void onStart(DownloadTask task) {
					}

					@Override
					public void onRetry(DownloadTask task) {
					}

					@Override
					public void onResume(DownloadTask task) {
					}

					@Override
					public void onPrepare(DownloadTask task) {
					}

					@Override
					public void onPause(DownloadTask task) {
					}

					@Override
					public void onError(DownloadTask task, File file, int error) {
					}

					@Override
					public void onDownloading(DownloadTask task) {
						// Both sizes are divided by 1024 before the int cast, so the bar counts
						// KiB, e.g. a 5,242,880-byte file gives max 5120, which keeps large byte
						// counts within int range.
						d.setMax((int) (task.getCount() / 1024));
						d.setProgress((int) (task.getCurrent() / 1024));
					}
				});
			}
		});
		return dialog;
	}

	/**
	 * Builds, without showing, a horizontal progress dialog. It starts at 50 of 100 until the
	 * first onDownloading call sets real values.
	 */
	public static Dialog update(final Context context, final boolean force) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Although the dialog is not cancelable, the back key still dismisses it here, and
				// with force set the process exits. Returning false lets the key event continue as
				// usual.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					if (force) {
						System.exit(0);
					}
				}
				return false;
			}
		});
		dialog.setIndeterminate(false);
		dialog.setTitle(R.string.syz_version_update);
		dialog.setMax(100);
		dialog.setProgress(50);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		return dialog;
	}
}
