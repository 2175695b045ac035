package app.session;

import androidx.browser.customtabs.CustomTabsSession;

/**
 * <p>
 * Provides a session based on a package name
 * </p>
 */
public interface SessionProvider {

	/**
	 * <p>
	 * Provides a session.
	 * </p>
	 *
	 * @param packageName Package name
	 *
	 * @return Matching session, or null
	 */
	CustomTabsSession getSession(final String packageName);

}
