/*
 * Stand-in for the Google Mobile Ads SDK's entry point: it holds the global request
 * configuration and starts nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

	public static void initialize(Context context, String applicationId) {}

	public static RequestConfiguration getRequestConfiguration() {
		return requestConfiguration;
	}

	public static void setRequestConfiguration(RequestConfiguration configuration) {
		requestConfiguration = configuration;
	}
}
