package uz.gamepos.agent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import uz.gamepos.shared.network.ChatMessage

/**
 * If the chat is closed and the last message came from an admin,
 * increases the unread count.
 */
private suspend fun updateUnreadCount(
    showChat: MutableState<Boolean>,
    chatMessages: State<List<ChatMessage>>,
    unreadCount: MutableState<Int>
) {
    // Only counts while chat is hidden. isNotEmpty guards last(), which throws on an empty list.
    if (!showChat.value && chatMessages.value.isNotEmpty() &&
        chatMessages.value.last().fromAdmin
    ) {
        unreadCount.value++
    }
}
