/*
 * Has only a static method and a private constructor, so it is never instantiated. The one call
 * passes the candidate list and the flag straight to CustomTabsClient.getPackageName, which checks
 * the packages for a custom-tabs service in the given order.
 */
package app.browser;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

import java.util.List;

/**
 * <p>
 * Resolves the package of a browser that supports custom tabs.
 * </p>
 */
public final class BrowserResolver {

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 */
	private BrowserResolver() {
	}

	/**
	 * <p>
	 * Resolves the package name of a custom-tabs browser.
	 * </p>
	 *
	 * @param context       Context
	 * @param ignoreDefault Whether the default browser is left out; otherwise it is tried first
	 * @param candidates    Package names to try, in order
	 *
	 * @return Package name of the first browser that supports custom tabs, or null
	 */
	public static String resolvePackageName(final Context context, final boolean ignoreDefault,
			final List<String> candidates) {
		return CustomTabsClient.getPackageName(context, candidates, ignoreDefault);
	}

}
