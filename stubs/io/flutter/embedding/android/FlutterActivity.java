// Stand-in for Flutter's FlutterActivity (the Flutter host can't be had here): only what
// MainActivity uses. onCreate creates an engine and hands it to configureFlutterEngine.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

	private FlutterEngine flutterEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flutterEngine = new FlutterEngine(this);
		configureFlutterEngine(flutterEngine);
	}

	public FlutterEngine getFlutterEngine() {
		return flutterEngine;
	}

	/**
	 * Empty here; Flutter's version also registers the app's generated plugins.
	 */
	public void configureFlutterEngine(FlutterEngine flutterEngine) {
	}

}
