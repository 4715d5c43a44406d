package com.norlario.cherongyi

import android.content.Intent
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.norlario.cherongyi.model.UserModel
import org.junit.After
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.InetSocketAddress

/** Base of the tests that talk to the stand-in server: it runs in-process on a free port, and both address settings point at it. */
abstract class ServerTest {
    companion object {
        lateinit var server: StubServer

        /** Announces 1000 bytes, sends 10 and closes: a transfer that breaks off midway. */
        private val cut by lazy {
            HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/") { it.sendResponseHeaders(200, 1000); it.responseBody.write(ByteArray(10)); it.close() }
                start()
            }
        }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            if (!::server.isInitialized) server = StubServer.start(0)
            // Each Robolectric sandbox (e.g. another graphics mode) loads this class again with its own server, so re-point the settings for every class.
            System.setProperty("cherongyi.base", "http://127.0.0.1:${server.port()}/app/")
            System.setProperty("cherongyi.versionUrl", "http://127.0.0.1:${server.port()}/JeeTest/Main")
        }
    }

    val app get() = RuntimeEnvironment.getApplication()

    fun files(name: String) = "http://127.0.0.1:${server.port()}/files/$name"

    fun cutUrl(name: String) = "http://127.0.0.1:${cut.address.port}/$name"

    /** The next activity started by anyone, waiting for it while the main looper runs. */
    fun started(): Intent {
        var intent: Intent? = null
        waitUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    /** ButterKnife's click debounce re-enables clicks from a task posted on the main looper; run it before the looper is reset, or later tests' clicks are dropped. */
    @After
    fun runPostedTasks() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [done] holds: the app's network answers arrive there. */
    fun waitUntil(timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting")
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for [ms], e.g. until every answer to requests sent together has come. */
    fun settle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        waitUntil { System.currentTimeMillis() > end }
    }

    /** Signs in as the seeded agent (or another account) the way LoginActivity stores it, for tests that start behind the login. */
    fun signIn(phone: String = StubServer.AGENT_PHONE, password: String = StubServer.AGENT_PASSWORD) {
        val token = server.login(phone, password)
        val user = server.currentUser(token)
        UserModel.phone = phone
        UserModel.token = token
        UserModel.userId = user.get("userId").asString
        UserModel.name = user.get("name").asString
        UserModel.status = user.get("authStatus").asInt
        UserModel.role = user.get("roleName").asString
        UserModel.company = user.get("company").asString
        UserModel.customPhone = user.get("phone").asString
    }
}
