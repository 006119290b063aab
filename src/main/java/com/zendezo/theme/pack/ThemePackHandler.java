/*
 * Serves the keyboard's requests to this theme pack, with one switch case per message code, and
 * answers each through ServiceThemePack.sendReply with the same code. A handshake (1) records the
 * reply target, checks the client's theme version and returns the signature, versions and display
 * name. A properties request (2) marks the skin as loaded, stops CheckService and returns the
 * properties file, while requests 3 and 4 return drawable images and extra files. The handshake
 * must come first, since it sets replyTo and resets the initCount that decides how images are
 * packed.
 */
package com.zendezo.theme.pack;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zendezo.slideit.skin.purple3d.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

final class ThemePackHandler extends Handler {
	final ServiceThemePack pack;
	
	ThemePackHandler(final ServiceThemePack pack) {
		this.pack = pack;
	}
	
	@Override
	public final void handleMessage(final Message msg) {

		final int servicemsg = msg.what;
		Bundle replyData = null;

		switch (servicemsg) {

		case 1: // handshake: signature, versions and theme name
			// Recorded before any check so that even the rejection reply reaches this sender.
			pack.replyTo = msg.replyTo;

			Bundle bundle = null;
			try {

				Object data = msg.peekData();
				if (data == null) {
					data = msg.obj;
				}
				if (data != null && (data instanceof Bundle)) {
					bundle = (Bundle) data;
					ComponentName componentName = bundle
							.getParcelable("component_name");
					boolean compatible = false;
					if (componentName != null) {
						String packageName = componentName.getPackageName();
						compatible = packageName
								.equalsIgnoreCase("com.zendezo.slideit");
						if (!compatible) {
							compatible = packageName
									.equalsIgnoreCase("com.zendezo.slideit.vt.lite");
						}
					}
					if (!compatible) {
						final String apkname = bundle
								.getString("version", "");
						compatible = apkname.startsWith("com.zendezo.slideit");
						if (!compatible) {
							compatible = apkname
									.startsWith("com.zendezo.slideit.vt.lite");
						}
					}

					// A client that sends no theme version counts as version 1 and is rejected.
					// Example: version 2 is below the minimum of 3, so it gets result_code 302
					// plus this pack's versions, and the return skips the initCount reset and the
					// normal reply.
					int targetVersion = bundle.getInt("version_theme", 1);
					if (targetVersion < pack.minThemeVersion) {
						replyData = new Bundle();
						replyData.putInt("result_code", 302);
						replyData.putInt("version_theme", pack.themeVersion);
						replyData.putInt("version_api", pack.apiVersion);
						pack.sendReply(1, replyData);
						return ;
					}
				}
			} catch (final Exception ex) {
			}
			// Reached also when the message carries no bundle or reading it failed, so those
			// handshakes get the normal reply.
			String themedisplayname = "";
			try {
				themedisplayname = pack.getResources().getString(
						R.string.theme_name);
			} catch (final Exception ex) { 
			}
			try {
				pack.initCount = 0;
				replyData = new Bundle();
				replyData.putString("signature", pack.signature);
				replyData.putInt("version_theme", pack.themeVersion);
				replyData.putInt("version_api", pack.apiVersion);
				replyData.putString("theme_name", themedisplayname);
			} catch (final Exception ex) {
			}
			pack.sendReply(1, replyData);

			break;

		case 2: // theme properties
			// Raising the count here switches later drawable replies from descriptors to byte
			// arrays once a second properties request arrives without a new handshake.
			pack.initCount++;

			replyData = new Bundle();
			try {
				SharedPreferences sp = pack.getSharedPreferences("prefskin",
						Context.MODE_PRIVATE);
				if (sp != null) {
					SharedPreferences.Editor ed = sp.edit();
					if (ed != null) {
						// ServiceThemePack.isInitialized reads this flag, so CheckService will not
						// show its update popup afterwards.
						ed.putBoolean("initskin", true);
						ed.commit();
					}
				}
			} catch (final Exception ex) {
			}
			try {
				// Stopping the service cancels its pending update-popup and stop messages.
				Intent service = new Intent(pack, CheckService.class);
				pack.stopService(service);
			} catch (final Exception ex) {
			}
			try {
				replyData.putInt("data_type", 1);
				byte[] themeProperties = pack
						.readAssetBytes("ThemeProperties.xml");
				// If the file cannot be read, this stores null.
				replyData.putByteArray("data", themeProperties);
			} catch (final Exception ex) {
			}
			pack.sendReply(2, replyData);
			break;

		case 3: // theme drawables
			replyData = new Bundle();
			try {
				final HashMap<Integer, DrawableEntry> map = ThemeDrawableCatalog.createEntryMap();
				final Set<Integer> keyset = map.keySet();
				final Iterator<Integer> it = keyset.iterator();
				final int size = keyset.size();
				DrawableEntry entry = null;
				Bundle drawableData = null;
				final Bundle[] drawables = new Bundle[size];
				final int datatype = pack.getDataType();
				int drawableId = 0;
				int index = 0;
				byte[] rawdata;
				AssetFileDescriptor fd = null;
				while (it.hasNext()) {
					try {
						drawableData = new Bundle();
						drawableId = it.next().intValue();
						entry = map.get(drawableId);
						drawableData.putInt("drawable_id",
								drawableId);
						drawableData.putInt("drawable_density",
								240);

						// Descriptor mode still falls back to bytes for assets that cannot be
						// opened as descriptors.
						if (datatype == 2) {
							fd = pack.openAssetFd("drawable/"
									+ entry.getFileName() + ".png");
							if (fd != null) {
								drawableData
										.putInt("data_type", 2);
								drawableData.putParcelable(
										"data", fd);
							} else {// fd == null
								rawdata = pack.readAssetBytes("drawable/"
										+ entry.getFileName() + ".png");
								drawableData.putInt("data_type", 1);
								drawableData.putByteArray("data",
										rawdata);
							}
						} else if (datatype == 1) {
							rawdata = pack.readAssetBytes("drawable/"
									+ entry.getFileName() + ".png");
							drawableData.putInt("data_type", 1);
							drawableData.putByteArray("data",
									rawdata);
						}
						// An entry that throws is skipped without advancing index, so later
						// bundles move up and the unfilled slots at the end of the array stay
						// null.
						drawables[index] = drawableData;
						index++;
					} catch (final Exception ex) {
					}
				}
				replyData.putParcelableArray("data", drawables);
			} catch (final Exception ex) {
			}
			pack.sendReply(3, replyData);
			break;
			
		case 4: // unused drawable files
			replyData = new Bundle();
			try {
				// The names are used as given under drawable/, with no extension added; a null or
				// empty result sends a reply without a data key.
				final String[] unusedResources = 
						ThemeDrawableCatalog.findUnusedDrawables(pack);
				Bundle[] unused = null;
				if (unusedResources != null && unusedResources.length > 0) {
					final int length = unusedResources.length;
					unused = new Bundle[length];
					final int dataType = pack.getDataType();
					int index = 0;
					byte[] rawdata;
					AssetFileDescriptor fd = null;
					Bundle fileData = null;
					String fileName = "";
					while (index < length) {
						try {
							fileData = new Bundle();
							fileName = unusedResources[index];
							fileData.putString("file_name", fileName);
							fileData.putInt("drawable_density", 240);
							
							if (dataType == 2) {
								fd = pack.openAssetFd("drawable/" + fileName);
								if (fd != null) {
									fileData.putInt("data_type", 2);
									fileData.putParcelable(
											"data", fd);
								} else {// fd == null
									rawdata = pack.readAssetBytes("drawable/" + fileName);
									fileData.putInt("data_type", 1);
									fileData.putByteArray("data",
											rawdata);
								}
							} else if (dataType == 1) {
								rawdata = pack.readAssetBytes("drawable/" + fileName);
								fileData.putInt("data_type", 1);
								fileData.putByteArray("data",
										rawdata);
							}
							// index advances even after a failure, so a failed file leaves null at
							// its own position.
							unused[index] = fileData;
						}
						catch (final Exception ex) {
						}
						index++;
					}
				}
				if (unused != null) {
					replyData.putParcelableArray("data", unused);
				}
			}
			catch (final Exception ex) {
			}
			pack.sendReply(4, replyData);
			break;
			
		case 5:
			// Answers with an empty message of the same code; code 6 gets no reply at all, and any
			// other code is echoed back empty.
			pack.sendReply(5, null);
			break;

		case 6:
			break;

		default:
			pack.sendReply(servicemsg, null);
			break;
		}
	}
}
