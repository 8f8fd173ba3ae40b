/*
 * Downloads an app package on a background HandlerThread while a runnable on the calling thread
 * polls progress every second and shows it in an ongoing notification. The download writes
 * contentLength, currentLength, downloadedFile and downloadFinished, and the poller reads them.
 * When a file arrives, the notification becomes an install link and the installer is opened. When
 * the run ends with no file, the notification is cancelled. In both cases the thread is quit and
 * replaced with a new unstarted one, so the next downloadThreadStart call can begin again.
 */
package com.bellelin.coral.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public enum UpdateAppHelper {
	INSTANCE;

	/**
	 * Only an unstarted thread lets downloadThreadStart begin a download, which is why it is
	 * replaced after each run.
	 */
	private HandlerThread handlerThread = new HandlerThread("downloader");

	private static final int DOWNLOAD_REQUEST_CODE = 200000001;

	private static final int NOTIFICATION_ID = 20121219;

	private static final int DELAY_TIME = 1000;

	private Runnable updateProgressRunnable = new Runnable() {
		@Override
		public void run() {
			int progress = 0;
			try {
				// For example, 2048 of 8192 bytes gives 25; the result stays 0 while the length is
				// still 0 or reported as -1.
				progress = contentLength > 0 ? (int) (currentLength * 100.0 / contentLength) : 0;
			} catch (Exception e) {
			}
			// The volatile flag is read before the file, and downloadRunnable writes the file
			// before the flag. So a finished run with a null file means the download failed, not
			// that the file is still unseen.
			boolean finished = downloadFinished;
			File file = downloadedFile;
			if (file != null) {
				progress = 100;
			} else if (finished) {
				// On failure, polling stops and the notification is removed instead of being
				// redrawn.
				handlerThread.quit();
				handlerThread = new HandlerThread("downloader");
				((NotificationManager) activity
						.getSystemService(Context.NOTIFICATION_SERVICE))
						.cancel(NOTIFICATION_ID);
				return;
			}
			showNotificationBuilder(progress, file);
			// The poll reschedules itself until a file exists; the pass that shows the file at 100
			// is the last.
			if (progress < 100 || file == null) {
				mUIHandler.postDelayed(updateProgressRunnable, DELAY_TIME);
			}
		}
	};

	private Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			// This runs on the downloader thread; null from downloadApk marks a failed download.
			downloadedFile = downloadApk(downloadUrl, appName);
			downloadFinished = true;
		}
	};

	private BaseActivity activity;
	private String downloadUrl;
	private FileUtils fileUtils;
	private int contentLength;
	private int currentLength;
	private File downloadedFile;
	private volatile boolean downloadFinished;
	private String appName;

	private Handler downloadHandler;
	private Handler mUIHandler;

	private NotificationCompat.Builder builder;

	// 这里会在后台线程下载最新的APP
	public void downloadThreadStart(String downloadUrl, String appName,
			BaseActivity activity) {
		fileUtils = new FileUtils();
		// 判断SD卡是否存在
		boolean sdCardMissing = "".equals(fileUtils.getSAPath());
		if (sdCardMissing) {
			activity.makeToast("未插入SD卡");
		} else {

			this.activity = activity;
			this.downloadUrl = downloadUrl;
			this.appName = appName;

			// 这里判断只要下载线程不是正在运行状态，就开始下载，并清掉上次的文件和长度（下载完的线程在安装时已换成新的）
			if (handlerThread.getState() == Thread.State.NEW) {
				handlerThread.start();
				downloadHandler = new Handler(handlerThread.getLooper());
				// The handler binds to the calling thread's looper, so the poller and notification
				// updates run on the thread that called this method.
				mUIHandler = new Handler();
				downloadedFile = null;
				downloadFinished = false;
				contentLength = currentLength = 0;
				mUIHandler.post(updateProgressRunnable);
				downloadHandler.post(downloadRunnable);
			}
		}
	}

	/**
	 * 下载安装包到SD卡的lencee目录
	 * 
	 * @param posPath
	 *            下载地址
	 * @param apkName
	 *            保存的文件名
	 * @return 下载的文件，失败时为null
	 */
	private File downloadApk(String posPath, String apkName) {
		try {
			// The counters are reset so progress restarts at 0 for this attempt.
			contentLength = 0;
			currentLength = 0;
			/**
			 * 根据访问的网址生成对应的URL对象
			 */
			URL url = new URL(posPath);
			/**
			 * 获取HttpURLConnection对象
			 */
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			/**
			 * 设置通用的请求属性
			 */
			conn.setRequestMethod("GET");

			InputStream is = null;
			OutputStream os = null;
			File file = null;
			String savePath = "bellelin/";

			try {
				fileUtils.createSDDir(savePath);
				file = fileUtils.createSDFile(savePath + apkName);
				os = new FileOutputStream(file);
				byte[] buffer = new byte[1024 * 4];
				int length = 0;
				is = conn.getInputStream();
				// When the server sends no length this is -1, and the poller then shows 0 percent
				// until the file is ready.
				contentLength = conn.getContentLength();
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
					currentLength += length;
				}
				is.close();
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// Any error while creating, reading or writing the file returns null, which the
				// poller treats as a failure.
				return null;
			} finally {
				try {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void showNotificationBuilder(int progress, File appFile) {
		if (activity == null) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The builder is created once and reused, so later passes only change the progress and
		// text.
		if (builder == null) {
			builder = new NotificationCompat.Builder(activity)
					.setSmallIcon(R.drawable.ic_launcher, 2) // 设置状态栏的通知图标
					.setTicker("正在下载好适活安装包") // 通知首次出现在通知栏，带上升动画效果的
					.setProgress(100, 0, false)
					.setContentTitle(activity.getString(R.string.app_name))
					// 设置通知内容的标题
					.setContentIntent(
							PendingIntent.getActivity(activity, 0,
									new Intent(), 0)).setOngoing(true)
					.setShowWhen(false);
		}
		builder.setProgress(100, progress, false).setContentText("")
				.setContentInfo(progress + "%");
		// On completion, tapping opens the package installer and the notification stops being
		// ongoing. The download thread is recycled and the install screen is started at once.
		if (progress == 100 && appFile != null) {
			// 更新安装包成功，开始安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(appFile);
			intent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			builder.setContentIntent(
					PendingIntent.getActivity(activity,
							DOWNLOAD_REQUEST_CODE, intent,
							PendingIntent.FLAG_UPDATE_CURRENT))
					.setContentText(
							activity.getString(R.string.notification_download_progress_complete))
					.setOngoing(false).setContentInfo("");
			handlerThread.quit();
			handlerThread = new HandlerThread("downloader");
			activity.startActivity(intent);
		}
		Notification notification = builder.build();
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
