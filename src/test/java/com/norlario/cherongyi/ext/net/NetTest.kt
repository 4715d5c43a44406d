/*
 * Checks that a transfer which fails midway is reported through the callback's error(), for an
 * Http3 get and post against cutUrl and for a MyGlide download of a file the server lacks.
 */
package com.norlario.cherongyi.ext.net

import com.norlario.cherongyi.ServerTest
import com.norlario.cherongyi.ext.glide.MyGlide
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Transfers that fail midway reach the callback's error(), not silence or a success. */
@RunWith(RobolectricTestRunner::class)
class NetTest : ServerTest() {

    /**
     * Starts one request and waits until either callback has set got, then returns which one
     * fired; a success that arrives first makes the assertion fail rather than pass.
     */
    private fun answer(request: (ResultCallback) -> Unit): String {
        var got: String? = null
        request(object : ResultCallback() {
            override fun response(result: String) { got = "response" }
            override fun error() { got = "error" }
        })
        waitUntil { got != null }
        return got!!
    }

    @Test
    fun aBodyCutShortIsAnError() {
        assertEquals("error", answer { Http3.get(cutUrl("a"), it) })
        assertEquals("error", answer { Http3.post(cutUrl("a"), it) })
    }

    @Test
    fun aFailedGlideDownloadIsAnError() {
        var failed = false
        // MyGlide.down is called from a new thread, and the test only waits for error() to set the
        // failed flag.
        Thread {
            MyGlide.down(files("img/none.png"), object : FileCallback() {
                override fun response(file: File) {}
                override fun onChange(len: Long, now: Long) {}
                override fun error() { failed = true }
            })
        }.start()
        waitUntil { failed }
    }
}
