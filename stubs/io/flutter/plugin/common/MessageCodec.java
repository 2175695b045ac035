// Stand-in for Flutter's MessageCodec (the Flutter host can't be had here). The stand-in engine
// hands creation arguments over already decoded, so nothing encodes or decodes.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
