package app.res.ids;

/**
 * <p>
 * Resource identifiers.
 * </p>
 */
public final class LayoutIds {

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int LAYOUT_ID_A = 2131034119;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int LAYOUT_ID_B = 2131034120;

}
