/*
 * Request listener that only logs. It logs a failure's exception and a success's result through
 * toString, skipping null values; subclasses override onRequestSuccess to act on results.
 */
package com.mitevex.humanetcore.api.listeners;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class SimpleRequestListener<RESULT> implements RequestListener<RESULT> {
	@Override
	public void onRequestFailure(SpiceException spiceException) {
		if (spiceException != null) {
			Log.e("SimpleRequestListener", "spiceException", spiceException);
		}
	}

	@Override
	public void onRequestSuccess(RESULT result) {
		if (result != null) {
			Log.e("SimpleRequestListener", result.toString());
		}
	}
}
