package app.io;

import org.apache.commons.io.output.StringBuilderWriter;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.function.Consumer;

/**
 * <p>
 * IO utilities.
 * </p>
 */
public class IoUtils {

	/**
	 * Unused by the methods shown.
	 */
	private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

	public static final char DIR_SEPARATOR = File.separatorChar;

	public static final String LINE_SEPARATOR;

	static {
		// The line separator as written by a PrintWriter
		try (StringBuilderWriter sink = new StringBuilderWriter(4)) {
			try (PrintWriter writer = new PrintWriter(sink)) {
				writer.println();
				// Read inside both try blocks so the final field is assigned exactly once. It
				// holds whatever println emits, such as "\n" or "\r\n".
				LINE_SEPARATOR = sink.toString();
			}
		}
	}

	/**
	 * <p>
	 * Closes an IO resource without throwing exceptions.
	 * </p>
	 *
	 * @param closeable IO resource
	 */
	@Deprecated
	public static void closeSilently(final Closeable closeable) {
		// With a null handler, any IOException from close is dropped.
		closeWithHandler(closeable, null);
	}

	/**
	 * <p>
	 * Closes an IO resource with providing an opportunity to handle errors.
	 * </p>
	 *
	 * @param closeable    IO resource
	 * @param errorHandler A callback which gets an exception, or null if not needed
	 */
	public static void closeWithHandler(final Closeable closeable, final Consumer<IOException> errorHandler) {
		// A null resource is a no-op.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (final IOException ioe) {
				// Only IOException is caught. Runtime exceptions from close still propagate.
				if (errorHandler != null) {
					errorHandler.accept(ioe);
				}
			}
		}
	}

}
