/*
 * Pending-request listener whose three callbacks all do nothing, so subclasses override only the
 * ones they need.
 */
package com.mitevex.humanetcore.api.listeners;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public abstract class SimplePendingRequestListener<RESULT> implements PendingRequestListener<RESULT> {

	@Override
	public void onRequestNotFound() {

	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {

	}

	@Override
	public void onRequestSuccess(RESULT result) {

	}
}
