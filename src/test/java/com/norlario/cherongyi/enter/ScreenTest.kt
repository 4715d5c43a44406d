package com.norlario.cherongyi.enter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ServerTest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Helpers for driving this area's screens against the stand-in server. */
abstract class ScreenTest : ServerTest() {

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T = Robolectric.buildActivity(type, intent).setup().get()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()


    /** Taps the screen's "get code" button and returns the code the server sent to [phone]. */
    fun Activity.code(phone: String): String {
        click(R.id.buttonGetValidate)
        waitUntil { findViewById<TextView>(R.id.buttonGetValidate).text.endsWith("秒后重发") }
        return server.lastCode(phone)
    }

    /** A fresh unverified account with password 123456, made through the server's own register call. */
    fun newAccount(phone: String) {
        fun post(path: String, body: String) = (URL("http://127.0.0.1:${server.port()}/app/$path").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            outputStream.use { it.write(body.toByteArray()) }
            inputStream.use { it.readBytes() }
        }
        post("common/sendIdentifyCode", """{"phone":"$phone"}""")
        post("user/register", """{"phone":"$phone","password":"123456","identifyCode":"${server.lastCode(phone)}"}""")
    }
}
