/*
 * Tracks a session's lock state and remaining seconds, exposing both as read-only StateFlows.
 * unlock starts either a timed session or an unlimited one marked by -1, and lock cancels the
 * countdown and resets the counters to zero. A timed session runs one background coroutine that
 * ticks once a second until expiry, and each new countdown cancels the previous timerJob.
 */
package uz.gamepos.agent.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TimerService {
    private val _state = MutableStateFlow(TimerState.LOCKED)
    val state: StateFlow<TimerState> = _state.asStateFlow()

    private val _remainingSeconds = MutableStateFlow(0L)
    val remainingSeconds: StateFlow<Long> = _remainingSeconds.asStateFlow()
    
    private val _totalPlannedSeconds = MutableStateFlow(0L)
    val totalPlannedSeconds: StateFlow<Long> = _totalPlannedSeconds.asStateFlow()

    private var timerJob: Job? = null

    /**
     * Positive minutes set both counters to minutes times 60 (5 gives 300) and start counting;
     * null, zero or negative minutes open an unlimited session with no countdown.
     */
    fun unlock(minutes: Long?) {
        timerJob?.cancel()
        if (minutes != null && minutes > 0) {
            _remainingSeconds.value = minutes * 60
            _totalPlannedSeconds.value = minutes * 60
            _state.value = TimerState.RUNNING
            startCountdown()
        } else {
            // Open session without a time limit
            _remainingSeconds.value = -1L
            _totalPlannedSeconds.value = -1L
            _state.value = TimerState.RUNNING
        }
    }

    fun addTime(minutes: Long) {
        if (_remainingSeconds.value == -1L) return // can't add time to an unlimited session
        // Negative values other than the -1 sentinel are treated as zero, so 10 minutes added to 0
        // gives 600.
        val current = if (_remainingSeconds.value < 0) 0L else _remainingSeconds.value
        _remainingSeconds.value = current + (minutes * 60)
        _totalPlannedSeconds.value = _totalPlannedSeconds.value + (minutes * 60)
        // Only an expired session restarts its countdown; a locked session keeps the added seconds
        // but stays locked.
        if (_state.value == TimerState.TIME_EXPIRED) {
            _state.value = TimerState.RUNNING
            startCountdown()
        }
    }

    fun lock() {
        timerJob?.cancel()
        _remainingSeconds.value = 0
        _totalPlannedSeconds.value = 0
        _state.value = TimerState.LOCKED
    }
    
    /**
     * 150 of 600 seconds left gives 0.25; locked and unlimited sessions report 1.0.
     */
    fun getProgress(): Float {
        val total = _totalPlannedSeconds.value
        val rem = _remainingSeconds.value
        if (total <= 0 || rem < 0) return 1.0f
        return (rem.toFloat() / total.toFloat()).coerceIn(0f, 1f)
    }

    private fun startCountdown() {
        timerJob?.cancel()
        timerJob = CoroutineScope(Dispatchers.Default).launch {
            while (isActive) {
                delay(1000)
                if (_remainingSeconds.value == -1L) continue
                if (_remainingSeconds.value > 0) {
                    _remainingSeconds.update { if (it > 0) it - 1 else it }
                } else {
                    // Expiry is only set from RUNNING, so a session locked meanwhile stays LOCKED.
                    _state.compareAndSet(TimerState.RUNNING, TimerState.TIME_EXPIRED)
                    break
                }
            }
        }
    }
}
