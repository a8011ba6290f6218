// Stand-in for Google Play services' analytics hit builders (not served here): a hit is an empty
// map, the tracker adds its screen name.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class AppViewBuilder {
		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
