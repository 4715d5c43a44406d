/*
 * Shows three guide images in a swipeable pager and moves on to login once the user lifts a finger
 * on the last image. onCreate sets up the adapter, then fills it with the three images. Leaving
 * through the last page opens LoginActivity, stores the isDirect flag, finishes this screen and
 * releases all three images.
 */
package com.norlario.cherongyi.active.enter

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.widget.ImageView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.entity.SharedManager
import com.norlario.cherongyi.util.SysUtil
import com.norlario.cherongyi.util.WindowUtil

/**
 * Guide pages shown before login; touching the last page goes on to login.
 */
class LeaderActivity : BaseActivity() {
	/**
	 * Stays null until init runs; initImg dereferences it with !!.
	 */
	private var adapter: LeaderAdapter? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		WindowUtil.topBarAlpha(this)
		setContentView(R.layout.leader_activity)

		// The order matters: initImg uses adapter!!, so calling it before init would throw a
		// NullPointerException.
		init()
		initImg()
	}

	private fun init() {
		adapter = LeaderAdapter(this)
		val viewPager = findViewById<ViewPager>(R.id.viewPager)
		viewPager.adapter = adapter
	}

	private fun initImg() {
		val img1 = ImageView(this)
		val img2 = ImageView(this)
		val img3 = ImageView(this)
		img1.setImageResource(R.mipmap.leader_1)
		img2.setImageResource(R.mipmap.leader_2)
		img3.setImageResource(R.mipmap.leader_3)

		adapter!!.addView(img1)
		adapter!!.addView(img2)
		adapter!!.addView(img3)

		// Only ACTION_UP on the third image acts. Other actions return false, so they go on to the
		// view's own touch handling.
		img3.setOnTouchListener { _, event ->
			if (event.action == MotionEvent.ACTION_UP) {
				startActivity(Intent(activity, LoginActivity::class.java))
				// Stores true under the key isDirect once the guide has been passed.
				SharedManager.putBoolean("isDirect", true)
				finish()
				WindowUtil.transAlphaIn(activity)
				SysUtil.releaseImageView(img1)
				SysUtil.releaseImageView(img2)
				SysUtil.releaseImageView(img3)
				true
			} else {
				false
			}
		}
		// The pages were added after the adapter was attached, so the pager has to be told that
		// its count went from 0 to 3.
		adapter!!.notifyDataSetChanged()
	}
}
