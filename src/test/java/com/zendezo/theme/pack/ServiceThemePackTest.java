/*
 * Checks ServiceThemePack's Messenger protocol request by request. Before each test a fresh
 * service is bound; every request carries a replyTo on the main looper, and the first reply is
 * returned after idling. Each test sends the handshake (1) first. Properties (2) return
 * ThemeProperties.xml inline and mark the skin loaded. Drawables (3) come as 45 entries, first as
 * descriptors and, after another properties request, as inline bytes. Unused files (4) come back
 * with their bytes, and codes 5, 6 and 9 cover the remaining replies.
 */
package com.zendezo.theme.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ServiceThemePackTest {
	/**
	 * Holds copies made with Message.obtain(msg), because the looper recycles each Message after
	 * handleMessage returns.
	 */
	private final List<Message> replies = new ArrayList<>();
	private ServiceThemePack pack;
	private Messenger service;
	private Messenger replyTo;

	@Before
	public void bind() {
		pack = Robolectric.buildService(ServiceThemePack.class).create().get();
		service = new Messenger(pack.onBind(new Intent()));
		replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(final Message msg) {
				replies.add(Message.obtain(msg));
			}
		});
	}

	/**
	 * Clears earlier replies first, so the result is null exactly when this request produced no
	 * reply during the idle.
	 */
	private Message request(final int what, final Bundle data) throws Exception {
		replies.clear();
		final Message msg = Message.obtain(null, what);
		msg.replyTo = replyTo;
		if (data != null) {
			msg.setData(data);
		}
		service.send(msg);
		shadowOf(Looper.getMainLooper()).idle();
		return replies.isEmpty() ? null : replies.get(0);
	}

	/**
	 * A versionTheme of 0 or less leaves version_theme out, so handshake(0) sends only
	 * component_name; this covers the unversioned case.
	 */
	private Message handshake(final int versionTheme) throws Exception {
		final Bundle hello = new Bundle();
		hello.putParcelable("component_name", new ComponentName("com.zendezo.slideit", "com.zendezo.slideit.Ime"));
		if (versionTheme > 0) {
			hello.putInt("version_theme", versionTheme);
		}
		return request(1, hello);
	}

	private static byte[] asset(final String name) throws Exception {
		return Files.readAllBytes(Paths.get("src/main/assets", name));
	}

	/**
	 * Reads a payload in either form the service sends. data_type 1 is an inline byte array; any
	 * other type is an AssetFileDescriptor that must yield its full declared length in a single
	 * read, or the assertion fails.
	 */
	private static byte[] data(final Bundle bundle) throws Exception {
		if (bundle.getInt("data_type") == 1) {
			return bundle.getByteArray("data");
		}
		try (AssetFileDescriptor fd = bundle.getParcelable("data");
				InputStream in = fd.createInputStream()) {
			final byte[] bytes = new byte[(int) fd.getLength()];
			assertEquals(bytes.length, in.read(bytes));
			return bytes;
		}
	}

	@Test
	public void handshakeAnswersSignatureVersionsAndName() throws Exception {
		final Bundle reply = handshake(4).getData();
		assertEquals(1, replies.get(0).what);
		assertEquals(pack.signature, reply.getString("signature"));
		assertEquals(4, reply.getInt("version_theme"));
		assertEquals(2, reply.getInt("version_api"));
		assertEquals("Purple 3D", reply.getString("theme_name"));
		assertFalse(reply.containsKey("result_code"));
	}

	@Test
	public void oldOrUnversionedClientGets302() throws Exception {
		// Version 2 (below the pack's 4) and 0 (key absent) are both expected to get result_code
		// 302 and the pack's versions, but no signature.
		for (final int version : new int[] { 2, 0 }) {
			final Bundle reply = handshake(version).getData();
			assertEquals(302, reply.getInt("result_code"));
			assertEquals(4, reply.getInt("version_theme"));
			assertEquals(2, reply.getInt("version_api"));
			assertFalse(reply.containsKey("signature"));
		}
	}

	@Test
	public void propertiesSendTheXmlAndMarkTheSkinLoaded() throws Exception {
		handshake(4);
		assertFalse(ServiceThemePack.isInitialized(pack));
		final Message reply = request(2, null);
		assertEquals(2, reply.what);
		assertEquals(1, reply.getData().getInt("data_type"));
		assertArrayEquals(asset("ThemeProperties.xml"), reply.getData().getByteArray("data"));
		assertTrue(ServiceThemePack.isInitialized(pack));
	}

	@Test
	public void drawablesComeAsDescriptorsThenAsBytes() throws Exception {
		handshake(4);
		request(2, null);
		final HashMap<Integer, DrawableEntry> catalog = ThemeDrawableCatalog.createEntryMap();
		// The first request 3 is expected to return descriptors (type 2). After the trailing
		// request 2, the second is expected to return inline bytes (type 1). Each pass needs 45
		// distinct ids with 45 the largest, and each entry's bytes must equal its catalog file
		// under src/main/assets/drawable.
		for (final int expectedType : new int[] { 2, 1 }) {
			final Message reply = request(3, null);
			assertEquals(3, reply.what);
			final Parcelable[] drawables = reply.getData().getParcelableArray("data");
			assertEquals(45, drawables.length);
			final TreeSet<Integer> ids = new TreeSet<>();
			for (final Parcelable item : drawables) {
				final Bundle drawable = (Bundle) item;
				final int id = drawable.getInt("drawable_id");
				ids.add(id);
				assertEquals(240, drawable.getInt("drawable_density"));
				assertEquals(expectedType, drawable.getInt("data_type"));
				final String name = catalog.get(id).getFileName();
				assertArrayEquals(name, asset("drawable/" + name + ".png"), data(drawable));
			}
			assertEquals(45, ids.size());
			assertEquals(Integer.valueOf(45), ids.last());
			request(2, null);
		}
	}

	@Test
	public void unusedDrawablesAreTheFilesWithoutEntry() throws Exception {
		handshake(4);
		final Message reply = request(4, null);
		assertEquals(4, reply.what);
		final TreeSet<String> names = new TreeSet<>();
		for (final Parcelable item : reply.getData().getParcelableArray("data")) {
			final Bundle file = (Bundle) item;
			names.add(file.getString("file_name"));
			assertEquals(240, file.getInt("drawable_density"));
			assertArrayEquals(asset("drawable/" + file.getString("file_name")), data(file));
		}
		// The set must match exactly, so any other file in the reply, or one of these missing,
		// fails the test.
		assertEquals(new TreeSet<>(Arrays.asList("scroller.png", "scroller_rightlang.png", "sym_abc_mode.png",
				"sym_shift_disable.png", "sym_slide_mode.png", "thumb_tack_off.png", "thumb_tack_on.png",
				"topbar_left_rightlang.png", "topbar_right_rightlang.png", "topbar_rightlang.png")), names);
	}

	@Test
	public void otherRequests() throws Exception {
		handshake(4);
		final Message empty = request(5, null);
		assertEquals(5, empty.what);
		// Request 5 passes with either no bundle or an empty one, as long as its what is echoed.
		assertTrue(empty.peekData() == null || empty.getData().isEmpty());
		// Request 6 must produce no reply at all, while 9 is answered with the same what.
		assertNull(request(6, null));
		assertEquals(9, request(9, null).what);
	}
}
