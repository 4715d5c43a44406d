/*
 * Login screen. It pre-fills the phone field, then posts phone and password to "login". On success
 * it stores the token, loads "user/currentUser" into UserModel and sets the push alias, and only
 * then calls toMain. If a token is already stored when the screen is created, it skips the form
 * and calls toMain at once.
 */
package com.norlario.cherongyi.active.enter

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.active.enter.verify.UserVerifyActivity
import com.norlario.cherongyi.entity.UmManager
import com.norlario.cherongyi.model.SysModel
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.LogUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.AlphaButton
import com.norlario.cherongyi.view.AlphaTextView
import com.norlario.cherongyi.view.ClearEditText
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import com.fennetra.json.Json

class LoginActivity : BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		WindowUtil.topBarAlpha(this)
		setContentView(R.layout.login_activity)

		init()
		initClick()

		// Runs after the views are set up, so a stored token bypasses the form.
		if (UserModel.token.length != 0) toMain()
	}

	/**
	 * With status 0 the verify screen opens over this activity, which stays alive; any other
	 * status opens MainActivity and finishes login.
	 */
	internal fun toMain() {
		if (UserModel.status == 0) {  //未认证
			startActivity(Intent(activity, UserVerifyActivity::class.java))
		} else {      //已认证
			startActivity(Intent(activity, MainActivity::class.java))
			finish()
			WindowUtil.transAlphaIn(activity)
		}
	}

	private fun init() {
		findViewById<ClearEditText>(R.id.editPhone).setText(UserModel.phone)
		// Places the cursor after the pre-filled phone number.
		findViewById<ClearEditText>(R.id.editPhone).setSelection(findViewById<ClearEditText>(R.id.editPhone).length())
		findViewById<ClearEditText>(R.id.editPass).setOnEditorActionListener { _, actionId, _ ->
			if (actionId == EditorInfo.IME_ACTION_DONE) onButtonLogin()
			// Returning false lets the default handling of the editor action continue after the
			// login attempt.
			false
		}
	}

	private fun initClick() {
		findViewById<AlphaTextView>(R.id.buttonRegister).setOnClickListener { startActivity(Intent(activity, RegisterActivity::class.java)) }
		findViewById<AlphaTextView>(R.id.buttonForget).setOnClickListener { startActivity(Intent(activity, ModifyPassActivity::class.java)) }
		findViewById<AlphaButton>(R.id.buttonLogin).setOnClickListener { onButtonLogin() }
	}

	private fun onButtonLogin() {
		// trim yields a CharSequence, so it is converted with toString before it is stored in
		// UserModel. For example, " 123 " becomes "123".
		val phone = findViewById<ClearEditText>(R.id.editPhone).text.trim()
		if (phone.isEmpty()) {
			toast.show("手机号不能为空！")
			return
		}
		val pass = findViewById<ClearEditText>(R.id.editPass).text.trim()
		if (pass.isEmpty()) {
			toast.show("密码不能为空！")
			return
		}

		// Push registration starts on every attempt that passes both checks, whatever the login
		// result. Its outcome is only logged.
		PushAgent.getInstance(application).register(object : IUmengRegisterCallback {
			override fun onSuccess(deviceToken: String) {
				LogUtil.d("注册成功：deviceToken：-------->  $deviceToken")
			}

			override fun onFailure(s: String, s1: String) {
				LogUtil.e("注册失败：-------->  s:$s,s1:$s1")
			}
		})

		val param = Json().put("phone", phone).put("password", pass)
		Urls.post("login", param, toast, progress) {
			if (it.flag) {
				UserModel.phone = phone.toString()
				// The token is set before user/currentUser is requested. If that request fails,
				// the token stays set, and the next onCreate jumps straight to toMain.
				UserModel.token = it.getString("token")
				Urls.get("user/currentUser") { netBean ->
					if (netBean.flag) {
						ToastUtil.show(activity, "登录成功！")
						SysModel.setIsLocation(true)
						UserModel.name = netBean.getString("name")
						UserModel.userId = netBean.getString("userId")
						// authStatus decides which branch toMain takes.
						UserModel.status = netBean.getInt("authStatus")
						UserModel.role = netBean.getString("roleName")
						UserModel.company = netBean.getString("company")
						UserModel.customPhone = netBean.getString("phone")

						// Navigation waits until the alias is set. The callback body is wrapped in
						// runOnUiThread, so toMain and the toast run on the main thread.
						UmManager.initAlias(UTrack.ICallBack { success, s ->
							runOnUiThread {
								if (success) {
									toMain()
								} else {
									toast.show("Alias设置出错，请检查网络！$s")
								}
							}
						})
					} else {
						// Shows the server's message from user/currentUser, and the screen stays
						// on login.
						toast.show(netBean.msg)
					}
				}
			} else {
				// Shows the server's login failure message, and nothing is stored.
				toast.show(it.msg)
			}
		}
	}
}
