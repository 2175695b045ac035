// Stand-in for the codec of platform view creation arguments (the Flutter host can't be had
// here): the stand-in engine never encodes or decodes them.
package codec;

import io.flutter.plugin.common.MessageCodec;

public final class DefaultCodec implements MessageCodec<Object> {

	public static final DefaultCodec INSTANCE = new DefaultCodec();

	private DefaultCodec() {
	}

}
