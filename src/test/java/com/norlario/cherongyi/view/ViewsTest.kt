/*
 * Robolectric tests of custom views: the phone grouping of FormatEditText, the callback of
 * PickerDialog from a direct select and from a tap in its shown list, and scrolling with
 * XScrollView and XScroller. The plain Application in the config keeps the app's own Application
 * class from starting.
 */
package com.norlario.cherongyi.view

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.text.Selection
import android.view.View
import android.view.animation.LinearInterpolator
import com.norlario.cherongyi.view.dialog.PickerDialog
import com.norlario.cherongyi.view.xview.XScrollView
import com.norlario.cherongyi.view.xview.XScroller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun phoneIsShownInGroupsAndReadWithoutThem() {
        // Digits are appended one at a time, as if typed, so the formatting runs on each change.
        val edit = FormatEditText(activity)
        "13800138000".forEach { edit.text.append(it) }
        // subSequence gives the shown 3-4-4 grouping, while toString on the same text gives the 11
        // bare digits, so both are checked.
        assertEquals("138 0013 8000", edit.text.subSequence(0, edit.length()).toString())
        assertEquals("13800138000", edit.text.toString())

        // Deleting the digit after a separator drops the separator too.
        edit.setText("1380")
        // With the cursor at the end, the delete acts as a backspace. The shown "138 0" loses its
        // "0", and the separator left before it is dropped as well.
        Selection.setSelection(edit.text, edit.length())
        edit.text.delete(edit.length() - 1, edit.length())
        assertEquals("138", edit.text.subSequence(0, edit.length()).toString())
    }

    @Test
    fun pickerCallsBackWithIndexAndText() {
        val picked = ArrayList<String>()
        val picker = PickerDialog(activity, listOf("12", "24", "36"), object : PickerDialog.PickerCallback {
            override fun ok(position: Int, text: String) {
                picked.add("$position:$text")
            }

            override fun cancel() {}
        })
        // No choice is made until select or a tap.
        assertFalse(picker.isSelect)
        // select(2) reports position 2 with its text "36" and records the index.
        picker.select(2)
        assertEquals(listOf("2:36"), picked)
        assertEquals(2, picker.index)

        // A tap in the shown list goes the same way and closes the dialog.
        picker.show()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // A tap on row 1 must report "1:24", set the index to 1 and dismiss the dialog.
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals(listOf("2:36", "1:24"), picked)
        assertTrue(picker.isSelect && picker.index == 1 && !dialog.isShowing)
    }

    @Test
    fun scrollViewMadeInCodeScrollsAndScrollerEndsAtItsTarget() {
        // There is no assertion here: the view built in code only has to lay out and compute a
        // scroll without throwing.
        XScrollView(activity).apply { addView(View(activity)) }.computeScroll()

        val scroller = XScroller(LinearInterpolator())
        // This moves by 100 on each axis over 20 ms, from (0, 0) to (100, 100).
        scroller.startScroll(0, 0, 100, 100, 20)
        var y = 0
        // The sleep lets real time pass between steps. y is only updated while the scroller is
        // running, so it equals 100 only if the last running step already reached the target.
        while (scroller.computeScrollOffset()) { y = scroller.getCurrY(); Thread.sleep(5) }
        assertEquals(100, y)
        assertEquals(100, scroller.getCurrX())
        scroller.finish()
    }
}
