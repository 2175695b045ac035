package app.res.ids;

/**
 * <p>
 * Resource identifiers.
 * </p>
 */
public final class StyleIds {

	/**
	 * <p>
	 * Resource identifier.
	 * </p>
	 */
	public static final int STYLE_ID = 2131951892;

}
