/*
 * Stand-in for the Google Mobile Ads SDK's ad request: it keeps the network extras it was built
 * with.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {

	private final Map<Class<?>, Bundle> extras;

	private AdRequest(Map<Class<?>, Bundle> extras) {
		this.extras = extras;
	}

	public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
		return extras.get(adapterClass);
	}

	public static class Builder {
		private final Map<Class<?>, Bundle> extras = new HashMap<Class<?>, Bundle>();

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
			extras.put(adapterClass, networkExtras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new HashMap<Class<?>, Bundle>(extras));
		}
	}
}
