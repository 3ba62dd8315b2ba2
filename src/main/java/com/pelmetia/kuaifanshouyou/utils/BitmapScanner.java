/*
 * Media scanner client whose connect and scan-complete callbacks are empty, so neither event
 * triggers any work.
 */
package com.pelmetia.kuaifanshouyou.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class BitmapScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	@Override
	public void onMediaScannerConnected() {
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {

	}
}
