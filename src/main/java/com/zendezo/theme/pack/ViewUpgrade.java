/*
 * Body of the upgrade popup; its single OK button is found after inflation and closes the activity
 * that shows it.
 */
package com.zendezo.theme.pack;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zendezo.slideit.skin.purple3d.R;

public class ViewUpgrade extends LinearLayout implements View.OnClickListener {
	private Button okButton;
	
	public ViewUpgrade(final Context context) {
		super(context);
	}
	public ViewUpgrade(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.btnalert_upgrade_ok:
			try
			{
				Activity activity = (Activity)getContext();
				activity.finish();
			}
			catch (final Exception ex)
			{
			}
			break;
		}
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The layout must define btnalert_upgrade_ok, or setting the listener below throws.
		okButton = findViewById(R.id.btnalert_upgrade_ok);
		
		okButton.setOnClickListener(this);
	}
}
