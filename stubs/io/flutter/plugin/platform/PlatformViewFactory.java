// Stand-in for Flutter's PlatformViewFactory (the Flutter host can't be had here). The stand-in
// engine hands creation arguments over already decoded, so the codec is not kept.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {

	public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
	}

	public abstract PlatformView create(Context context, int viewId, Object args);

}
