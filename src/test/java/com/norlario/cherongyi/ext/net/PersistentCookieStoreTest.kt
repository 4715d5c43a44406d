/*
 * Checks that PersistentCookieStore keeps cookies across instances built on the same application
 * context. A cookie with the same name replaces the older one, lookups match on host and path, and
 * adding an expired cookie removes the stored one.
 */
package com.norlario.cherongyi.ext.net

import android.app.Application
import org.robolectric.RuntimeEnvironment
import okhttp3.Cookie
import okhttp3.HttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersistentCookieStoreTest {

    private val context = RuntimeEnvironment.getApplication()
    private val url = HttpUrl.parse("http://127.0.0.1:18080/app/login")!!

    private fun cookie(text: String) = Cookie.parse(url, text)!!

    @Test
    fun cookiesOutliveTheStoreAndExpiredOnesAreDropped() {
        val store = PersistentCookieStore(context)
        store.add(url, cookie("sid=abc; Max-Age=3600; Path=/"))
        store.add(url, cookie("lang=zh; Path=/app"))
        store.add(url, cookie("sid=def; Max-Age=3600; Path=/"))

        val restarted = PersistentCookieStore(context)
        // The second sid replaced the first, so two cookies remain; only sid has Path=/ and so
        // also matches /files/a.png, lang is limited to /app, and a different host gets nothing.
        assertEquals(listOf("lang=zh", "sid=def"), restarted.get(url).map { "${it.name()}=${it.value()}" }.sorted())
        assertEquals(listOf("sid"), restarted.get(HttpUrl.parse("http://127.0.0.1:18080/files/a.png")!!).map { it.name() })
        assertEquals(0, restarted.get(HttpUrl.parse("http://example.org/app/login")!!).size)

        // Adding sid again with Max-Age=0 removes it, and a store built fresh afterwards still
        // sees only lang.
        restarted.add(url, cookie("sid=; Max-Age=0; Path=/"))
        assertEquals(listOf("lang"), PersistentCookieStore(context).get(url).map { it.name() })
    }
}
