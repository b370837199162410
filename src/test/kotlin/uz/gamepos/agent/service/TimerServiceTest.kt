/*
 * Checks TimerService arithmetic: a null-minute unlock ignores addTime and reports -1 seconds with
 * full progress, while 10 plus 5 minutes gives 900 seconds remaining and planned, and lock resets
 * remaining to 0.
 */
package uz.gamepos.agent.service

import org.junit.Assert.assertEquals
import org.junit.Test

class TimerServiceTest {
    @Test
    fun unlimitedSessionsTakeNoAddedTimeAndTimedOnesGrowTheirTotal() {
        val timer = TimerService()
        timer.unlock(null)
        timer.addTime(5)
        assertEquals(TimerState.RUNNING, timer.state.value)
        assertEquals(-1L, timer.remainingSeconds.value)
        assertEquals(1f, timer.getProgress())

        timer.unlock(10)
        timer.addTime(5)
        assertEquals(900L, timer.remainingSeconds.value)
        assertEquals(900L, timer.totalPlannedSeconds.value)

        timer.lock()
        assertEquals(TimerState.LOCKED, timer.state.value)
        assertEquals(0L, timer.remainingSeconds.value)
    }
}
