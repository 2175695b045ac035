package app.session;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsSession;

import app.browser.BrowserResolver;
import app.options.ConnectionOptions;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * <p>
 * Session manager keeps track of session entries by browser package name.
 * Whenever it's asked to give a session for specified options, it resolves the package name
 * and returns the existing entry for it, or creates a new one.
 * </p>
 */
public final class SessionManager implements SessionProvider {

	/**
	 * <p>
	 * A map of registered session entries (keys are package names).
	 * </p>
	 */
	private final Map<String, SessionEntry> sessions;

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 */
	public SessionManager() {
		// Insertion order is kept, so bindAllSessions visits entries in creation order.
		this(new LinkedHashMap<>());
	}

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 *
	 * @param cachedSessions A map of session entries by package name
	 */
	public SessionManager(final Map<String, SessionEntry> cachedSessions) {
		Intrinsics.checkNotNullParameter(cachedSessions, "cachedSessions");
		// The given map is kept, not copied, so changes made here or by the caller are seen by
		// both.
		sessions = cachedSessions;
	}

	/**
	 * <p>
	 * Retrieves a session.
	 * </p>
	 *
	 * @param packageName Package name
	 *
	 * @return Matching session, if any, or null
	 */
	@Override
	public CustomTabsSession getSession(final String packageName) {
		// A null name or an unknown package both give null.
		return packageName == null ? null
				: Optional.ofNullable(sessions.get(packageName))
				.map(SessionEntry::getSession).orElse(null);
	}

	/**
	 * <p>
	 * Returns the session entry for the package name resolved from the given options,
	 * creating it if needed.
	 * </p>
	 *
	 * @param context Context
	 * @param options Options
	 *
	 * @return Recovered or created session entry, or null
	 */
	public SessionEntry getOrCreateSession(final Context context, final ConnectionOptions options) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(options, "options");
		// Only an explicit Boolean.TRUE flag passes false. A null or FALSE flag passes true.
		final String packageName = BrowserResolver.resolvePackageName(
				context, !Intrinsics.areEqual(options.getFlag(), Boolean.TRUE), options.getCandidates(context)
		);

		// Nothing is stored when no package resolves.
		if (packageName == null) {
			return null;
		}

		// An existing entry is reused. A new one is stored, so later calls for the same package
		// return that same instance.
		return Optional.ofNullable(sessions.get(packageName)).orElseGet(() -> {
			final SessionEntry session = new SessionEntry(packageName);

			sessions.put(packageName, session);

			return session;
		});

	}

	/**
	 * <p>
	 * Creates a new connection options from a properties map.
	 * </p>
	 *
	 * @param properties Properties
	 *
	 * @return Constructed value
	 */
	public ConnectionOptions createOptions(final Map<String, ?> properties) {
		return new ConnectionOptions.Builder().setOptions(properties).build();
	}

	/**
	 * <p>
	 * Returns a session for a given package name.
	 * </p>
	 *
	 * @param packageName Package name
	 *
	 * @return Session entry, or null
	 */
	public SessionEntry findSession(final String packageName) {
		Intrinsics.checkNotNullParameter(packageName, "packageName");
		return sessions.get(packageName);
	}

	/**
	 * <p>
	 * Binds all sessions to an activity, or unbinds them when the activity is null.
	 * </p>
	 *
	 * @param activity Where to bind the session
	 */
	public void bindAllSessions(final Context activity) {
		sessions.values().forEach(entry -> {
			if (activity == null) {
				entry.unbind();
			} else {
				entry.bind(activity);
			}
		});
	}

	/**
	 * <p>
	 * Removes a session for a given package name.
	 * The session is unbound and no more accessible.
	 * </p>
	 *
	 * @param packageName The package name to remove
	 */
	public void removeSession(final String packageName) {
		Intrinsics.checkNotNullParameter(packageName, "packageName");
		final SessionEntry entry = sessions.get(packageName);

		if (entry == null) {
			return;
		}

		// The entry is unbound before removal, so it leaves the map already unbound.
		entry.unbind();
		sessions.remove(packageName);
	}

}
