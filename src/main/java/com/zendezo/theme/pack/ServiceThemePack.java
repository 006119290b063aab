/*
 * Bound service that hands this theme's signature, properties file and drawable images to the
 * keyboard over a Messenger. onBind returns the binder of a Messenger whose ThemePackHandler
 * decodes requests, then calls back here to read assets and to send replies to the client recorded
 * at handshake. initCount, reset by the handshake and raised by each properties request, selects
 * whether images go out as asset file descriptors or as byte arrays.
 */
package com.zendezo.theme.pack;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ServiceThemePack extends Service {
	private final Messenger messenger;
	
	/**
	 * Set by each handshake; before any handshake it is null, so sendReply drops every reply in
	 * its catch.
	 */
	Messenger replyTo;
	
	private AssetManager assetManager;
	
	int initCount;
	
	private final String logTag = "ServiceThemePack";
	
	//Base64String
	final String signature = "EWwULMIUucQ1WBX5QHQML1E1UHAgvryS2q/+Cc4ztH7"
			+ "ivjuvDK+MMBWV8fQ0ArW/rgn1bX8jiC8SPQgBjs"
			+ "9LHRzshuoKAUIAFM5K/YvVboQryQLYd+Gdz2BTi"
			+ "71cKpskSdL11Zhn4Qhsimz1p2pCq+NKMr+YCoX"
			+ "DPxnBK1nU1MU=";
	
	final int apiVersion = 2;
	
	final int themeVersion = 4;
	
	final int minThemeVersion = 3;
	
	public ServiceThemePack() {
		this.initCount = 0;
		// The handler is built without an explicit looper, so it runs on the thread that creates
		// the service.
		this.messenger = new Messenger(new ThemePackHandler(this));
		this.assetManager = null;
	}
	
	// 2: asset file descriptor, 1: byte array
	final int getDataType() {
		// Example: a handshake sets 0, the first properties request makes it 1 and this gives 2,
		// and a second properties request without a new handshake makes it 2 and this gives 1.
		return (initCount <= 1) ? 2 : 1;
	}
	
	final void sendReply(final int type, final Bundle data) {
		final Message msg = Message.obtain();
		msg.what = type;
		if (data != null) {
			msg.setData(data);
		}
		try {
			replyTo.send(msg);
		}
		catch (final RemoteException ex) {
		}
		catch (final Exception ex) {
		}
	}
	
	/**
	 * Reports whether ThemePackHandler has recorded a properties request; a missing preference or
	 * any failure reads as false.
	 */
	public static boolean isInitialized(final Context context) {
		boolean initialised = false;
		try {
			SharedPreferences sp = context.getSharedPreferences("prefskin", Context.MODE_PRIVATE);
			initialised = sp.getBoolean("initskin", false);
		} catch (final Exception ex) {
		}
		return initialised;
	}

	/**
	 * Returns the asset's full contents, read in 512-byte chunks, or null if opening or reading
	 * fails; the asset manager is fetched once and cached.
	 */
	byte[] readAssetBytes(final String fileName) {
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		byte[] data = null;
		try {
			if (assetManager == null) {
				assetManager = getAssets();
			}
			is = assetManager.open(fileName);
			bos = new ByteArrayOutputStream();
			int count = -1;
			final byte[] buff = new byte[512];
			while ( (count = is.read(buff)) > 0 ) {
				bos.write(buff, 0, count);
			}
			bos.flush();
			data = bos.toByteArray();
		} catch (final Exception ex) {
			Log.e(logTag, "Failed getAssetFileData fileName= " 
					+ fileName + " " + ex.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (final Exception ex) {
			}
		}
		return data;
	}
	
	/**
	 * Returns null when the asset cannot be opened as a descriptor, for example when it is stored
	 * compressed, so callers fall back to readAssetBytes.
	 */
	final AssetFileDescriptor openAssetFd(final String fileName) {
		AssetFileDescriptor afd = null;
		try {
			if (assetManager == null) {
				assetManager = getAssets();
			}
			afd = assetManager.openFd(fileName);
		} catch (final Exception ex) {
			Log.e(logTag, "Failed getAssetFileDescriptor fileName= " 
					+ fileName + " " + ex.getMessage());
		}
		return afd;
	}
	
	@Override
	public IBinder onBind(final Intent intent) {
		return (this.messenger.getBinder());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRebind(final Intent intent) {
		super.onRebind(intent);
	}
	
	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public boolean onUnbind(final Intent intent) {
		return super.onUnbind(intent);
	}
}
