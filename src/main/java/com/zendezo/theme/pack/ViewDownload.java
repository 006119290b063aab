/*
 * Layout for the download popup that lets the user open the store page of the full keyboard or of
 * its lite variant, open a web download page, or close the popup. onFinishInflate wires the three
 * text views and the OK button to this listener, and onClick dispatches on the clicked view's id.
 */
package com.zendezo.theme.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendezo.slideit.skin.purple3d.R;

public class ViewDownload extends RelativeLayout implements View.OnClickListener {
	private TextView fullText;
	private TextView demoText;
	private TextView sharewareText;
	
	private Button okButton;
	
	public ViewDownload(final Context context) {
		super(context);
	}
	public ViewDownload(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	public ViewDownload(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.txtalert_download_full:
			try
			{
				// Each link starts its activity in a new task and does nothing if no app can open
				// it, because the exception is caught.
				final Context context = getContext();
				final Uri uri = Uri.parse("market://details?id=com.zendezo.slideit");
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			catch (final Exception ex)
			{
			}
			break;
		case R.id.txtalert_download_demo:
			try
			{
				final Context context = getContext();
				final Uri uri = Uri.parse("market://details?id=com.zendezo.slideit.vt.lite");
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			catch (final Exception ex)
			{	
			}
			break;
		case R.id.txtalert_download_shareware:
			try
			{
				final Uri uri = Uri.parse("http://www.download.example/Download/android/Download/");
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
			catch (Exception ex) {
			}
			break;
		case R.id.btnalert_ok:
			try
			{
				// Closing works only when the view's context is the hosting Activity, as in
				// ActivityPopup; any other context throws and the exception is ignored.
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
		
		// The layout must contain all four ids; otherwise a lookup returns null and the listener
		// call below throws.
		fullText = findViewById(R.id.txtalert_download_full);
		demoText = findViewById(R.id.txtalert_download_demo);
		sharewareText = findViewById(R.id.txtalert_download_shareware);
		okButton = findViewById(R.id.btnalert_ok);
		
		fullText.setOnClickListener(this);
		demoText.setOnClickListener(this);
		sharewareText.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}
}
