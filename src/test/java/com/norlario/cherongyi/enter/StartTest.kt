/*
 * Launches SplashActivity under Robolectric and checks which activity it routes to, by reading the
 * intent that started() returns after each launch. The route depends on the SharedManager flag
 * "isDirect" and on UserModel.token and status, which each test sets before it starts the splash;
 * signIn() supplies a token the server accepts. The guide test pages to the last of three images
 * and taps it, then launches the splash a second time to show the guide is not offered again.
 */
package com.norlario.cherongyi.enter

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.widget.ImageView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ServerTest
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.active.enter.LeaderActivity
import com.norlario.cherongyi.active.enter.LoginActivity
import com.norlario.cherongyi.active.enter.SplashActivity
import com.norlario.cherongyi.entity.SharedManager
import com.norlario.cherongyi.model.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** E1 start routing and E2 first-run guide, from the launcher activity. */
@RunWith(RobolectricTestRunner::class)
class StartTest : ServerTest() {

    /**
     * Only builds the activity and returns what started() gives, so the result is the route the
     * splash chose during setup.
     */
    private fun startSplash(): Intent {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return started()
    }

    @Test
    fun e2_firstRunShowsGuideOnceThenLogin() {
        val guide = startSplash()
        assertEquals(LeaderActivity::class.java.name, guide.component!!.className)
        val leader = Robolectric.buildActivity(LeaderActivity::class.java, guide).setup().get()
        val pager = leader.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        pager.setCurrentItem(2, false)
        val last = pager.getChildAt(pager.childCount - 1) as ImageView
        // The tap on the last page is sent as a raw ACTION_UP touch at (1,1) on the pager's last
        // child, after the pager jumps to index 2 without animation.
        last.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertTrue(leader.isFinishing)
        // A second launch goes straight to login, so the guide appears only on the first run.
        assertEquals(LoginActivity::class.java.name, startSplash().component!!.className)
    }

    @Test
    fun e1_verifiedTokenGoesToMain() {
        SharedManager.putBoolean("isDirect", true)
        signIn()
        assertEquals(MainActivity::class.java.name, startSplash().component!!.className)
    }

    @Test
    fun e1_otherStatusRefreshesThenLoginForwards() {
        SharedManager.putBoolean("isDirect", true)
        signIn()
        // With a status other than the one signIn() left, the splash refreshes the user, which
        // comes back as 2, and routes to LoginActivity; building LoginActivity from that same
        // intent then forwards to MainActivity.
        UserModel.status = 1
        val login = startSplash()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(2, UserModel.status)
        Robolectric.buildActivity(LoginActivity::class.java, login).setup()
        assertEquals(MainActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun e1_refusedTokenEndsAtLoginWithTokenCleared() {
        SharedManager.putBoolean("isDirect", true)
        // A token the server does not know makes the splash end at login with UserModel.token
        // emptied.
        UserModel.token = "no-such-token"
        UserModel.status = 0
        assertEquals(LoginActivity::class.java.name, startSplash().component!!.className)
        assertEquals("", UserModel.token)
    }
}
