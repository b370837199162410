/*
 * Connects the chat screen to the agent client: the message list is state held by the caller, each
 * sent message goes to the client with the configured station name, and back clears the shared
 * showChat flag.
 */
package uz.gamepos.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.window.FrameWindowScope
import uz.gamepos.agent.network.AgentClient
import uz.gamepos.agent.service.AgentConfig
import uz.gamepos.agent.ui.ChatScreen
import uz.gamepos.shared.network.ChatMessage

/**
 * Composable content rendered inside the chat window.
 * Shows the chat UI and allows sending messages.
 */
@Composable
internal fun FrameWindowScope.ChatWindowContent(
    agentClient: AgentClient,
    config: AgentConfig,
    chatMessages: State<List<ChatMessage>>,
    showChat: MutableState<Boolean>
) {
    // chatMessages.value is read here, so this content recomposes whenever the caller updates the
    // list.
    ChatScreen(
        messages = chatMessages.value,
        stationName = config.stationName,
        onSendMessage = { message ->
            agentClient.sendMessage(message, config.stationName)
        },
        onBack = { showChat.value = false }
    )
}
