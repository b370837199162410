/*
 * Shows AgentApp inside a frame window and, when setup completes, sets the caller-owned forceSetup
 * state to false.
 */
package uz.gamepos.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.window.FrameWindowScope
import uz.gamepos.agent.network.AgentClient
import uz.gamepos.agent.service.TimerService

@Composable
private fun FrameWindowScope.AgentAppContent(
    timerService: TimerService,
    agentClient: AgentClient,
    forceSetup: MutableState<Boolean>
) {
    // The callback writes through the MutableState passed in, so the caller that owns it sees the
    // cleared value.
    AgentApp(
        timerService  = timerService,
        agentClient   = agentClient,
        onSetupComplete = { forceSetup.value = false }
    )
}
