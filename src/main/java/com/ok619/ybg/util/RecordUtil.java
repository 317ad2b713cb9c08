/*
 * Wraps one MediaRecorder that writes AMR_NB from the microphone to a fixed path. mRecorder is
 * non-null only while recording, and all three methods test it. All of them are synchronized on
 * the instance, so a timer thread polling getAmplitude never sees a recorder that stop is
 * releasing.
 */
package com.ok619.ybg.util;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 录音：用麦克风录AMR_NB到给定文件。getAmplitude可在计时线程里调用。
 */
public class RecordUtil {
	private static final String TAG = "RecordUtil";
	private final String mPath;
	private MediaRecorder mRecorder;

	public RecordUtil(String path) {
		mPath = path;
	}

	/**
	 * 开始录音；失败时释放录音器、删掉半成品文件并抛出IOException
	 */
	public synchronized void start() throws IOException {
		// A second start while recording is a no-op, so it does not open the microphone again.
		if (mRecorder != null) {
			return;
		}
		File file = new File(mPath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建录音目录: " + dir);
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			// MediaRecorder requires this order: source, format, encoder, output, then prepare and
			// start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mPath);
			file.createNewFile();
			recorder.prepare();
			recorder.start();
			// The field is set only after start succeeds, so after a failure stop and getAmplitude
			// still see "not recording".
			mRecorder = recorder;
		} catch (IOException | RuntimeException e) {
			// 没有麦克风权限或设备被占用
			Log.e(TAG, "录音启动失败: " + mPath, e);
			recorder.release();
			file.delete();
			// Runtime errors are wrapped, so callers handle a single checked exception type.
			throw e instanceof IOException ? (IOException) e : new IOException("录音启动失败", e);
		}
	}

	/**
	 * 停止录音并释放麦克风；未在录音时什么也不做
	 */
	public synchronized void stop() throws IOException {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有数据，录音文件不可用
			Log.e(TAG, "停止录音失败: " + mPath, e);
		} finally {
			// The recorder is released and the field cleared even when stop throws, so the next
			// start can create a new one.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 上次调用以来的最大振幅(0~32767)，未在录音时为0
	 */
	public synchronized double getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		try {
			// The int result widens to double.
			return mRecorder.getMaxAmplitude();
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
