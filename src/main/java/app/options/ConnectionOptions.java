/*
 * The builder reads both settings from an untyped map by the two public keys, and build stores
 * them in an instance whose getters return them exactly as stored. A missing flag stays null, so a
 * reader must handle three states rather than two. Missing packages leave an empty list.
 */
package app.options;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Options that choose the browser to connect to: whether the default browser is tried first,
 * and the browser packages to try.
 * </p>
 */
public final class ConnectionOptions {

	/**
	 * <p>
	 * Key of a Boolean: whether the default browser is tried first.
	 * </p>
	 */
	public static final String KEY_PREFER_DEFAULT = "preferDefault";

	/**
	 * <p>
	 * Key of a list of browser package names to try, in order.
	 * </p>
	 */
	public static final String KEY_PACKAGES = "packages";

	private final Boolean flag;

	private final List<String> candidates;

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 *
	 * @param flag       Whether the default browser is tried first, or null
	 * @param candidates Browser package names
	 */
	private ConnectionOptions(final Boolean flag, final List<String> candidates) {
		this.flag = flag;
		this.candidates = candidates;
	}

	/**
	 * <p>
	 * Retrieves whether the default browser is tried first.
	 * </p>
	 *
	 * @return The flag, or null if not set
	 */
	public Boolean getFlag() {
		return flag;
	}

	/**
	 * <p>
	 * Retrieves the browser package names to try.
	 * </p>
	 *
	 * @param context Context
	 *
	 * @return Package names, in order
	 */
	public List<String> getCandidates(final Context context) {
		return candidates;
	}

	/**
	 * <p>
	 * Builds connection options.
	 * </p>
	 */
	public static final class Builder {

		private Boolean flag;

		private List<String> candidates = new ArrayList<>();

		/**
		 * <p>
		 * Takes the options from a properties map.
		 * </p>
		 *
		 * @param options Properties, by the keys of {@link ConnectionOptions}
		 *
		 * @return This builder
		 */
		@SuppressWarnings("unchecked")
		public Builder setOptions(final Map<String, ?> options) {
			// A value under KEY_PREFER_DEFAULT that is not a Boolean throws ClassCastException
			// here. A missing key gives null.
			flag = (Boolean) options.get(KEY_PREFER_DEFAULT);
			if (options.containsKey(KEY_PACKAGES)) {
				// The list is copied, so later changes to the map's list do not reach these
				// options. If the key is present with a null value, this throws
				// NullPointerException. The element types are not checked.
				candidates = new ArrayList<>((List<String>) options.get(KEY_PACKAGES));
			}
			return this;
		}

		/**
		 * <p>
		 * Builds the options.
		 * </p>
		 *
		 * @return Constructed value
		 */
		public ConnectionOptions build() {
			// The builder's list goes in as is, so two options built from one builder share it.
			return new ConnectionOptions(flag, candidates);
		}

	}

}
