/*
 * Checks how KeyEventHandler treats key presses, using a real TimerService and AgentClient, an
 * ApplicationScope stub that only records exits, and a Compose state flag that can force setup.
 * Each test sends presses through press, which builds a KeyDown event with the chosen modifiers
 * and returns the handler's boolean, true meaning the key was consumed.
 */
package uz.gamepos.agent

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.window.ApplicationScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import uz.gamepos.agent.network.AgentClient
import uz.gamepos.agent.service.AgentConfig
import uz.gamepos.agent.service.ConfigService
import uz.gamepos.agent.service.TimerService
import uz.gamepos.agent.service.TimerState

@OptIn(InternalComposeUiApi::class)
class KeyEventHandlerTest {
    private val timer = TimerService()
    private val forceSetup = mutableStateOf(false)
    /**
     * Only the stub's exitApplication sets this, so a test can assert that a key path did not
     * close the app.
     */
    private var exited = false
    private val handler = KeyEventHandler(AgentClient(timer), timer, object : ApplicationScope {
        override fun exitApplication() { exited = true }
    }, forceSetup)

    private fun press(key: Key, ctrl: Boolean = false, shift: Boolean = false, alt: Boolean = false) =
        handler(KeyEvent(key, KeyEventType.KeyDown, isCtrlPressed = ctrl, isShiftPressed = shift, isAltPressed = alt))

    @Test
    fun resetKeyDeletesTheConfigLocksAndForcesSetup() {
        // This writes a real config through ConfigService, and the test then expects Ctrl+Shift+R
        // to delete it.
        ConfigService.save(AgentConfig(serverIp = "127.0.0.1", stationId = 1))
        // Unlocking first shows that the reset key also locks a running session.
        timer.unlock(10)
        assertTrue(press(Key.R, ctrl = true, shift = true))
        assertFalse(ConfigService.exists())
        assertEquals(TimerState.LOCKED, timer.state.value)
        assertTrue(forceSetup.value)
        assertFalse(exited)
    }

    @Test
    fun leavingKeysAreSwallowedWhileLockedAndPassDuringASession() {
        // While locked, Alt+Tab and Escape are expected to be consumed, but an ordinary letter
        // passes through.
        assertTrue(press(Key.Tab, alt = true))
        assertTrue(press(Key.Escape))
        assertFalse(press(Key.A))
        timer.unlock(10)
        // Once a session runs, the same keys are no longer consumed.
        assertFalse(press(Key.Tab, alt = true))
        assertFalse(press(Key.Escape))
        timer.lock()
    }
}
