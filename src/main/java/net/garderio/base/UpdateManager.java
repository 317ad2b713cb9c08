/*
 * Fetches the latest version record from the server and compares its verCode with the installed
 * versionCode. It reports the result through UpdateCallback by sending message 1 to updateHandler,
 * which runs on the looper of the thread that built this object. The fields hasNewVersion,
 * newVersion and updateInfo are written by the HTTP handler and then read by updateHandler. The
 * notification methods post progress, failure and ready-to-install notices under one id, and
 * update() launches the package installer for the saved APK.
 */
package net.garderio.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.FileUtils;
import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;

import java.io.File;

import net.garderio.LJApp;
import net.garderio.base.http.HttpHandler;
import net.garderio.base.http.HttpUtil;
import net.garderio.bean.LJJson;
import net.garderio.dialog.LoadingDialog;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

/**
 * 自动更新辅助类
 * 
 */
public class UpdateManager {
	public static final String UPDATE_DOWNURL = LJApp.baseUrl+"util/upfile?downsoft=YBG&ostype=android&kp=100";
	public static final String UPDATE_CHECKURL = LJApp.baseUrl+"download_soft/android_YBG.jsp";
	public static final String savePath = Environment.getExternalStorageDirectory().getPath() + "/ok619/";
	/**
	 * Uses the same file name that UpdateCheck gives the download manager.
	 */
	public static final String saveFileName = savePath + "UpdateYBGRelease.apk";

	/**
	 * Reset to false at the start of every check and set to true only when the server code is
	 * strictly greater than the installed one.
	 */
	private Boolean hasNewVersion;
	private int newVersionCode;
	private int curVersionCode;
	private String newVersion;
	private String updateInfo;

	private Context ctx;

	private Boolean canceled;
	private int progress;

	private UpdateCallback callback;

	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;


	public UpdateManager(Context ctx, UpdateCallback callback) {
		super();
		this.ctx = ctx;
		this.callback = callback;
		this.canceled = false;
		getCurVersion();
	}

	private void getCurVersion() {
		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			curVersionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("update", e.getMessage());
			// If the package lookup fails, a fixed code is used so the comparison in onSuccess
			// still has a value.
			curVersionCode = 111000;
		}
	}

	private LoadingDialog loading;

	/**
	 * A non-empty text shows a loading dialog while the request runs and a toast on failure, while
	 * null or empty keeps the check silent. The callback fires only after a parsed success, never
	 * after a network or parse failure.
	 */
	public void checkUpdate(final String text) {
		hasNewVersion = false;
		HttpUtil.get(UPDATE_CHECKURL, new HttpHandler() {

			@Override
			public void onStart() {
				// The loading dialog is created on the first check and reused afterwards.
				if (loading == null) {
					loading = new LoadingDialog(ctx);
				}
				if (CommonUtil.isNotEmpty(text))
					loading.show(text);
			}

			@Override
			public void onFinish() {
				if (loading != null && loading.isShowing())
					loading.dismiss();
			}

			@Override
			public void onFailure(Throwable e) {
				newVersionCode = -1;
				// Clears the version fields so stale values from an earlier check are not kept
				// after a failure.
				newVersion = updateInfo = "";
				if (CommonUtil.isNotEmpty(text))
					MsgUtil.info(ctx, e.getMessage());

			}

			@Override
			public void onSuccess(String content) {
				try {
					JSONArray array = new JSONArray(content);
					// With an empty array no fields change, so message 1 reports hasNewVersion
					// false along with whatever version text an earlier check left behind, or
					// null.
					if (array.length() > 0) {
						LJJson json = new LJJson(array.getJSONObject(0));
						newVersionCode = json.getInt("verCode");
						newVersion = json.get("verName");
						updateInfo = json.get("verMsg");
						// Example: server verCode 120 and installed 110 gives true, while equal
						// codes such as 110 and 110 leave it false.
						if (newVersionCode > curVersionCode) {
							hasNewVersion = true;
						}
					}

				} catch (Exception e) {
					// A malformed body is routed to the failure path with a generic network
					// message, and the early return skips the callback.
					onFailure(new Exception("当前网络出现异常，请稍后再试"));
					return;
				}
				updateHandler.sendEmptyMessage(1);
			}
			@Override
			public void onSuccess(JSONArray array) {
			}

		});
	}

	public void update() {
		// Wraps the APK in a content URI. The read-permission flag lets the installer open it, and
		// FLAG_ACTIVITY_NEW_TASK is needed because ctx may not be an Activity.
		Uri uri=FileUtils.getUri(ctx, "com.ok619.ybg.fileProvider", new File(saveFileName));  
        Intent intent=new Intent(Intent.ACTION_VIEW);  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");  
        ctx.startActivity(intent);
		NotificationManager ntmanager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(ctx);
		// The notification reuses the installer intent, so tapping it opens the installer again if
		// the user left it.
		PendingIntent updatePendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
		builder.setContentTitle("准备安装");
		builder.setContentText("下载完成,点击安装。");
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(updatePendingIntent);
		Notification notify = builder.getNotification();
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		// update, downFail and downloadProgressChanged all use this id, so each new notice
		// replaces the previous one instead of stacking.
		ntmanager.notify(1211, notify);
	}

	public void downFail(String info) {
		NotificationManager ntmanager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(ctx);
		PendingIntent updatePendingIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), 0);
		builder.setContentTitle("下载失败");
		builder.setContentText(info);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(updatePendingIntent);
		Notification notify = builder.getNotification();
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		ntmanager.notify(1211, notify);
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructed UpdateManager, and callbacks run there.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The version name and notes are joined with a full-width comma, for example "2.1"
				// and "fixes" become "2.1，fixes".
				callback.checkUpdateCompleted(hasNewVersion, newVersion + "，" + updateInfo);
				break;
			case 2:
				callback.downloadProgressChanged(progress);
				break;
			case 3:
				callback.downloadCompleted(false, msg.obj.toString());
				break;
			case 4:
				callback.downloadCompleted(true, "");
				break;
			case 5:
				callback.downloadCanceled();
				break;
			}
		}
	};

	/**
	 * Rebuilds the whole notification on each call and shows the value as a percentage, for
	 * example 45 becomes "45%".
	 */
	public void downloadProgressChanged(int aProgress) {
		NotificationManager ntmanager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(ctx);
		PendingIntent updatePendingIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), 0);
		builder.setContentTitle("下载更新中");
		builder.setContentText(aProgress + "%");
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(updatePendingIntent);
		Notification notify = builder.getNotification();
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		ntmanager.notify(1211, notify);
	}

	public interface UpdateCallback {
		/** 下载完成, sucess为false时errorMsg为失败信息 */
		void downloadCompleted(Boolean sucess, CharSequence errorMsg);

		void downloadCanceled();

		void downloadProgressChanged(int progress);

		void checkUpdateCompleted(Boolean hasUpdate, CharSequence versionInfo);
	}
}
