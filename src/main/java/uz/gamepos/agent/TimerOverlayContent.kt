package uz.gamepos.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.FrameWindowScope
import uz.gamepos.agent.service.AgentConfig
import uz.gamepos.agent.service.TimerService
import uz.gamepos.agent.ui.TimerOverlay
import uz.gamepos.agent.ui.WarningDialog

@Composable
internal fun FrameWindowScope.TimerOverlayContent(
    timerService: TimerService,
    config: AgentConfig,
    showCart: MutableState<Boolean>,
    showChat: MutableState<Boolean>,
    unreadCount: MutableState<Int>
) {
    // A value of -1 means an unlimited session, and the overlay shows it as such.
    val remaining   by timerService.remainingSeconds.collectAsState()
    val progress    = timerService.getProgress()
    // The five-minute warning, under AgentApp's rule: once per session (this content lives for one
    // session), for 1..300 seconds left, hidden when dismissed or at zero; unlimited (-1) never.
    var warned by remember { mutableStateOf(false) }
    var showWarning by remember { mutableStateOf(false) }
    LaunchedEffect(remaining) {
        if (remaining in 1..300 && !warned) {
            warned = true
            showWarning = true
        }
    }
    if (showWarning && remaining > 0) {
        WarningDialog(remainingSeconds = remaining, onDismiss = { showWarning = false })
    }
    // Opening chat resets the unread counter to zero; opening the cart leaves it unchanged.
    TimerOverlay(
        remainingSeconds = remaining,
        progress         = progress,
        stationName      = config.stationName,
        isUnlimited      = remaining == -1L,
        onCartClick      = { showCart.value = true },
        onChatClick      = { showChat.value = true; unreadCount.value = 0 },
        unreadMessages   = unreadCount.value,
    )
}
