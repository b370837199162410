package uz.gamepos.agent.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlin.math.roundToInt
import org.jetbrains.skia.Image as SkiaImage
import uz.gamepos.agent.service.LockScreenConfig
import uz.gamepos.agent.ui.theme.AgentColors

/** Shown while the station is locked; the station card can be dragged to a new place. */
@Composable
fun LockScreen(
    stationName: String,
    serverIp: String,
    connected: Boolean,
    lockConfig: LockScreenConfig,
    onConfigChange: (LockScreenConfig) -> Unit,
    onChatClick: () -> Unit,
    chatUnreadCount: Int,
) {
    val background = remember(lockConfig.backgroundImagePath) {
        lockConfig.backgroundImagePath?.let { path ->
            runCatching { SkiaImage.makeFromEncoded(File(path).readBytes()).toComposeImageBitmap() }.getOrNull()
        }
    }
    val textColor = remember(lockConfig.textColorHex) {
        runCatching { Color(lockConfig.textColorHex.removePrefix("#").toLong(16) or 0xFF000000) }
            .getOrDefault(AgentColors.TextPrimary)
    }
    BoxWithConstraints(Modifier.fillMaxSize().background(AgentColors.Background)) {
        background?.let { Image(it, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
        val width = constraints.maxWidth.toFloat()
        val height = constraints.maxHeight.toFloat()
        var cardSize by remember { mutableStateOf(IntSize.Zero) }
        var position by remember(lockConfig) { mutableStateOf(Offset(lockConfig.cardX, lockConfig.cardY)) }
        Card(
            backgroundColor = AgentColors.Card,
            modifier = Modifier
                .offset {
                    IntOffset(
                        (position.x * width - cardSize.width / 2).roundToInt(),
                        (position.y * height - cardSize.height / 2).roundToInt(),
                    )
                }
                .onSizeChanged { cardSize = it }
                .pointerInput(lockConfig, width, height) {
                    detectDragGestures(onDragEnd = { onConfigChange(lockConfig.copy(cardX = position.x, cardY = position.y)) }) { change, drag ->
                        change.consume()
                        position = Offset(
                            (position.x + drag.x / width).coerceIn(0f, 1f),
                            (position.y + drag.y / height).coerceIn(0f, 1f),
                        )
                    }
                }
                .scale(lockConfig.cardScale),
        ) {
            Column(Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stationName, color = textColor, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                Text("Kompyuter bloklangan", color = textColor, fontSize = 18.sp)
                Text("Server: $serverIp", color = textColor)
                ConnectionStatus(connected)
            }
        }
        ChatButton(chatUnreadCount, onChatClick, Modifier.align(Alignment.BottomEnd).padding(24.dp))
    }
}

/** Shown when the paid time is over, until the admin adds time or locks the station. */
@Composable
fun TimeExpiredScreen(stationName: String, connected: Boolean, onChatClick: () -> Unit, chatUnreadCount: Int) {
    Box(Modifier.fillMaxSize().background(AgentColors.Background)) {
        Column(
            Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Vaqt tugadi", color = AgentColors.Red, fontSize = 48.sp, fontWeight = FontWeight.Bold)
            Text(stationName, color = AgentColors.TextPrimary, fontSize = 24.sp)
            Text("Vaqt qo'shish uchun administratorga murojaat qiling", color = AgentColors.TextSecondary)
            ConnectionStatus(connected)
        }
        ChatButton(chatUnreadCount, onChatClick, Modifier.align(Alignment.BottomEnd).padding(24.dp))
    }
}

@Composable
private fun ConnectionStatus(connected: Boolean) {
    Text(
        if (connected) "Serverga ulangan" else "Serverga ulanmagan",
        color = if (connected) AgentColors.Green else AgentColors.Red,
    )
}

@Composable
internal fun ChatButton(unreadCount: Int, onClick: () -> Unit, modifier: Modifier = Modifier) {
    AgentButton(
        if (unreadCount > 0) "Chat ($unreadCount)" else "Chat",
        modifier,
        if (unreadCount > 0) AgentColors.RedDark else AgentColors.Primary,
        onClick,
    )
}
