/*
 * Robolectric tests of the util helpers. Each case drives one helper against Robolectric shadows
 * or a registered provider and checks what it can observe: the chooser intent and saved bytes when
 * an image is shared, the indices a Selecter reports, a transaction's result when it throws,
 * compression under a tiny size limit, the ring's player being released, and the device id built
 * from the telephony id.
 */
package com.norlario.cherongyi.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.wifi.WifiManager
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.view.View
import com.norlario.cherongyi.LegacyMediaStore
import com.norlario.cherongyi.ServerTest
import com.norlario.cherongyi.util.db.DbTable
import com.norlario.cherongyi.util.selecter.SelectItem
import com.norlario.cherongyi.util.selecter.Selecter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowMediaPlayer
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream

/** The utilities' rules that the screens rest on: sharing, selection, transactions, images, sounds, device id. */
@RunWith(RobolectricTestRunner::class)
class UtilTest : ServerTest() {

    @Test
    fun sharedImageIsTheOneAskedFor() {
        val media = LegacyMediaStore()
        // Inserts that shareImg makes through the MediaStore authority land in LegacyMediaStore,
        // whose recorded paths the last assertion reads back.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media)
        SysUtil.shareImg(Robolectric.buildActivity(Activity::class.java).setup().get(), files("img/car.png"))
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // single() fails unless exactly one file was stored, and its bytes must match the bundled
        // car.png resource.
        assertArrayEquals(StubServer::class.java.getResourceAsStream("/stubserver/img/car.png")!!.readBytes(), File(media.paths.single()).readBytes())
    }

    @Test
    fun aFirstClickOnTheFirstItemIsReported() {
        val picked = ArrayList<Int>()
        val selecter = Selecter()
        val views = List(2) { View(app) }
        // The selectIn and selectOut bodies stay empty because only the indices the listener
        // receives are checked.
        views.forEach { selecter.add(object : SelectItem(it) { override fun selectIn() {}; override fun selectOut() {} }) }
        selecter.addOnSelectListener { _, index -> picked.add(index) }
        views[0].performClick()
        views[0].performClick() // the same again changes nothing
        views[1].performClick()
        // Index 0 is reported by the first click and not by the repeat, then index 1 is reported,
        // which gives [0, 1].
        assertEquals(listOf(0, 1), picked)
    }

    @Test
    fun aTransactionThatThrowsIsNotReportedDone() {
        // The lambda throws, so goTransaction must return false rather than let the exception
        // escape, because an escaping exception would fail the test.
        assertFalse(DbTable("t", "CREATE TABLE t(id INT)").goTransaction { throw IllegalStateException() })
    }

    @Test
    fun anImageStillTooLargeAtLowQualityEndsAtQualityZero() {
        val photo = File(app.cacheDir, "big.jpg")
        // A 400x300 bitmap saved at quality 100 is far above the one-byte limit set next.
        FileOutputStream(photo).use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // A one-byte limit can never be met, so compressSize has to stop at its lowest quality and
        // still return a non-empty file.
        ImgUtil.setMaxSize(1)
        try {
            assertTrue(ImgUtil.compressSize(photo.path).length() > 0)
        } finally {
            // The limit outlives this test, so it is set back to 1024 * 600 = 614400 even when the
            // assertion fails.
            ImgUtil.setMaxSize(1024 * 600)
        }
    }

    @Test
    fun ringReleasesItsPlayer() {
        // Every clip reports a duration of 300 ms and no preparation delay, so the player can
        // finish playing.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        var player: ShadowMediaPlayer? = null
        // Captures the shadow of the player that ring creates.
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        SysUtil.ring(app)
        // END is the shadow's state after release(). player!! fails if ring created no player.
        waitUntil { player!!.state == ShadowMediaPlayer.State.END }
    }

    @Test
    fun deviceIdSkipsTheMacEveryDeviceShares() {
        // Without this permission the telephony id set below could not be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId("860000000000001")
        // Precondition: Robolectric reports the placeholder MAC, so the id below must come from
        // the telephony id path.
        assertEquals("02:00:00:00:00:00", (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.macAddress)
        assertEquals("aimei860000000000001", SysUtil.getDeviceId(app))
    }
}
