/*
 * Decides for each key event whether it is consumed: Ctrl+Shift+R resets the station to setup,
 * Ctrl+Shift+Q quits, and while the timer is locked or expired a fixed set of switching and escape
 * keys is swallowed.
 */
package uz.gamepos.agent

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.window.ApplicationScope
import uz.gamepos.agent.network.AgentClient
import uz.gamepos.agent.service.ConfigService
import uz.gamepos.agent.service.TimerService
import uz.gamepos.agent.service.TimerState

/**
 * Handles keyboard events: global shortcuts (Ctrl+Shift+R / Ctrl+Shift+Q)
 * and event blocking when the timer is locked or expired.
 *
 * Returns true from [invoke] if the event should be consumed (blocked),
 * false if it should propagate normally.
 */
internal class KeyEventHandler(
    private val agentClient: AgentClient,
    private val timerService: TimerService,
    private val applicationScope: ApplicationScope,
    private val forceSetup: MutableState<Boolean>
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        return when {
            // Shortcuts are checked first, so they work in every timer state; any other Ctrl+Shift
            // combination returns false here, even while locked.
            event.type == KeyEventType.KeyDown && event.isCtrlPressed && event.isShiftPressed -> {
                when (event.key) {
                    Key.R -> {
                        // The reset disconnects the client and removes the stored config before
                        // the timer locks and forceSetup is raised.
                        agentClient.disconnect()
                        ConfigService.delete()
                        timerService.lock()
                        forceSetup.value = true
                        true
                    }
                    Key.Q -> {
                        agentClient.disconnect()
                        applicationScope.exitApplication()
                        true
                    }
                    else -> false
                }
            }

            // Other KeyDown events are blocked only in LOCKED or TIME_EXPIRED; KeyUp and other
            // event types always pass.
            event.type == KeyEventType.KeyDown -> {
                when (timerService.state.value) {
                    // Example: while LOCKED, Alt+Tab or any key with Meta held returns true, and a
                    // plain letter key returns false.
                    TimerState.LOCKED, TimerState.TIME_EXPIRED -> {
                        (event.isAltPressed && event.key == Key.Tab) ||
                            (event.isAltPressed && event.key == Key.F4) ||
                            event.key == Key.Escape ||
                            event.isMetaPressed ||
                            (event.isCtrlPressed && event.key == Key.Escape)
                    }
                    else -> false
                }
            }

            else -> false
        }
    }
}
