/*
 * Static helpers around the Android system: version and debug checks, a device identifier, intents
 * for calling, chatting, browsing and sharing, the clipboard, sounds and notifications, storage
 * and network checks, logcat capture, and freeing ImageView memory. Most methods stand alone.
 * isWifi reads netState's result code. The SMS listener methods share one static observer and
 * resolver, so each new registration first removes the previous one. shareImg downloads through
 * MyGlide on a background thread before it shares. Many methods swallow exceptions and return a
 * default or do nothing.
 */
package com.norlario.cherongyi.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.norlario.cherongyi.ext.glide.MyGlide;
import com.norlario.cherongyi.ext.net.FileCallback;
import com.norlario.cherongyi.ext.net.ResultCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SysUtil {

	/**
	 * Returns Build.VERSION.SDK_INT; the 0 default is kept only if that read throws
	 * NumberFormatException.
	 */
	public static int getAPIVersion() {
		int api = 0;
		try {
			api = Build.VERSION.SDK_INT;
		} catch (NumberFormatException e) {
		}
		return api;
	}

	/**
	 * 判断 底层代码是否使用api 19以上
	 */
	public static boolean isAPI19() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * 判断 底层代码是否使用api 21以上
	 */
	public static boolean isAPI21() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Reads the versionName of this app's own package, or "" if the package manager cannot find
	 * it; UpdateUtil compares this string with the server's version.
	 */
	public static String getAppVersion(Context ctx) {
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The ID always starts with "a", then takes the first non-empty source: Wi-Fi MAC ("wifi"
	 * prefix), IMEI ("imei"), then SIM serial ("sn"). The MAC 02:00:00:00:00:00, which newer
	 * systems give every app on every device, counts as none. Failures are swallowed and fall
	 * through to the next source, and the result is just "a" when none is available.
	 */
	public static String getDeviceId(Context ctx) {
		StringBuilder deviceId = new StringBuilder();
		deviceId.append("a");
		try {
			WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			String wifiMac = wifi.getConnectionInfo().getMacAddress();
			// Example: with no usable MAC but IMEI "35", the method goes on to the telephony block
			// and returns "aimei35".
			if (wifiMac != null && !wifiMac.isEmpty() && !"02:00:00:00:00:00".equals(wifiMac)) {
				deviceId.append("wifi");
				deviceId.append(wifiMac);
				return deviceId.toString();
			}
		} catch (Exception e) {
		}
		// One try covers both telephony reads, so if reading the IMEI throws, the SIM serial is
		// never tried and the result stays "a".
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (imei != null && !imei.isEmpty()) {
				deviceId.append("imei");
				deviceId.append(imei);
				return deviceId.toString();
			}
			String sn = tm.getSimSerialNumber();
			if (sn != null && !sn.isEmpty()) {
				deviceId.append("sn");
				deviceId.append(sn);
				return deviceId.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId.toString();
	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer; NEW_TASK lets a
	 * non-Activity context start it, and any failure, such as a missing permission, is ignored.
	 */
	public static void call(Context ctx, String number) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.setData(Uri.parse("tel:" + number));
			ctx.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike call, this has no catch, so an exception from startActivity reaches the caller.
	 */
	public static void qq(Context ctx, String qq) {
		String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void shareFile(Context ctx, final File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, FileUtil.fileToUri(ctx, file));
		intent.setType("*/*");
		ctx.startActivity(Intent.createChooser(intent, "分享到"));
	}

	public static void shareImg(final Context ctx, String url) {
		// The chooser starts from the download callback and only for a non-null file; error and
		// progress are ignored, so a failed download shares nothing.
		new Thread() {
			public void run() {
				MyGlide.down(url, new FileCallback() {
					@Override
					public void response(File result) throws Exception {
						if (result != null) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_STREAM, FileUtil.fileToUri(ctx, result));
							intent.setType("image/*");
							ctx.startActivity(Intent.createChooser(intent, "分享到"));
						}
					}

					@Override
					public void error() {

					}

					@Override
					public void onChange(long total, long current) {

					}
				});
			}
		}.start();
	}

	public static void shareText(Context ctx, String detail) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TITLE, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, detail);
		ctx.startActivity(Intent.createChooser(intent, "分享到"));
	}

	/**
	 * 复制内容到剪切板
	 */
	public static void copyToClipboard(Context ctx, String copyStr) {
		ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(copyStr);
	}

	/**
	 * 各类消息提示音
	 */
	public static void ring(Context ctx) {
		try {
			// A new player is created on each call; prepare() is synchronous, and the completion
			// listener releases that player when playback ends.
			MediaPlayer mPlayer = new MediaPlayer();
			mPlayer.reset();
			mPlayer.setDataSource(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mPlayer.prepare();
			mPlayer.setOnCompletionListener(MediaPlayer::release);
			mPlayer.start();
		} catch (Exception e) {
		}
	}

	public static void openUrl(Context ctx, String url) {
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Uses the default notification sound.
	 */
	private void notification(Context ctx, String title, String content, int icon, Intent intent) {
		notification(ctx, title, content, icon, intent, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	}

	private void notification(Context ctx, String title, String content, int icon, Intent intent, Uri uri) {
		try {
			// Nothing is posted below Jelly Bean. Every notification uses ID 121, so a new one
			// replaces the one before it. A null uri leaves the sound unset, and a null intent
			// leaves no tap action.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.Builder build = new Notification.Builder(ctx).setSmallIcon(icon).setContentTitle(title).setContentText(content).setWhen(System.currentTimeMillis()).setAutoCancel(true);
				if (uri != null) {
					build.setSound(uri);
				}
				if (intent != null) {
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
					// replaces its extras with this intent's.
					build.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				}
				manager.notify(121, build.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断手机是否有SD卡。
	 *
	 * @return 有SD卡返回true，没有返回false。
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断 用户 是否为 调试模式
	 */
	public static boolean isDebug(Context ctx) {
		try {
			// Tests the manifest's debuggable flag, not a runtime setting; any exception gives
			// false.
			return 0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
		} catch (Exception e) {
			return false;
		}
	}

	public static String getLogcat() {
		String str = "";
		try {
			ArrayList<String> cmdLine = new ArrayList<String>();
			cmdLine.add("logcat");
			cmdLine.add("-d");
			// "-d" dumps the buffer and exits, and "*:E" keeps only error-level and higher lines
			// from every tag.
			cmdLine.add("*:E");

			ArrayList<String> clearCmdLine = new ArrayList<String>();
			clearCmdLine.add("logcat");
			clearCmdLine.add("-c");

			Process process = Runtime.getRuntime().exec(cmdLine.toArray(new String[cmdLine.size()]));
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String temp = null;

			while ((temp = reader.readLine()) != null) {
				// The clear command runs while lines are read, so the dumped entries are removed
				// from the device buffer; if anything throws, the text gathered so far is
				// returned.
				Runtime.getRuntime().exec(clearCmdLine.toArray(new String[clearCmdLine.size()]));
				str += temp + "\n";
			}
			reader.close();
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * 判断 连接状态，是否是 WIFI
	 */
	public static boolean isWifi(Context ctx) {
		// True only for code 2; no context (-1), no network (0) and mobile (1) all give false.
		return netState(ctx) == 2;
	}

	/**
	 * -1:无上下文；0:未联网；1:移动网络；2:WiFi
	 */
	public static int netState(Context ctx) {
		if (ctx == null) {
			return -1;
		}
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On Lollipop and later only the active network is checked, and any non-Wi-Fi type, mobile
		// or otherwise, gives 1. Below Lollipop, the first CONNECTED network of any kind leads to
		// a Wi-Fi check, where CONNECTED or CONNECTING gives 2. Everything else falls to 0.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					return 2;
				}
				return 1;
			}
		} else {
			if (manager != null) {
				NetworkInfo[] infos = manager.getAllNetworkInfo();
				if (null != infos) {
					for (NetworkInfo info : infos) {
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							State wifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
							if (wifiState == State.CONNECTED || wifiState == State.CONNECTING) {
								return 2;
							}
							return 1;
						}
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Hold the most recent SMS registration so that clearSmsObserver can remove it; only one
	 * listener is kept at a time.
	 */
	private static ContentObserver observer;
	private static ContentResolver resolver;

	public static void clearSmsObserver() {
		// The fields are not set to null, so a second call tries to unregister the same observer
		// again and any exception is swallowed.
		try {
			//清空短信观察者
			if (resolver != null && observer != null) {
				resolver.unregisterContentObserver(observer);
			}
		} catch (Exception e) {
		}
	}

	public static void getNewSms(Context ctx, ResultCallback callback) {
		// Listens for a message from any sender.
		getNewSms(ctx, null, callback);
	}

	public static void getNewSms(Context ctx, final String limitPhone, final ResultCallback callback) {
		//清空短信观察者
		clearSmsObserver();
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, and onChange runs on that thread.
		resolver = ctx.getContentResolver();
		observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange, final Uri uri) {
				super.onChange(selfChange, uri);

				// 只取最近10秒内的短信
				String selection = "";
				String[] selectionArgs = null;
				if (limitPhone != null) {
					selection += "address=? AND ";
					selectionArgs = new String[] { limitPhone };
				}
				// Example: at now = 1,000,000 ms with limitPhone "10086", selection is "address=?
				// AND date>990000" with the argument "10086".
				selection += "date>" + (System.currentTimeMillis() - 10 * 1000);
				try {
					// Sorting by date descending makes the first row the newest matching message.
					Cursor cursor = resolver.query(uri, null, selection, selectionArgs, "date desc");
					if (cursor != null && cursor.moveToNext()) {
						// Looks for "body", then "message_body", then the first column whose name
						// contains "body"; if none matches, index stays -1.
						int index = cursor.getColumnIndex("body");
						if (index < 0) {
							index = cursor.getColumnIndex("message_body");
							if (index < 0) {
								for (int i = 0; i < cursor.getColumnNames().length; i++) {
									if (cursor.getColumnNames()[i].contains("body")) {
										index = i;
										break;
									}
								}
							}
						}
						String body = cursor.getString(index);
						callback.response(body);
						// The observer removes itself after the first change it handles, so each
						// registration delivers at most one message.
						resolver.unregisterContentObserver(this);
						return;
					}
				} catch (Exception e) {
				}
				// A null cursor, no matching row or any exception ends listening with error(),
				// even when the change was not a new message.
				callback.error();
				resolver.unregisterContentObserver(this);
			}
		};
		// notifyForDescendants is true, so changes under sub-paths such as the inbox also fire
		// onChange, and their URI is then queried.
		resolver.registerContentObserver(Uri.parse("content://sms/"), true, observer);
	}

	/** 释放ImageView占用的内存 */
	public static void releaseImageView(ImageView iv) {
		if (null == iv) {
			return;
		}
		// Callers must make sure nothing else still draws this Bitmap, because recycle makes it
		// unusable everywhere; the drawable is cleared afterward so this view stops drawing it.
		try {
			Drawable drawable = iv.getDrawable();
			if (null != drawable && drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (null != bitmap && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			iv.setImageDrawable(null);
		} catch (Exception e) {
		}
	}
}
