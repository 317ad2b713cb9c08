/*
 * Builds a Uri that another app can open for a file: a FileProvider content Uri on Android 7.0 and
 * later, and a plain file Uri on older versions.
 */
package com;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 取文件给其他应用用的Uri：7.0及以上走FileProvider(authority须在Manifest中声明)，以下用file://
	 */
	public static Uri getUri(Context context, String authority, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, authority, file);
		}
		return Uri.fromFile(file);
	}
}
