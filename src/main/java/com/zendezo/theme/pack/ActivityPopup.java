/*
 * Shows one of three alert layouts chosen by the launching intent's action, matched
 * case-insensitively, and closes itself at once for a missing or unknown action. CheckService
 * starts it with the download, upgrade or update action, and the inflated views handle their own
 * buttons.
 */
package com.zendezo.theme.pack;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.zendezo.slideit.skin.purple3d.R;

public class ActivityPopup extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// With the window left focusable, this flag makes it behave as if it needs no input
		// method.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		final String action = getIntent().getAction();
		if ( !TextUtils.isEmpty(action) )
		{
			if ( action.equalsIgnoreCase("zendezo.slideit.skin.action.viewdownload") )
			{
				setContentView(R.layout.view_download);
			}
			else if ( action.equalsIgnoreCase("zendezo.slideit.skin.action.viewupdate") )
			{
				setContentView(R.layout.view_update);
			}
			else if ( action.equalsIgnoreCase("zendezo.slideit.skin.action.viewupgrade") )
			{
				setContentView(R.layout.view_upgrade);
			}
			else
			{
				finish();
			}
		}
		else
		{
			finish();
		}
	}
}
