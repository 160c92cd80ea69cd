package com.galvivo.core.gamepad

import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GamepadDebugTest {
    @Test
    fun dbg() {
        ShadowChoreographer.setPaused(true)
        var n = 0
        val times = mutableListOf<Long>()
        val cb = object : Choreographer.FrameCallback {
            override fun doFrame(t: Long) {
                n++
                if (n < 8) times += t / 1000000
                if (n < 10000) Choreographer.getInstance().postFrameCallback(this)
            }
        }
        val start = SystemClock.uptimeMillis()
        Choreographer.getInstance().postFrameCallback(cb)
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        println("DBG n=$n times=$times clock=${SystemClock.uptimeMillis() - start} start=$start")
    }
}
