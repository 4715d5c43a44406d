/*
 * Checks a server for a newer APK and gets the user onto it. test fetches JSON with apkUrl,
 * version, description and isForce. testVersion compares that version with the installed one, then
 * opens an APK already downloaded, downloads a new one, or shows VersionDialog to offer that
 * choice. testVersion sets the shared static apkUrl before downApk reads it. A downloaded file is
 * kept only when matchesAppSignature accepts it, and its path is stored in SharedManager under
 * "newApkPath" plus the version.
 */
package com.norlario.cherongyi.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.norlario.cherongyi.entity.DoubleCallBack;
import com.norlario.cherongyi.entity.SharedManager;
import com.norlario.cherongyi.ext.net.FileCallback;
import com.norlario.cherongyi.ext.net.Http3;
import com.norlario.cherongyi.ext.net.ResultCallback;
import com.norlario.cherongyi.view.dialog.ProgressHorizontalDialog;
import com.norlario.cherongyi.view.dialog.VersionDialog;
import com.fennetra.json.Json;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 版本升级的方法类：检查新版本，弹出升级对话框或直接下载并安装 APK
 */
public class UpdateUtil {

	/**
	 * isOpen means a verified APK for the offered version is on disk; the dialog's ok() reads it
	 * when tapped, so a download that finishes later is seen.
	 */
	private static String apkUrl = "";
	private static VersionDialog versionDialog;
	private static boolean isOpen;

	// hand 为 true 时跳过对话框，直接安装或下载
	public static void test(final Activity ctx, final boolean hand) {
		// 版本检测地址：设置 cherongyi.versionUrl 可替换
		Http3.get(System.getProperty("cherongyi.versionUrl", "https://192.168.1.211:8080/JeeTest/Main"), new ResultCallback() {

			@Override
			public void response(String result) {
				Json json = new Json(result);
				testVersion(ctx, SysUtil.getAppVersion(ctx), json.optString("apkUrl"), json.optString("version"), json.optString("description"), json.optBoolean("isForce"), hand);
			}

			@Override
			public void error() {
			}
		});
	}

	// 检查当前版本是否为最新版本
	private static void testVersion(final Activity ctx, String versionName, String url, final String version, String detail, boolean isForce, final boolean hand) {
		// Returns while a dialog is showing, so repeated checks don't stack dialogs.
		if (versionDialog != null && versionDialog.isShow()) {
			return;
		}
		String ignoreApkVersion = SharedManager.getString("ignoreApkVersion");
		// A version already offered is skipped on automatic checks unless isForce is set.
		if (!isForce && !hand && ignoreApkVersion.equals(version)) {
			return;
		}
		apkUrl = url;
		if (isNewVersion(versionName, version)) {
			// Example: version "1.2.3" reads the key "newApkPath1.2.3".
			final String newApkPath = SharedManager.getString("newApkPath" + version);
			final File file = new File(newApkPath);
			// A saved file is reused only if it still exists and passes the signature check;
			// otherwise it is downloaded again.
			isOpen = file.exists() && matchesAppSignature(ctx, file);
			if (hand) {
				if (isOpen) {
					FileUtil.openApk(ctx, file);
				} else {
					downApk(ctx, version);
				}
			} else {
				versionDialog = new VersionDialog(ctx);
				versionDialog.show(detail, isForce, isOpen, new DoubleCallBack() {

					@Override
					public void ok() {
						if (isOpen) {
							FileUtil.openApk(ctx, file);
						} else {
							downApk(ctx, version);
						}
					}

					@Override
					public void error() {
						ctx.finish();
					}
				});
			}
			// Recorded on both paths, so an automatic check offers each version only once unless
			// it is forced.
			SharedManager.putString("ignoreApkVersion", version);
		}
	}

	// 下载 新的 APK
	private static void downApk(final Activity ctx, final String version) {
		// The download starts only after storage permission is granted; a denial does nothing.
		PermissionUtil.request(ctx, PermissionUtil.STORAGE, new PermissionUtil.PermissionCallback() {

			@Override
			public void ok() {
				final ProgressHorizontalDialog progressHorizontalDialog = new ProgressHorizontalDialog(ctx);
				progressHorizontalDialog.show();
				progressHorizontalDialog.setTitle("升级");
				try {
					Http3.getFile(apkUrl, FileUtil.basePath, FileUtil.getUrlNameExt(apkUrl), new FileCallback() {

						@Override
						public void onChange(long readLength, long countLength) {
							progressHorizontalDialog.setProgress(countLength, readLength);
						}

						@Override
						public void response(File result) {
							LogUtil.i(result.getPath());
							// A file that fails the check is deleted and reported as a download
							// error.
							if (!matchesAppSignature(ctx, result)) {
								result.delete();
								progressHorizontalDialog.cancel();
								ToastUtil.show(ctx, "下载出错！");
								return;
							}
							// Remembers the path, lets the open dialog install without
							// downloading, then opens the installer.
							SharedManager.putString("newApkPath" + version, result.getPath());
							isOpen = true;
							if (versionDialog != null) {
								versionDialog.setFreeInstall();
							}
							progressHorizontalDialog.cancel();
							FileUtil.openApk(ctx, result);
						}

						@Override
						public void error() {
							progressHorizontalDialog.cancel();
							ToastUtil.show(ctx, "下载出错！");
						}
					});
				} catch (Exception e) {
					progressHorizontalDialog.cancel();
					ToastUtil.show(ctx, "下载出错！");
				}
			}

			@Override
			public void error() {

			}
		});
	}

	// 判断 APK 的包名与签名是否与当前应用一致
	private static boolean matchesAppSignature(Context ctx, File apk) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be parsed or has no signatures, and an installed
			// package that has no signatures.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0 || installed.signatures == null) {
				return false;
			}
			if (!ctx.getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Comparing as sets ignores the order and duplicates of signatures.
			return new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	// 判断是否存在新版本
	private static boolean isNewVersion(String versionName, String version) {
		try {
			String[] oldVersions = versionName.split("\\.");
			String[] newVersions = version.split("\\.");
			if (Integer.parseInt(newVersions[0]) < Integer.parseInt(oldVersions[0])) {
				return false;
			}
			if (Integer.parseInt(newVersions[0]) > Integer.parseInt(oldVersions[0])) {
				return true;
			}
			if (Integer.parseInt(newVersions[1]) < Integer.parseInt(oldVersions[1])) {
				return false;
			}
			if (Integer.parseInt(newVersions[1]) > Integer.parseInt(oldVersions[1])) {
				return true;
			}
			if (Integer.parseInt(newVersions[2]) > Integer.parseInt(oldVersions[2])) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
