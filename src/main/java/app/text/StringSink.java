package app.text;

import java.io.Writer;

/**
 * <p>
 * A writer that collects what is written in a string builder. Closing it throws nothing.
 * </p>
 */
public final class StringSink extends Writer {

	private final StringBuilder buffer;

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 *
	 * @param initialCapacity Initial capacity of the buffer
	 */
	public StringSink(final int initialCapacity) {
		buffer = new StringBuilder(initialCapacity);
	}

	@Override
	public void write(final char[] chars, final int offset, final int length) {
		buffer.append(chars, offset, length);
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}

	/**
	 * <p>
	 * Gives what was written.
	 * </p>
	 *
	 * @return Written text
	 */
	@Override
	public String toString() {
		return buffer.toString();
	}

}
