package uz.gamepos.shared.network

import kotlinx.serialization.Serializable

/**
 * Wire format between the agent and the club server: one JSON object per line.
 * The server sends [AgentMessage]; the agent answers with [AgentResponse].
 */
@Serializable
data class AgentMessage(
    val command: String,
    val minutes: Long? = null,
    val products: List<AgentProduct>? = null,
    val orderResult: AgentOrderResult? = null,
    val chatMessage: ChatMessage? = null,
)

/**
 * Sent by the agent; the tests read its event as HEARTBEAT, ACK, REQUEST_PRODUCTS, PLACE_ORDER or
 * SEND_MESSAGE.
 */
@Serializable
data class AgentResponse(
    val stationId: Long,
    val state: String,
    val remainingSeconds: Long,
    val event: String,
    val orderRequest: AgentOrderRequest? = null,
    val chatMessage: ChatMessage? = null,
)

@Serializable
data class AgentProduct(val id: Long, val name: String, val price: Long)

@Serializable
data class AgentOrderItem(val productId: Long, val quantity: Int)

/**
 * The station id travels with the order, not with each item.
 */
@Serializable
data class AgentOrderRequest(val stationId: Long, val items: List<AgentOrderItem>)

@Serializable
data class AgentOrderResult(val success: Boolean, val message: String? = null)

/**
 * The defaults let the server send only text and fromAdmin, as the MESSAGE command in the client
 * test does.
 */
@Serializable
data class ChatMessage(
    val stationId: Long = 0L,
    val stationName: String = "",
    val text: String,
    val fromAdmin: Boolean = false,
    val timestamp: Long = 0L,
)
