/*
 * Drives the install check end to end. A shadow package manager holds a fake keyboard package, and
 * the install-referrer broadcast makes the app start CheckService. The test then advances the
 * service's own worker looper to see which ActivityPopup action, if any, it opens. Per the
 * assertions, no keyboard gives the download popup and version 45 gives the upgrade popup, with
 * the full package's version taking precedence over the lite one. Version 46 gives the update
 * popup only after 30 seconds of worker time, and the service stops itself 25 seconds later; no
 * popup appears once prefskin/initskin is true.
 */
package com.zendezo.theme.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
public class CheckServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private CheckService service;
	private Looper worker;

	/**
	 * Registers a package with only a name and versionCode in the shadow package manager; tests
	 * call it before afterInstall so the service finds it when it runs.
	 */
	private void install(final String packageName, final int versionCode) {
		final PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Sends the install broadcast and starts the service it asks for, as Android would. */
	private void afterInstall() {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		shadowOf(Looper.getMainLooper()).idle();
		final Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, CheckService.class), started.getComponent());
		// Snapshots every looper before creating the service, so the difference taken afterwards
		// is the looper the service started. The test assumes there is at least one and takes the
		// first.
		final Collection<Looper> before = new ArrayList<>(ShadowLooper.getAllLoopers());
		service = Robolectric.buildService(CheckService.class, started).create().startCommand(0, 1).get();
		final Collection<Looper> created = new ArrayList<>(ShadowLooper.getAllLoopers());
		created.removeAll(before);
		worker = created.iterator().next();
		// Runs only tasks that are due now; delayed work stays queued until a test advances the
		// worker's clock with idleFor.
		shadowOf(worker).idle();
	}

	/**
	 * Returns the action of the next started activity, or null when none was started, and fails
	 * the test if that activity is not ActivityPopup.
	 */
	private String popup() {
		final Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		assertEquals(new ComponentName(app, ActivityPopup.class), intent.getComponent());
		return intent.getAction();
	}

	@Test
	public void noKeyboardGetsTheDownloadPopup() {
		afterInstall();
		assertEquals("zendezo.slideit.skin.action.viewdownload", popup());
	}

	@Test
	public void keyboardUpTo45GetsTheUpgradePopup() {
		install("com.zendezo.slideit.vt.lite", 45);
		afterInstall();
		assertEquals("zendezo.slideit.skin.action.viewupgrade", popup());
	}

	@Test
	public void fullKeyboardVersionIsCheckedWhenBothAreInstalled() {
		install("com.zendezo.slideit.vt.lite", 99);
		install("com.zendezo.slideit", 45);
		afterInstall();
		assertEquals("zendezo.slideit.skin.action.viewupgrade", popup());
	}

	@Test
	public void newerKeyboardGetsTheUpdatePopupLaterAndTheServiceStops() {
		install("com.zendezo.slideit", 46);
		afterInstall();
		// Nothing is shown right after install; the popup appears only once 30 seconds of worker
		// time have passed.
		assertNull(popup());
		shadowOf(worker).idleFor(Duration.ofSeconds(30));
		assertEquals("zendezo.slideit.skin.action.viewupdate", popup());
		assertFalse(shadowOf(service).isStoppedBySelf());
		shadowOf(worker).idleFor(Duration.ofSeconds(25));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void noUpdatePopupOnceTheKeyboardLoadedTheSkin() {
		install("com.zendezo.slideit", 46);
		app.getSharedPreferences("prefskin", 0).edit().putBoolean("initskin", true).commit();
		afterInstall();
		shadowOf(worker).idleFor(Duration.ofSeconds(55));
		assertNull(popup());
	}
}
