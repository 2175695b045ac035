/*
 * Checks two library helpers: IoUtils, for its line separator and close handling, and
 * createCoroutine with intercepted, whose started block completes only after its suspension point
 * is resumed.
 */
package app.io

import app.coroutines.createCoroutine
import app.coroutines.intercepted
import java.io.Closeable
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class LibraryPartsTest {

    @Test
    fun ioUtilsLineSeparatorAndCloseHandler() {
        assertEquals(System.lineSeparator(), IoUtils.LINE_SEPARATOR)
        val failure = IOException("close failed")
        val failing = Closeable { throw failure }
        var handled: IOException? = null
        // The handler receives the exact IOException that close threw; closeSilently below passes
        // only if it swallows the same failure.
        IoUtils.closeWithHandler(failing) { handled = it }
        assertSame(failure, handled)
        IoUtils.closeSilently(failing)
    }

    @Test
    fun createCoroutineRunsSuspendBlockToCompletion() {
        var resumeLater: Continuation<Int>? = null
        val block: suspend String.() -> Int = { length + suspendCoroutine<Int> { resumeLater = it } }
        var result: Result<Int>? = null
        // resume(Unit) runs the block up to suspendCoroutine, which stores its continuation, so
        // nothing completes yet; resuming that continuation with 4 finishes with 3 + 4 = 7.
        block.createCoroutine("abc", Continuation(EmptyCoroutineContext) { result = it })
            .intercepted().resume(Unit)
        assertEquals(null, result)
        resumeLater!!.resume(4)
        assertEquals(7, result!!.getOrThrow())
    }
}
