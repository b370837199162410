package uz.gamepos.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.window.FrameWindowScope
import uz.gamepos.agent.service.AgentConfig
import uz.gamepos.agent.service.TimerService
import uz.gamepos.agent.ui.TimerOverlay

@Composable
internal fun FrameWindowScope.TimerOverlayContent(
    timerService: TimerService,
    config: AgentConfig,
    showCart: MutableState<Boolean>,
    showChat: MutableState<Boolean>,
    unreadCount: MutableState<Int>
) {
    // A value of -1 means no active session, and the overlay switches to its no-session state.
    val remaining   by timerService.remainingSeconds.collectAsState()
    val progress    = timerService.getProgress()
    // Opening chat resets the unread counter to zero; opening the cart leaves it unchanged.
    TimerOverlay(
        remainingSeconds = remaining,
        progress         = progress,
        stationName      = config.stationName,
        isUnlimited      = timerService.remainingSeconds.collectAsState().value == -1L,
        onCartClick      = { showCart.value = true },
        onChatClick      = { showChat.value = true; unreadCount.value = 0 },
        unreadMessages   = unreadCount.value,
    )
}
