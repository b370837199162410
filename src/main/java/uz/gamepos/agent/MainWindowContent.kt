/*
 * Shows AgentApp in a window that keeps input blocked and keeps itself in front while composed. A
 * 500 ms polling loop and a focus-loss listener both raise and refocus the window, and the loop
 * also re-maximizes it. All of these are tied to this composable's lifetime: leaving the
 * composition unblocks input, removes the listener and cancels the loop.
 */
package uz.gamepos.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.window.FrameWindowScope
import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener
import kotlinx.coroutines.delay
import uz.gamepos.agent.network.AgentClient
import uz.gamepos.agent.service.InputBlocker
import uz.gamepos.agent.service.TimerService

@Composable
internal fun FrameWindowScope.MainWindowContent(
    timerService: TimerService,
    agentClient: AgentClient
) {
    val awtWindow = window

    // ── InputBlocker: oyna ko'rsatilganda yoqiladi, yopilganda o'chiriladi ──
    LaunchedEffect(Unit) {
        // This runs once on first composition, and the matching unblock sits in the
        // DisposableEffect below, so the two calls bracket this composable's presence.
        InputBlocker.block()
    }
    DisposableEffect(Unit) {
        onDispose { InputBlocker.unblock() }
    }

    // ── Focus watchdog: oynaning fokusini qaytaradi ────────────────────────
    // Har 500ms da oyna oldinga chiqariladi va fokus so'raladi
    LaunchedEffect(Unit) {
        // The loop ends only when the effect's coroutine is cancelled on disposal, and delay is
        // where that cancellation takes effect.
        while (true) {
            delay(500)
            // Exceptions from the AWT calls are swallowed so a single failure does not stop the
            // watchdog.
            try {
                awtWindow.toFront()
                if (!awtWindow.isFocused) awtWindow.requestFocus()
                // Oyna to'liq kattalashtirilmagan bo'lsa, qayta kattalashtiradi
                if (awtWindow.extendedState != java.awt.Frame.MAXIMIZED_BOTH) {
                    awtWindow.extendedState = java.awt.Frame.MAXIMIZED_BOTH
                }
            } catch (_: Exception) {}
        }
    }

    // ── Qo'shimcha himoya: WindowFocusListener ─────────────────────────────
    DisposableEffect(Unit) {
        val listener = object : WindowFocusListener {
            override fun windowLostFocus(e: WindowEvent?) {
                try {
                    awtWindow.toFront()
                    awtWindow.requestFocus()
                } catch (_: Exception) {}
            }
            override fun windowGainedFocus(e: WindowEvent?) {}
        }
        awtWindow.addWindowFocusListener(listener)
        // Removing the listener on dispose stops it from refocusing a window after this
        // composition is gone.
        onDispose { awtWindow.removeWindowFocusListener(listener) }
    }

    AgentApp(
        timerService = timerService,
        agentClient  = agentClient
    )
}
