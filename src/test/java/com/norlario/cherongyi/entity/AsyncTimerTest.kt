/*
 * Checks Async.timer with a 500 ms delay, a 1000 ms interval and a count of 3, by advancing
 * Robolectric's main looper by hand and recording the looper that each callback runs on.
 */
package com.norlario.cherongyi.entity

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AsyncTimerTest {

    @Test
    fun ticksExactlyCountTimesOnTheMainLooperAfterTheDelay() {
        val loopers = ArrayList<Looper?>()
        Async.timer(500, 1000, 3, object : CallBack {
            override fun logic() {
                loopers.add(Looper.myLooper())
            }
        })
        val main = shadowOf(Looper.getMainLooper())
        // Ticks fall at 500, 1500 and 2500 ms: none by 499 ms, one at 500 ms, three by 2500 ms,
        // and no fourth however far the clock runs; every tick must land on the main looper.
        main.idleFor(Duration.ofMillis(499))
        assertEquals(0, loopers.size)
        main.idleFor(Duration.ofMillis(1))
        assertEquals(1, loopers.size)
        main.idleFor(Duration.ofMillis(2000))
        assertEquals(3, loopers.size)
        main.idleFor(Duration.ofSeconds(60))
        assertEquals(3, loopers.size)
        loopers.forEach { assertEquals(Looper.getMainLooper(), it) }
    }
}
