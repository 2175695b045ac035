package app.lang;

import java.util.Objects;

/**
 * <p>
 * Parameter checks and comparisons.
 * </p>
 */
public final class Checks {

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 */
	private Checks() {
	}

	/**
	 * <p>
	 * Rejects a null parameter.
	 * </p>
	 *
	 * @param value Parameter value
	 * @param name  Parameter name
	 *
	 * @throws NullPointerException if the value is null, naming the parameter
	 */
	public static void checkParameterNotNull(final Object value, final String name) {
		if (value == null) {
			throw new NullPointerException("Parameter " + name + " must not be null");
		}
	}

	/**
	 * <p>
	 * Compares two values, either of which may be null.
	 * </p>
	 *
	 * @param first  First value
	 * @param second Second value
	 *
	 * @return Whether both are null or equal
	 */
	public static boolean areEqual(final Object first, final Object second) {
		return Objects.equals(first, second);
	}

}
