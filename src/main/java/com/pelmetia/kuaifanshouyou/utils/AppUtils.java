/*
 * Queries the package manager for installed non-system apps, a package's version code and a launch
 * intent, and checks installation against AppContext.apps.
 */
package com.pelmetia.kuaifanshouyou.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelmetia.kuaifanshouyou.app.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppUtils {

	/** 扫描手机中已安装的非系统APP **/
	public static void loadCustomPkgInfos(Map<String, Integer> apps) {
		PackageInfo info = null;

		try {
			// Adds each non-system package name with its version code to the caller's map,
			// replacing earlier entries. Any exception ends the scan quietly and leaves the map
			// partly filled.
			List<PackageInfo> infos = AppContext.getInstance()
					.getPackageManager()
					.getInstalledPackages(PackageManager.GET_ACTIVITIES);
			for (int i = 0; i < infos.size(); i++) {
				info = infos.get(i);

				// FLAG_SYSTEM marks apps bundled in the system image, and those are skipped.
				if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					continue;

				apps.put(info.packageName, info.versionCode);
			}
		} catch (Exception e) {
		}
	}

	public static List<PackageInfo> getInstallApps() {
		List<PackageInfo> infos = new ArrayList<PackageInfo>();
		PackageInfo info = null;
		try {
			List<PackageInfo> _infos = AppContext.getInstance()
					.getPackageManager()
					.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			for (int i = 0; i < _infos.size(); i++) {
				info = _infos.get(i);
				if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					continue;
				infos.add(info);

			}
		} catch (Exception e) {
			// On failure the caller gets null, not an empty list, so it must check for both.
			infos = null;
		}
		return infos;
	}

	/**
	 * 获取指定包版本号
	 * 
	 * @param packageName
	 * @return
	 */
	public static int getVersionCode(String packageName) {
		PackageManager packageManager = AppContext.getInstance().getPackageManager();
		PackageInfo packageInfo;
		// Integer.MAX_VALUE is what comes back when the package is not found.
		int versionCode = Integer.MAX_VALUE;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 判断指定包是否已安装
	 * 
	 * @param pkgName
	 * @return
	 */
	public static boolean isAppInstalled(String pkgName) {
		// Reads the AppContext.apps map rather than asking the package manager, so the answer is
		// only as current as that map, and false while it is null.
		return AppContext.apps != null && AppContext.apps.containsKey(pkgName);
	}

	/** 获取一个包名启动的intent **/
	public static Intent getLaunchIntent(Context context, String pkgName) {
		PackageManager pkgManager = context.getPackageManager();
		Intent intent = pkgManager.getLaunchIntentForPackage(pkgName);
		return intent;
	}

}
