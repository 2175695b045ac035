// Stand-in for Flutter's PlatformViewsController (the Flutter host can't be had here): it only
// gives the platform view registry.
package io.flutter.plugin.platform;

import android.content.Context;

public class PlatformViewsController {

	private final PlatformViewRegistry registry;

	public PlatformViewsController(Context context) {
		registry = new PlatformViewRegistry(context);
	}

	public PlatformViewRegistry getRegistry() {
		return registry;
	}

}
