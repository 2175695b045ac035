// Stand-in for Flutter's StandardMessageCodec (the Flutter host can't be had here): the stand-in
// engine never encodes or decodes platform view creation arguments.
package io.flutter.plugin.common;

/**
 * Flutter's StandardMessageCodec can be subclassed; this one cannot.
 */
public final class StandardMessageCodec implements MessageCodec<Object> {

	public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

	private StandardMessageCodec() {
	}

}
