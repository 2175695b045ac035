package app.res.dimen;

/**
 * <p>
 * Resource IDs
 * </p>
 */
public final class DimenIds {

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int DIMEN_ID = 2131165301;

}
