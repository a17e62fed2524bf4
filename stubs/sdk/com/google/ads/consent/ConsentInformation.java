/*
 * Stand-in for the Google consent SDK's consent information: no server is asked; the status is
 * UNKNOWN until one is set, and it is kept in the app's preferences across starts.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

	private final SharedPreferences preferences;

	private ConsentInformation(Context context) {
		preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context.getApplicationContext());
	}

	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		// The answer comes later on the main thread, as the real update does.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onConsentInfoUpdated(getConsentStatus());
			}
		});
	}

	public void setConsentStatus(ConsentStatus consentStatus) {
		preferences.edit().putString("status", consentStatus.name()).commit();
	}

	public ConsentStatus getConsentStatus() {
		return ConsentStatus.valueOf(preferences.getString("status", ConsentStatus.UNKNOWN.name()));
	}
}
