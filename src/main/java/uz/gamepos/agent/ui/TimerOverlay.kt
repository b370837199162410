package uz.gamepos.agent.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogWindow
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberDialogState
import uz.gamepos.agent.ui.theme.AgentColors

/** The thin bar at the top of the screen during a paid session. */
@Composable
fun TimerOverlay(
    remainingSeconds: Long,
    progress: Float,
    stationName: String,
    isUnlimited: Boolean,
    onCartClick: () -> Unit,
    onChatClick: () -> Unit = {},
    unreadMessages: Int = 0,
) {
    Row(
        Modifier.fillMaxSize().background(AgentColors.Surface, RoundedCornerShape(8.dp)).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stationName, color = AgentColors.TextSecondary)
        Text(
            if (isUnlimited) "Cheksiz" else formatTime(remainingSeconds),
            color = if (!isUnlimited && remainingSeconds <= 300) AgentColors.Yellow else AgentColors.TextPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        LinearProgressIndicator(
            progress = progress,
            modifier = Modifier.weight(1f),
            color = AgentColors.Primary,
            backgroundColor = AgentColors.Border,
        )
        AgentButton("Buyurtma", onClick = onCartClick)
        ChatButton(unreadMessages, onChatClick)
    }
}

/** H:MM:SS */
private fun formatTime(seconds: Long): String =
    "%d:%02d:%02d".format(seconds / 3600, seconds % 3600 / 60, seconds % 60)

/** Its own small window over everything, telling how many minutes of the session are left. */
@Composable
fun WarningDialog(remainingSeconds: Long, onDismiss: () -> Unit) {
    DialogWindow(
        onCloseRequest = onDismiss,
        state = rememberDialogState(position = WindowPosition(Alignment.Center), size = DpSize(380.dp, 200.dp)),
        title = "GamePOS - Ogohlantirish",
        resizable = false,
        alwaysOnTop = true,
    ) {
        Column(
            Modifier.fillMaxSize().background(AgentColors.Surface).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                "Vaqtingiz tugashiga ${(remainingSeconds + 59) / 60} daqiqa qoldi",
                color = AgentColors.Yellow,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            AgentButton("OK", onClick = onDismiss)
        }
    }
}
