package uz.gamepos.agent.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uz.gamepos.agent.service.AgentConfig
import uz.gamepos.agent.service.AutoStartService
import uz.gamepos.agent.service.ConfigService
import uz.gamepos.agent.ui.theme.AgentColors

/** First-run and settings form: where the club server is and which station this is. */
@Composable
fun SetupScreen(onSetupComplete: (AgentConfig) -> Unit) {
    val existing = remember { ConfigService.load() }
    var serverIp by remember { mutableStateOf(existing?.serverIp ?: "") }
    var port by remember { mutableStateOf((existing?.serverPort ?: 7700).toString()) }
    var stationId by remember { mutableStateOf(existing?.stationId?.toString() ?: "") }
    var stationName by remember { mutableStateOf(existing?.stationName ?: "") }
    var autoStart by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(
        Modifier.fillMaxSize().background(AgentColors.Background).padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Stansiya sozlamalari", color = AgentColors.TextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        AgentTextField(serverIp, { serverIp = it }, "Server IP manzili")
        AgentTextField(port, { port = it }, "Port")
        AgentTextField(stationId, { stationId = it }, "Stansiya ID")
        AgentTextField(stationName, { stationName = it }, "Stansiya nomi")
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                autoStart,
                { autoStart = it },
                colors = CheckboxDefaults.colors(checkedColor = AgentColors.Primary, uncheckedColor = AgentColors.TextSecondary),
            )
            Text("Windows bilan birga ishga tushirish", color = AgentColors.TextPrimary)
        }
        error?.let { Text(it, color = AgentColors.Red) }
        AgentButton("Saqlash", Modifier.fillMaxWidth()) {
            val portNumber = port.trim().toIntOrNull()?.takeIf { it > 0 }
            val id = stationId.trim().toLongOrNull()?.takeIf { it > 0 }
            error = when {
                serverIp.isBlank() -> "Server IP manzilini kiriting"
                portNumber == null -> "Port musbat son bo'lishi kerak"
                id == null -> "Stansiya ID musbat son bo'lishi kerak"
                else -> null
            }
            if (portNumber != null && id != null && error == null) {
                val config = (existing ?: AgentConfig()).copy(
                    serverIp = serverIp.trim(), serverPort = portNumber, stationId = id, stationName = stationName.trim()
                )
                ConfigService.save(config)
                if (autoStart) AutoStartService.enable() else AutoStartService.disable()
                onSetupComplete(config)
            }
        }
    }
}

@Composable
internal fun AgentTextField(value: String, onValueChange: (String) -> Unit, label: String, modifier: Modifier = Modifier.fillMaxWidth()) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        modifier = modifier,
        colors = TextFieldDefaults.outlinedTextFieldColors(
            textColor = AgentColors.TextPrimary,
            cursorColor = AgentColors.Primary,
            focusedBorderColor = AgentColors.Primary,
            unfocusedBorderColor = AgentColors.TextMuted,
            focusedLabelColor = AgentColors.Primary,
            unfocusedLabelColor = AgentColors.TextSecondary,
        ),
    )
}

@Composable
internal fun AgentButton(text: String, modifier: Modifier = Modifier, color: Color = AgentColors.Primary, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(backgroundColor = color, contentColor = AgentColors.TextPrimary),
    ) { Text(text) }
}
