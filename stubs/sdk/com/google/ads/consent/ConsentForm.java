/*
 * Stand-in for the Google consent SDK's consent form: a plain dialog offering personalised or
 * non-personalised ads, which reports the pick to its listener.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

public class ConsentForm {

	private final Context context;
	private final ConsentFormListener listener;

	private ConsentForm(Builder builder) {
		context = builder.context;
		listener = builder.listener;
	}

	/**
	 * Reports the form loaded at once and fetches nothing, unlike the SDK, whose load fetches the
	 * form page and reports when done.
	 */
	public void load() {
		listener.onConsentFormLoaded();
	}

	public void show() {
		new AlertDialog.Builder(context)
				.setTitle("Ads")
				.setMessage("Show personalised ads?")
				.setCancelable(false)
				.setPositiveButton("Personalised", new Pick(ConsentStatus.PERSONALIZED))
				.setNegativeButton("Non-personalised", new Pick(ConsentStatus.NON_PERSONALIZED))
				.show();
		listener.onConsentFormOpened();
	}

	private class Pick implements DialogInterface.OnClickListener {
		private final ConsentStatus status;

		Pick(ConsentStatus status) {
			this.status = status;
		}

		public void onClick(DialogInterface dialog, int which) {
			listener.onConsentFormClosed(status, false);
		}
	}

	public static class Builder {
		private final Context context;
		private ConsentFormListener listener;

		public Builder(Context context, URL privacyUrl) {
			this.context = context;
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
