/*
 * Loads each typeface from the assets file fonts/<name>.ttf once and reuses it for later requests
 * with the same name.
 */
package lt.fendaria.skaityti;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class Typefaces {

	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	public static Typeface get(Context c, String name) {
		// Locking makes the check and put one step, so concurrent callers never create a name
		// twice.
		synchronized (cache) {
			if (!cache.containsKey(name)) {
				cache.put(name, Typeface.createFromAsset(c.getAssets(), "fonts/" + name + ".ttf"));
			}
			return cache.get(name);
		}
	}
}
