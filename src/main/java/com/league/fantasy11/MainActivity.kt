/*
 * Starts the Flutter UI and registers a WebViewFactory, given this activity, under the view type
 * upi_web_view. Dart code that creates a platform view with that type string therefore gets a web
 * view made by that factory.
 */
package com.league.fantasy11

import app.webbridge.WebViewFactory
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * The app's launcher: a Flutter activity whose pages can embed a web view with the UPI app bridge.
 */
class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.platformViewsController.registry
            .registerViewFactory(WEB_VIEW_TYPE, WebViewFactory(this))
    }

    companion object {
        const val WEB_VIEW_TYPE = "upi_web_view"
    }
}
