/*
 * Walks the app from its launcher activity through each screen it opens by itself, up to eight,
 * inside Robolectric with native graphics so the views really render. run resolves the launch
 * intent, builds that activity through setup and passes it to show, then runs the main looper in
 * 50 ms steps while watching for the next started activity, which becomes the next screen. collect
 * walks the decor view tree depth-first into a shared text list; show prints that list and draws
 * the whole window into a PNG under target.
 */
package com.norlario.cherongyi

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's start in its host: Robolectric creates App from the manifest and launches the launcher
 * activity; each screen it then opens within a few seconds of its clock is printed (name, visible
 * texts) and saved as target/screen-N-Name.png. Run: mvn -B test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun : ServerTest() {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 0
        // The cap of eight screens stops the run if screens keep opening one another.
        while (intent != null && screen < 8) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            show(activity, ++screen)
            // Cleared first, so the loop ends when nothing is started during the wait below.
            intent = null
            // 60 rounds of 50 ms give three seconds of looper clock; the real sleep lets
            // background threads deliver their answers.
            for (i in 0 until 60) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
                // nextStartedActivity pops the oldest started intent; null means keep idling.
                intent = shadowOf(app).nextStartedActivity ?: continue
                break
            }
        }
    }

    private fun show(activity: Activity, n: Int) {
        val root = activity.window.decorView
        val texts = ArrayList<String>()
        collect(root, texts)
        println("SCREEN $n ${activity.javaClass.simpleName}: ${texts.joinToString(" | ")}")
        // createBitmap throws on a zero width or height, which a decor view that has not been laid
        // out would report.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream("target/screen-$n-${activity.javaClass.simpleName}.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
