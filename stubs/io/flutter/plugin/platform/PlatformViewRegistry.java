// Stand-in for Flutter's PlatformViewRegistry (the Flutter host can't be had here): it stores
// factories by view type, and creates a view the way the engine would when a page asks for one
// (the creation arguments arrive already decoded).
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {

	private final Context context;
	private final Map<String, PlatformViewFactory> factories = new HashMap<>();

	PlatformViewRegistry(Context context) {
		this.context = context;
	}

	public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
		return factories.putIfAbsent(viewTypeId, factory) == null;
	}

	/**
	 * This method is not on Flutter's PlatformViewRegistry, which is an interface declaring only
	 * registerViewFactory.
	 */
	public PlatformView createView(String viewTypeId, int viewId, Object args) {
		return factories.get(viewTypeId).create(context, viewId, args);
	}

}
