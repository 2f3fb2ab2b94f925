// Stand-in for Google Mobile Ads' AdRequest: a generic request built by its Builder, which the
// stand-in AdView takes without asking any ad service.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
