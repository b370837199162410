package uz.gamepos.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import uz.gamepos.agent.ui.SetupScreen
import uz.gamepos.agent.ui.theme.AgentColors

/** The settings window: the setup form, with a way back when a config already exists. */
@Composable
fun SettingsScreen(hasExistingConfig: Boolean, onComplete: () -> Unit, onCancel: () -> Unit) {
    Column(Modifier.fillMaxSize().background(AgentColors.Background)) {
        Box(Modifier.weight(1f)) { SetupScreen(onSetupComplete = { onComplete() }) }
        if (hasExistingConfig) {
            TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
                Text("Bekor qilish", color = AgentColors.TextSecondary)
            }
        }
    }
}
