/*
 * Prints what a keyboard would receive from this pack, without asserting anything. themeData binds
 * ServiceThemePack, sends requests 1 to 4 over a Messenger, and print decodes each reply on the
 * main looper. installCheck repeats CheckService's install flow for a keyboard given as a system
 * property and prints the popup it leads to. Replies arrive only when the main looper is idled,
 * and the service's delays pass only when its worker looper is advanced.
 */
package com.zendezo.theme.pack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

/**
 * The start: the keyboard app, which loads this pack, cannot run here, so this example does its
 * part, and Robolectric does Android's. Run by the README's commands, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardExample {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Binds ServiceThemePack and sends the keyboard's four requests, printing each reply. */
	@Test
	public void themeData() throws Exception {
		final ServiceThemePack pack = Robolectric.buildService(ServiceThemePack.class).create().get();
		// Wraps the binder from onBind in a Messenger, so send() delivers each message to the
		// service's handler within the same process.
		final Messenger service = new Messenger(pack.onBind(new Intent(app, ServiceThemePack.class)));
		// Replies are posted to this handler on the main looper, so they print only when that
		// looper is idled after each send.
		final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(final Message msg) {
				print(msg);
			}
		});
		final Bundle hello = new Bundle();
		hello.putParcelable("component_name", new ComponentName("com.zendezo.slideit", "com.zendezo.slideit.Ime"));
		hello.putInt("version_theme", 4);
		// Only request 1 carries the handshake bundle; requests 2 to 4 go out bare. Each send is
		// idled before the next, so the replies print in request order.
		for (int what = 1; what <= 4; what++) {
			final Message msg = Message.obtain(null, what);
			msg.replyTo = replyTo;
			if (what == 1) {
				msg.setData(hello);
			}
			service.send(msg);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void print(final Message msg) {
		final Bundle data = msg.getData();
		System.out.println("reply what " + msg.what + ", keys " + new TreeSet<>(data.keySet()));
		switch (msg.what) {
		case 1:
			System.out.println("  theme_name " + data.getString("theme_name") + ", version_theme "
					+ data.getInt("version_theme") + ", version_api " + data.getInt("version_api"));
			break;
		case 2:
			System.out.println("  ThemeProperties.xml: " + data.getByteArray("data").length + " bytes");
			break;
		case 3:
		case 4:
			// Requests 3 and 4 both reply with an array of Bundles under "data": request 3 names
			// each entry by drawable_id, request 4 by file_name.
			final Parcelable[] items = data.getParcelableArray("data");
			System.out.println("  " + items.length + (msg.what == 3 ? " drawables" : " unused files"));
			for (final Parcelable item : items) {
				final Bundle entry = (Bundle) item;
				final String name = msg.what == 3 ? "drawable_id " + entry.getInt("drawable_id") : entry.getString("file_name");
				System.out.println("  " + name + ": data_type " + entry.getInt("data_type") + ", " + size(entry) + " bytes");
			}
			break;
		}
	}

	/**
	 * Counts bytes for either payload form. data_type 1 means the bytes are inline; any other type
	 * is read as an AssetFileDescriptor up to its declared length. Any failure while opening or
	 * reading returns -1 instead of stopping the example.
	 */
	private static int size(final Bundle entry) {
		if (entry.getInt("data_type") == 1) {
			return entry.getByteArray("data").length;
		}
		try (AssetFileDescriptor fd = entry.getParcelable("data"); InputStream in = fd.createInputStream()) {
			return in.readNBytes((int) fd.getLength()).length;
		} catch (final Exception ex) {
			return -1;
		}
	}

	/**
	 * Installs the keyboard named by -Dkeyboard=package:versionCode (none when absent), sends the
	 * install broadcast and starts CheckService as Android would; prints the popup it opens.
	 */
	@Test
	public void installCheck() {
		// The property must be package:versionCode with an integer after the colon. For example,
		// "pkg:46" gives packageName "pkg" and versionCode 46; without the property, no keyboard
		// is installed.
		final String keyboard = System.getProperty("keyboard", "");
		if (!keyboard.isEmpty()) {
			final PackageInfo info = new PackageInfo();
			info.packageName = keyboard.substring(0, keyboard.indexOf(':'));
			info.versionCode = Integer.parseInt(keyboard.substring(keyboard.indexOf(':') + 1));
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		System.out.println("keyboard installed: " + (keyboard.isEmpty() ? "none" : keyboard));
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		shadowOf(Looper.getMainLooper()).idle();
		final Intent started = shadowOf(app).getNextStartedService();
		System.out.println("broadcast started " + started.getComponent().getClassName());
		// Uses the same looper difference as CheckServiceTest to find the service's worker.
		// Advancing it 31 seconds passes the 30-second delay after which CheckServiceTest expects
		// the update popup.
		final Collection<Looper> loopers = new ArrayList<>(ShadowLooper.getAllLoopers());
		Robolectric.buildService(CheckService.class, started).create().startCommand(0, 1);
		final Collection<Looper> worker = new ArrayList<>(ShadowLooper.getAllLoopers());
		worker.removeAll(loopers);
		shadowOf(worker.iterator().next()).idleFor(Duration.ofSeconds(31));
		final Intent popup = shadowOf(app).getNextStartedActivity();
		if (popup == null) {
			System.out.println("no popup");
			return;
		}
		System.out.println("popup action " + popup.getAction());
		// Running the popup intent through ActivityPopup's setup shows which view it chose, as the
		// first child of the content frame.
		final ActivityPopup activity = Robolectric.buildActivity(ActivityPopup.class, popup).setup().get();
		final ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("popup shows " + content.getChildAt(0).getClass().getSimpleName());
	}
}
