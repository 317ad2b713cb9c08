/*
 * Turns the results of an update check into UI. The callback passed to UpdateManager shows a
 * dialog when a newer version exists, and the dialog's download button hands the APK download to
 * the appupdate library's DownloadManager. When the check finds nothing, it shows a toast only if
 * the caller asked for one. Download progress and completion events are passed back to
 * UpdateManager, which posts notifications for them. checkUpdate stores showToast before starting
 * the check because the callback reads it later.
 */
package net.garderio.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.azhon.appupdate.manager.DownloadManager;
import com.azhon.appupdate.utils.Constant;
import com.ok619.ybg.R;

import net.garderio.util.MsgUtil;

/*
 * 自动更新辅助类
 */
public class UpdateCheck {
	private Context context;
	private boolean showToast = false;
	private UpdateManager updateMan;
	private AlertDialog updateDialog;

	public UpdateCheck(Context context) {
		this.context = context;
		// Field initializers run before the constructor body, so appUpdate is already set here
		// even though it is declared below.
		updateMan = new UpdateManager(this.context, appUpdate);
	}

	private UpdateManager.UpdateCallback appUpdate = new UpdateManager.UpdateCallback() {
		@Override
		public void downloadProgressChanged(int progress) {
			updateMan.downloadProgressChanged(progress);
		}

		@Override
		public void downloadCanceled() {

		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			if (sucess) {
				updateMan.update();
			} else {
				updateMan.downFail(errorMsg + "");
			}
		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence versionInfo) {
			if (hasUpdate) {
				// The dialog is built once and then reused, so later checks show the message text
				// from the first check that found an update.
				if (updateDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("更新版本：" + versionInfo);
					builder.setTitle("应用更新提示");
					builder.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("立即下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							DownloadManager manager = DownloadManager.getInstance(context);
							// Sets the library's global provider authority before downloading; it
							// matches the authority UpdateManager.update passes to
							// FileUtils.getUri.
							Constant.AUTHORITIES="com.ok619.ybg.fileProvider";
							manager.setApkName("UpdateYBGRelease.apk").setApkUrl(UpdateManager.UPDATE_DOWNURL)
									.setSmallIcon(R.drawable.ic_launcher).download();
						}
					});
					updateDialog = builder.create();
				}
				updateDialog.show();
			} else if (showToast) {
				MsgUtil.info(context, "当前为最新版本！");
			}
		}
	};
	public void checkUpdate(String name, boolean showToast) {
		this.showToast = showToast;
		updateMan.checkUpdate(name);
	}
	/**
	 * Passing null text means UpdateManager shows no loading dialog and no failure message, and
	 * false means no "already latest" toast.
	 */
	public void checkUpdate() {
		checkUpdate(null, false);
	}
}
