/*
 * Drives the account screens against the in-process server: login, registration, the SMS code
 * countdown, the agreement page, password reset and verification. Each test starts a screen, types
 * into fields by id and clicks, then checks the toast, the next started activity, the fields of
 * UserModel and the accounts the server holds afterwards. Checks that need a network answer wait
 * on the main looper with waitUntil or started(); refusals made before any request are read right
 * after the click. The login helper does not wait, so each caller chooses what to wait for.
 */
package com.norlario.cherongyi.enter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.active.enter.LoginActivity
import com.norlario.cherongyi.active.enter.ModifyPassActivity
import com.norlario.cherongyi.active.enter.RegisterActivity
import com.norlario.cherongyi.active.enter.verify.UserVerifyActivity
import com.norlario.cherongyi.active.pub.SimpleWebActivity
import com.norlario.cherongyi.model.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** E3–E8: log in, register, SMS code, agreement, password reset, verification. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : ScreenTest() {

    /**
     * Leaves the login request in flight; callers wait on started() or on a toast for its answer.
     */
    private fun login(phone: String, password: String): LoginActivity {
        val a = start(LoginActivity::class.java)
        a.type(R.id.editPhone, phone)
        a.type(R.id.editPass, password)
        a.click(R.id.buttonLogin)
        return a
    }

    @Test
    fun e3_loginVerifiedGoesToMain() {
        val a = login(StubServer.AGENT_PHONE, StubServer.AGENT_PASSWORD)
        // started() runs the main looper until the server's answer starts the next screen.
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertTrue(a.isFinishing)
        // The status must be the same value that e8 expects after a completed verification.
        assertEquals(2, UserModel.status)
        assertTrue(UserModel.isMainRole)
        assertEquals(server.currentUser(UserModel.token).get("name").asString, UserModel.name)
    }

    @Test
    fun e3_loginUnverifiedGoesToVerification() {
        // The test expects this account to be unverified, so login leads to UserVerifyActivity and
        // the login screen stays open.
        val a = login("13800000002", "123456")
        assertEquals(UserVerifyActivity::class.java.name, started().component!!.className)
        assertFalse(a.isFinishing)
    }

    @Test
    fun e3_emptyFieldsAndWrongPasswordStay() {
        val a = start(LoginActivity::class.java)
        // The first two clicks are refused before any request, so the toast is read at once; the
        // wrong password needs the server's answer and is waited for.
        a.click(R.id.buttonLogin)
        assertEquals("手机号不能为空！", toast())
        a.type(R.id.editPhone, StubServer.AGENT_PHONE)
        a.click(R.id.buttonLogin)
        assertEquals("密码不能为空！", toast())
        a.type(R.id.editPass, "wrong-password")
        a.click(R.id.buttonLogin)
        waitUntil { toast() == "密码错误" }
        // A refused login stores no token and starts no screen.
        assertEquals("", UserModel.token)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun e3_tokenTheServerNoLongerKnowsBringsBackLogin() {
        signIn()
        // The server never issued this token, so MainActivity's first request is refused; the test
        // expects the token to be cleared and the login screen to return.
        UserModel.token = "expired-token"
        start(MainActivity::class.java)
        // Each poll pops one started intent, so anything started earlier is skipped until the
        // login screen appears.
        waitUntil { shadowOf(app).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertEquals("", UserModel.token)
        assertEquals("您的Token已失效，请重新登录！", toast())
    }

    @Test
    fun e4_registerThenVerification() {
        val phone = "13766000001"
        val a = start(RegisterActivity::class.java)
        a.type(R.id.editPhone, phone)
        a.type(R.id.editCode, a.code(phone))
        a.type(R.id.editPass, "abc123")
        a.type(R.id.editPass2, "abc123")
        // The agreement must be ticked or registration is refused, as the next test shows.
        a.click(R.id.buttonSelectProtocol)
        a.click(R.id.buttonRegister)
        assertEquals(UserVerifyActivity::class.java.name, started().component!!.className)
        assertTrue(a.isFinishing)
        // A fresh registration carries status 0 and goes on to verification.
        assertEquals(0, UserModel.status)
        // A successful server login proves that the account now exists with this password.
        assertNotNull(server.login(phone, "abc123"))
    }

    @Test
    fun e4_mismatchAgreementAndWrongCodeAreRefused() {
        val phone = "13766000002"
        val a = start(RegisterActivity::class.java)
        a.type(R.id.editPhone, phone)
        a.type(R.id.editPass, "abc123")
        a.type(R.id.editPass2, "abc124")
        // The leading "0" makes a code that cannot match. The refusals come in order: password
        // mismatch, unticked agreement, then the server's wrong-code answer.
        a.type(R.id.editCode, "0" + a.code(phone))
        a.click(R.id.buttonRegister)
        assertEquals("密码输入不一致！", toast())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.imageError).visibility)
        a.type(R.id.editPass2, "abc123")
        a.click(R.id.buttonRegister)
        assertEquals("请先勾选车容易用户协议！", toast())
        a.click(R.id.buttonSelectProtocol)
        a.click(R.id.buttonRegister)
        waitUntil { toast() == "验证码错误" }
        // No account was made, so the server login returns null.
        assertNull(server.login(phone, "abc123"))
        assertFalse(a.isFinishing)
    }

    @Test
    fun e5_codeStartsSixtySecondCountdown() {
        val a = start(ModifyPassActivity::class.java)
        val button = a.findViewById<TextView>(R.id.buttonGetValidate)
        a.type(R.id.editPhone, "13766000003")
        // Requesting a code starts the countdown at once: the label reads 59 seconds and the
        // button is disabled.
        assertNotNull(a.code("13766000003"))
        assertEquals("59秒后重发", button.text.toString())
        assertFalse(button.isEnabled)
        assertEquals("验证码发送成功！", toast())
        // Advancing the looper clock by 60 s runs the whole countdown, which restores the label
        // and re-enables the button.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("获取验证码", button.text.toString())
        assertTrue(button.isEnabled)
    }

    @Test
    fun e6_agreementOpensProtocolPage() {
        val a = start(RegisterActivity::class.java)
        a.click(R.id.buttonProtocol)
        val page = started()
        assertEquals(SimpleWebActivity::class.java.name, page.component!!.className)
        assertEquals("用户协议", page.getStringExtra("name"))
        val url = page.getStringExtra("url")!!
        assertTrue(app.assets.open(url.removePrefix("file:///android_asset/")).use { String(it.readBytes()) }.contains("用户协议"))
    }

    @Test
    fun e7_resetPasswordWithCode() {
        val phone = "13766000004"
        // The phone must belong to an account before its password can be reset.
        newAccount(phone)
        val a = start(ModifyPassActivity::class.java)
        a.type(R.id.editPhone, phone)
        a.type(R.id.editCode, a.code(phone))
        a.type(R.id.editPass, "new456")
        a.type(R.id.editPass2, "new456")
        a.click(R.id.buttonModifyPass)
        // The screen finishes only after the server accepts the reset, and the new password then
        // logs in.
        waitUntil { a.isFinishing }
        assertEquals("密码修改成功！", toast())
        assertNotNull(server.login(phone, "new456"))
    }

    @Test
    fun e8_verifyWithTwoPhotosThenMain() {
        val phone = "13766000005"
        newAccount(phone)
        signIn(phone, "123456")
        // Granted up front so no runtime permission request stands between the click and the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val photo = File(app.cacheDir, "card.jpg")
        // A 64×48 JPEG written to the cache directory is the file that the album result returns.
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val a = start(UserVerifyActivity::class.java)
        // Both photo frames follow the same path: click the frame, choose the album entry in the
        // dialog, then answer the ACTION_PICK request with the file's Uri.
        for (id in intArrayOf(R.id.buttonVisitingCard, R.id.buttonPlace)) {
            val frame = a.findViewById<ViewGroup>(id)
            frame.performClick()
            ShadowAlertDialog.getLatestAlertDialog().window!!.findViewById<View>(R.id.viewAlbum).performClick()
            val pick = shadowOf(a).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            // Child 3 of each frame turns visible once the picked photo has been handled.
            waitUntil { frame.getChildAt(3).visibility == View.VISIBLE }
        }
        // Drains the intents left over from the picks, so started() below sees only the submit's
        // result.
        while (shadowOf(app).nextStartedActivity != null) Unit
        a.type(R.id.editCompany, "顺风汽车服务有限公司")
        a.type(R.id.editName, "赵六")
        a.click(R.id.buttonSubmit)
        // Submitting both photos, the company and the name verifies the account, both in UserModel
        // and on the server.
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertEquals(2, UserModel.status)
        val user = server.currentUser(UserModel.token)
        assertEquals(2, user.get("authStatus").asInt)
        assertEquals("赵六", user.get("name").asString)
    }
}
