/*
 * Shows one image URL in photoView, with a progress view until MyGlide's callback fires.
 * PhotoAdapter sets url before the fragment is attached, and url is written to the saved state so
 * a recreated fragment reads it back in onCreateView. A tap toggles PhotoActivity's bottom bar
 * according to whether it is GONE, and a long press always shows it.
 */
package com.norlario.cherongyi.active.pub.photoview

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norlario.cherongyi.R
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.ext.glide.MyGlide

import kotlinx.android.synthetic.main.photo_fragment.*

class PhotoFragment : Fragment() {

    var url: String? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            // With no saved state the !! throws and is swallowed, keeping the url set by the
            // adapter.
            url = savedInstanceState!!.getString("url")
        } catch (e: Exception) {
        }
        return inflater!!.inflate(R.layout.photo_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        displayPhotoView()

        // 点击
        photoView.setOnPhotoTapListener { _, _, _ ->
            PhotoActivity.displayBottom(PhotoActivity.viewBottom.visibility == View.GONE)
        }
        // 长按
        photoView.setOnLongClickListener {
            PhotoActivity.displayBottom(true);
            // Returning true consumes the long press.
            true
        }
    }

    private fun displayPhotoView() {
        // With no url nothing loads and the progress view keeps its layout visibility.
        if (url != null) {
            progress.visibility = View.VISIBLE
            MyGlide.display(photoView, url, object : CallBack {
                override fun logic() {
                    progress.visibility = View.GONE
                }
            })
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        if (outState != null) {
            outState.putString("url", url)
        }
        super.onSaveInstanceState(outState)
    }
}
