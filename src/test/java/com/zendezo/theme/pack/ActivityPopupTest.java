/*
 * Checks the popup activity in three ways. Each of three actions shows its own view, and that
 * view's OK button finishes the activity. Any other action, including an empty or null one,
 * finishes it right after setup. The download view's three links each start an ACTION_VIEW intent
 * with their own URI and leave the activity open.
 */
package com.zendezo.theme.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zendezo.slideit.skin.purple3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityPopupTest {
	/**
	 * Runs the activity through Robolectric's setup (create, start, resume) with an intent that
	 * carries only the given action, so the action alone decides what the activity does.
	 */
	private static ActivityPopup open(final String action) {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPopup.class);
		intent.setAction(action);
		return Robolectric.buildActivity(ActivityPopup.class, intent).setup().get();
	}

	/**
	 * Requires the button's direct parent to be an instance of the expected view class, so a
	 * matching id inside a different view fails. The activity must still be open before the click
	 * and finishing after it.
	 */
	private static void assertOkFinishes(final String action, final Class<?> viewClass, final int okId) {
		final ActivityPopup activity = open(action);
		assertFalse(activity.isFinishing());
		final View ok = activity.findViewById(okId);
		assertTrue(viewClass.isInstance(ok.getParent()));
		ok.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachActionShowsItsViewAndOkFinishes() {
		assertOkFinishes("zendezo.slideit.skin.action.viewdownload", ViewDownload.class, R.id.btnalert_ok);
		assertOkFinishes("zendezo.slideit.skin.action.viewupdate", ViewUpdate.class, R.id.btnalert_update_ok);
		assertOkFinishes("zendezo.slideit.skin.action.viewupgrade", ViewUpgrade.class, R.id.btnalert_upgrade_ok);
	}

	@Test
	public void unknownOrEmptyActionFinishesAtOnce() {
		assertTrue(open("zendezo.slideit.skin.action.other").isFinishing());
		assertTrue(open("").isFinishing());
		assertTrue(open(null).isFinishing());
	}

	@Test
	public void downloadLinksOpenTheirPages() {
		final ActivityPopup activity = open("zendezo.slideit.skin.action.viewdownload");
		final String[] expected = {
				"market://details?id=com.zendezo.slideit",
				"market://details?id=com.zendezo.slideit.vt.lite",
				"http://www.download.example/Download/android/Download/" };
		final int[] ids = { R.id.txtalert_download_full, R.id.txtalert_download_demo,
				R.id.txtalert_download_shareware };
		// getNextStartedActivity removes one intent per call, so each click is checked against
		// exactly the intent it started, pairing ids[i] with expected[i].
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			final Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(Uri.parse(expected[i]), started.getData());
		}
		assertFalse(activity.isFinishing());
	}
}
