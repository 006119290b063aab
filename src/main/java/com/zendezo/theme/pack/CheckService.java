/*
 * Runs a background check when started: it looks for the keyboard app or its lite variant and
 * opens a popup asking to download, upgrade or update. onStart queues a check at once and a stop
 * at 55 seconds on a private worker thread, where CheckHandler calls checkInstallation. When that
 * returns true, an update check is queued 30 seconds later, and it shows a popup only if the
 * keyboard has not yet requested this theme. ThemePackHandler stops the service when the keyboard
 * loads the theme, and onDestroy removes the pending update and stop messages and quits the worker
 * looper.
 */
package com.zendezo.theme.pack;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

public class CheckService extends Service {
	private HandlerThread workerThread;
	private CheckHandler handler;
	private Looper looper;

	/**
	 * The message codes that CheckHandler switches on.
	 */
	static final int msgCheck = 1;
	static final int msgUpdate = 2;
	static final int msgStop = 3;
	
	/**
	 * Returns true only when a keyboard package was found with a version code above 45, or its
	 * version could not be read; the other outcomes open a popup here and return false. Example:
	 * with only the lite package at version 46 it returns true, and at version 45 it opens the
	 * upgrade popup and returns false.
	 */
	final synchronized boolean checkInstallation(final Context context) {
		boolean showError = false;
		boolean slideItExist = false;
		boolean liteExist = false;
		try {
			final PackageManager packmanager = context.getPackageManager();
			final List<ApplicationInfo> apps = packmanager.getInstalledApplications(0);
			
			if (apps != null && apps.size() > 0) {
				ApplicationInfo app = null;
				final int size = apps.size();
				for (int i = 0; i < size; i++) {
					app = apps.get(i);
					if (app != null) {
						final String name = app.packageName;
						if (!TextUtils.isEmpty(name)) {
							// The full package ends the scan and wins over the lite one; a lite
							// match keeps scanning in case the full package follows.
							if (name.equalsIgnoreCase("com.zendezo.slideit")) {
								slideItExist = true;
								break;
							}
							else if (name.equalsIgnoreCase("com.zendezo.slideit.vt.lite")) {
								liteExist = true;
							}
						}
					}
				}
			}
		} catch (final Exception ex) {
			// If the package list fails, both flags are set, so no download popup appears and the
			// full package name is looked up below.
			slideItExist = true;
			liteExist = true;
		}

		//neither slide it nor slide it vt lite is installed
		if (!slideItExist && !liteExist) {
			final Intent intent = new Intent(context, ActivityPopup.class);
			intent.setAction("zendezo.slideit.skin.action.viewdownload");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			try {
				final PackageManager packmanager = context.getPackageManager();
				String targetPackageName = "";
				if (slideItExist) {
					targetPackageName = "com.zendezo.slideit";
				}
				else if (liteExist) {
					targetPackageName = "com.zendezo.slideit.vt.lite";
				}
				final PackageInfo keyboardInfo = packmanager.getPackageInfo(targetPackageName, 0);
				//version codes up to 45 need an upgrade
				if (keyboardInfo != null && keyboardInfo.versionCode <= 45) {
					final Intent intent = new Intent(context, ActivityPopup.class);
					intent.setAction("zendezo.slideit.skin.action.viewupgrade");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					showError = true;
				}
			}
			catch (final Exception ex) {
				showError = true;
			}
		}// else

		return showError;
	}
	
	final synchronized void showUpdatePopup() {
		try {
			//the skin has not been loaded by the keyboard yet
			final boolean installedSkin = ServiceThemePack.isInitialized(getApplicationContext());
			if (!installedSkin) {
				final Intent intent = new Intent(this, ActivityPopup.class);
				intent.setAction("zendezo.slideit.skin.action.viewupdate");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		catch (Exception ex) {
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Messages run on this background thread, so package scans and popup launches happen
			// off the main thread.
			this.workerThread = new HandlerThread("CheckService", Process.THREAD_PRIORITY_BACKGROUND);
			this.workerThread.start();
			this.looper = workerThread.getLooper();
			this.handler = new CheckHandler(this, looper);
		} catch (final Exception ex) {
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			if (this.handler != null)
			{
				this.handler.removeMessages(msgUpdate);
				this.handler.removeMessages(msgStop);
				final Looper localLooper = this.handler.getLooper();
				if (localLooper != null) {
					localLooper.quit();
				}
			}
		} catch (final Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);
		try {
			this.handler.sendEmptyMessage(msgCheck);
		}
		catch (final Exception ex) {
		}
		finally {
			// The stop is queued in finally so the service still ends 55 seconds after a start
			// even if queuing the check throws.
			try {
				this.handler.sendEmptyMessageDelayed(msgStop, 55000L);
			} catch (final Exception ex) {
			}
		}
	}
	
}
