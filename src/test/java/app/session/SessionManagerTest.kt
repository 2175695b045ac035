/*
 * Checks, under Robolectric, how SessionManager picks a browser from connection options and how
 * its entries go through binding and removal. installBrowser must run first in each test. It makes
 * the shadow package manager report one package with both a custom-tabs service and an http viewer
 * activity, and it makes binding that service hand out a TabsService. Each test builds its own
 * SessionManager, so no entries carry over between tests.
 */
package app.session

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import androidx.browser.customtabs.CustomTabsService
import app.options.ConnectionOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val browser = "com.tabs.browser"

    /** The browser side of the custom-tabs service: every call (warmup, newSession) succeeds. */
    private class TabsService : Binder() {
        /**
         * Answers any transaction code with no exception and the int 1, which the calling side
         * reads as boolean true. So warmup and newSession both report success, and returning true
         * marks the call as handled.
         */
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            reply?.writeNoException()
            reply?.writeInt(1)
            return true
        }
    }

    private fun installBrowser() {
        val pm = shadowOf(app.packageManager)
        val service = ComponentName(browser, "$browser.Tabs")
        pm.addServiceIfNotPresent(service)
        pm.addIntentFilterForService(service, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        val activity = ComponentName(browser, "$browser.Browse")
        pm.addActivityIfNotPresent(activity)
        pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http") })
        // From here on, binding this component gives out a TabsService instance, so the session's
        // calls reach the binder above.
        shadowOf(app).setComponentNameAndServiceForBindService(service, TabsService())
    }

    @Test
    fun resolvesBrowserFromOptions() {
        installBrowser()
        val manager = SessionManager()
        // Empty options name no package and do not prefer the default browser, so no entry is
        // expected even though a browser is installed.
        assertNull(manager.getOrCreateSession(app, manager.createOptions(emptyMap<String, Any>())))
        val preferDefault = manager.createOptions(mapOf(ConnectionOptions.KEY_PREFER_DEFAULT to true))
        assertNotNull(manager.getOrCreateSession(app, preferDefault))
        // com.none is not installed, so the expected entry is the one for the next listed package:
        // the same object that findSession returns for it.
        val listed = manager.createOptions(mapOf(ConnectionOptions.KEY_PACKAGES to listOf("com.none", browser)))
        assertSame(manager.findSession(browser), manager.getOrCreateSession(app, listed))
        // A null package name is expected to fail at once with a NullPointerException whose
        // message names packageName.
        val error = assertThrows(NullPointerException::class.java) { manager.findSession(null) }
        assertTrue(error.message!!.contains("packageName"))
    }

    @Test
    fun bindsAndRemovesSessions() {
        installBrowser()
        val manager = SessionManager()
        val options = manager.createOptions(mapOf(ConnectionOptions.KEY_PACKAGES to listOf(browser)))
        val entry = manager.getOrCreateSession(app, options)
        // Creating an entry alone does not bind, so getSession stays null until bindAllSessions
        // runs and the main looper is idled.
        assertNull(manager.getSession(browser))

        manager.bindAllSessions(app)
        // Robolectric posts the connection callback to the main looper, and idling it delivers the
        // callback.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(manager.getSession(browser))

        manager.removeSession(browser)
        // Removal is expected to unbind exactly the one connection made above, drop the entry, and
        // clear the session on the entry the caller still holds.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        assertNull(manager.findSession(browser))
        assertNull(entry.session)
    }
}
