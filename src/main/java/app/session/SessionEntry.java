/*
 * Owns one binding to one browser's custom-tabs service. The session only appears later, when the
 * service connects, so getSession returns null before that and again after a disconnect or an
 * unbind. Each bind must be matched by an unbind before the bound context is destroyed, so that
 * its service connection is released.
 */
package app.session;

import android.content.ComponentName;
import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * <p>
 * Session entry holds the custom-tabs connection to one browser package and the session
 * opened over it.
 * </p>
 */
public final class SessionEntry {

	/**
	 * <p>
	 * Package name of the browser.
	 * </p>
	 */
	private final String packageName;

	/**
	 * <p>
	 * Context the service is bound with, or null when unbound.
	 * </p>
	 */
	private Context boundContext;

	/**
	 * <p>
	 * Connection to the browser's custom-tabs service, or null when unbound.
	 * </p>
	 */
	private CustomTabsServiceConnection connection;

	/**
	 * <p>
	 * Session opened once the service is connected, or null.
	 * </p>
	 */
	private CustomTabsSession session;

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 *
	 * @param packageName Package name of the browser
	 */
	public SessionEntry(final String packageName) {
		this.packageName = packageName;
	}

	/**
	 * <p>
	 * Retrieves the session.
	 * </p>
	 *
	 * @return Session, or null until the service is connected
	 */
	public CustomTabsSession getSession() {
		return session;
	}

	/**
	 * <p>
	 * Binds the browser's custom-tabs service with the given context, dropping any earlier binding.
	 * Once connected, the browser is warmed up and a new session is opened.
	 * </p>
	 *
	 * @param context Context to bind with
	 */
	public void bind(final Context context) {
		// The old binding is dropped first, so one entry never keeps two connections bound.
		unbind();
		final CustomTabsServiceConnection newConnection = new CustomTabsServiceConnection() {

			@Override
			public void onCustomTabsServiceConnected(final ComponentName name, final CustomTabsClient client) {
				// Warming the browser before a launch shortens the time it takes to open the page.
				client.warmup(0L);
				// With a null callback, the session reports no navigation events to this code.
				session = client.newSession(null);
			}

			@Override
			public void onServiceDisconnected(final ComponentName name) {
				// After a disconnect the connection stays registered, and only unbind or a new
				// bind releases it.
				session = null;
			}

		};

		// The fields are stored only when binding succeeds. On failure the entry stays unbound and
		// unbind has nothing to release.
		if (CustomTabsClient.bindCustomTabsService(context, packageName, newConnection)) {
			boundContext = context;
			connection = newConnection;
		}
	}

	/**
	 * <p>
	 * Unbinds the service, if bound, and clears the session.
	 * </p>
	 */
	public void unbind() {
		if (connection != null) {
			// boundContext is never null here, because it and connection are always set together.
			boundContext.unbindService(connection);
		}
		boundContext = null;
		connection = null;
		session = null;
	}

}
