package com.zendezo.theme.pack;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs CheckService work on the service's worker looper, one case for each msg constant in
 * CheckService.
 */
final class CheckHandler extends Handler {
	final CheckService service;
	
	public CheckHandler(final CheckService service, final Looper looper) {
		super(looper);
		this.service = service;
	}
	
	@Override
	public final void handleMessage(final Message message) {
		try {
			switch(message.what) {
			case CheckService.msgCheck:
				// The keyboard is there and newer than 45: the update popup follows a while before
				// the stop, unless the keyboard loads the skin first.
				if (service.checkInstallation(service)) {
					sendEmptyMessageDelayed(CheckService.msgUpdate, 30000L);
				}
				break;
			case CheckService.msgUpdate:
				service.showUpdatePopup();
				break;
			case CheckService.msgStop:
				// Stopping the service through onDestroy also quits this handler's looper.
				service.stopSelf();
				break;
			}
		} catch (final Exception ex) {
		}
	}
}
