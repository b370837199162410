/*
 * Keeps a station linked to a server over TCP, exchanging one JSON object per line, and mirrors
 * what the server sends into state flows that callers can observe. connect starts a single
 * coroutine. It opens a socket, sends a heartbeat and starts a 30-second heartbeat child, then
 * reads lines and hands each to handleMessage. When the stream ends or fails, it waits 5 seconds
 * and tries again. Every outgoing event goes through sendResponse, which writes one line on the
 * current writer and carries stationId with the timer's state and remaining seconds. socket,
 * writer and stationId are shared between that loop and callers of the public methods.
 */
package uz.gamepos.agent.network

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import uz.gamepos.agent.service.AgentConfig
import uz.gamepos.agent.service.TimerService
import uz.gamepos.agent.service.TimerState
import uz.gamepos.shared.network.AgentMessage
import uz.gamepos.shared.network.AgentOrderItem
import uz.gamepos.shared.network.AgentOrderRequest
import uz.gamepos.shared.network.AgentOrderResult
import uz.gamepos.shared.network.AgentProduct
import uz.gamepos.shared.network.AgentResponse
import uz.gamepos.shared.network.ChatMessage

/**
 * TCP client: connects to the server (default port 7700).
 * Handles commands from the server (UNLOCK, ADD_TIME, LOCK, PING, PRODUCTS, ORDER_RESULT, MESSAGE).
 * Sends HEARTBEAT every 30 seconds.
 * Reconnects automatically on disconnect after a 5-second delay.
 */
class AgentClient(private val timerService: TimerService) {

    /**
     * Extra fields in a server message are skipped instead of failing the decode, which
     * handleMessage would swallow, dropping the whole command.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val _connected = MutableStateFlow(false)
    val connected: StateFlow<Boolean> = _connected.asStateFlow()

    private val _products = MutableStateFlow<List<AgentProduct>>(emptyList())
    val products: StateFlow<List<AgentProduct>> = _products.asStateFlow()

    private val _orderResult = MutableStateFlow<AgentOrderResult?>(null)
    val orderResult: StateFlow<AgentOrderResult?> = _orderResult.asStateFlow()

    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    private var socket: Socket? = null
    private var writer: PrintWriter? = null
    /**
     * SupervisorJob keeps a failed child coroutine from cancelling the scope and every other loop
     * launched in it.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private var stationId: Long = 0L
    private var loop: Job? = null
    /**
     * Server address, port and station the live loop was started for, so connect can tell a repeat
     * call from a real change.
     */
    private var target: Triple<String, Int, Long>? = null

    fun connect(serverIp: String, serverPort: Int = 7700, stationId: Long = 0) {
        // One loop and one socket at a time: the same server keeps its live loop; otherwise the
        // loop before is ended (its blocking read woken by closing its socket) before a new one.
        val newTarget = Triple(serverIp, serverPort, stationId)
        // For example, calling updateConfig twice with unchanged settings returns here on the
        // second call, while changing only stationId restarts the loop.
        if (loop?.isActive == true && target == newTarget) return
        target = newTarget
        this.stationId = stationId
        val previous = loop
        previous?.cancel()
        socket?.close()
        loop = scope.launch {
            // The new loop starts only once the old one has finished, so the old loop's late
            // writes to _connected and socket cannot land after this one connects.
            previous?.join()
            while (isActive) {
                try {
                    // Closes the socket left by the previous attempt before it is replaced.
                    socket?.close()
                    // soTimeout 0 makes readLine block with no time limit.
                    socket = Socket(serverIp, serverPort).apply { soTimeout = 0; keepAlive = true }
                    val reader = BufferedReader(InputStreamReader(socket!!.inputStream))
                    // Autoflush sends each println at once, so every response leaves as soon as it
                    // is written.
                    writer = PrintWriter(socket!!.outputStream, true)
                    _connected.value = true
                    // Report current state right after connecting
                    sendHeartbeat()

                    // Heartbeat coroutine
                    val hbJob = launch {
                        while (isActive) {
                            // The first heartbeat was already sent on connect, so this one repeats
                            // every 30 seconds after it.
                            delay(30_000)
                            sendHeartbeat()
                        }
                    }

                    // Read loop
                    try {
                        while (isActive) {
                            // A null line means the server closed the stream, and the loop moves
                            // on to the reconnect delay.
                            val line = reader.readLine() ?: break
                            handleMessage(line)
                        }
                    } finally {
                        // Stops this connection's heartbeat before the next attempt starts its
                        // own.
                        hbJob.cancel()
                    }
                } catch (e: Exception) {
                    // A refused connection or a read error ends up at the same 5-second retry as a
                    // clean close.
                    _connected.value = false
                }
                _connected.value = false
                // A cancel during this delay throws out of the while loop and ends it for good.
                delay(5_000) // reconnect delay
            }
        }
    }

    /** Connects with the saved settings, e.g. after they were changed. */
    fun updateConfig(config: AgentConfig) = connect(config.serverIp, config.serverPort, config.stationId)

    private fun handleMessage(line: String) {
        try {
            // Commands not listed below decode but match no branch and are ignored.
            val msg = json.decodeFromString<AgentMessage>(line)
            // UNLOCK passes minutes to the timer even when they are null, while ADD_TIME acts and
            // acknowledges only when minutes are present.
            when (msg.command) {
                "UNLOCK" -> { timerService.unlock(msg.minutes); sendAck() }
                "ADD_TIME" -> msg.minutes?.let { timerService.addTime(it); sendAck() }
                "PRODUCTS" -> {
                    // A PRODUCTS message without a list clears the catalog.
                    _products.value = msg.products ?: emptyList()
                }
                "LOCK" -> { timerService.lock(); sendAck() }
                "PING" -> { sendHeartbeat() }
                "ORDER_RESULT" -> {
                    _orderResult.value = msg.orderResult
                }
                "MESSAGE" -> {
                    // A new list is assigned rather than changed in place, so collectors see each
                    // appended message.
                    msg.chatMessage?.let { chat ->
                        _messages.value = _messages.value + chat
                    }
                }
            }
        } catch (_: Exception) { /* ignore malformed messages */ }
    }

    /** Request product catalog from server */
    fun requestProducts() {
        sendResponse(AgentResponse(
            stationId = stationId,
            state = timerService.state.value.name,
            remainingSeconds = timerService.remainingSeconds.value,
            event = "REQUEST_PRODUCTS"
        ))
    }

    /** Place an order via station */
    fun placeOrder(items: List<AgentOrderItem>) {
        // Cleared first so that a caller waiting on orderResult sees only the reply to this order.
        _orderResult.value = null // clear previous result
        sendResponse(AgentResponse(
            stationId = stationId,
            state = timerService.state.value.name,
            remainingSeconds = timerService.remainingSeconds.value,
            event = "PLACE_ORDER",
            orderRequest = AgentOrderRequest(stationId = stationId, items = items)
        ))
    }

    /** Clear the last order result */
    fun clearOrderResult() { _orderResult.value = null }

    /** Send a chat message to the server */
    fun sendMessage(text: String, stationName: String) {
        val chatMsg = ChatMessage(
            stationId = stationId,
            stationName = stationName,
            text = text,
            fromAdmin = false,
            timestamp = System.currentTimeMillis()
        )
        // Add to local messages immediately
        _messages.value = _messages.value + chatMsg
        // Send to server
        sendResponse(AgentResponse(
            stationId = stationId,
            state = timerService.state.value.name,
            remainingSeconds = timerService.remainingSeconds.value,
            event = "SEND_MESSAGE",
            chatMessage = chatMsg
        ))
    }

    private fun sendHeartbeat() {
        sendResponse(
            AgentResponse(
                stationId = stationId,
                state = timerService.state.value.name,
                remainingSeconds = timerService.remainingSeconds.value,
                event = "HEARTBEAT"
            )
        )
    }

    private fun sendAck() {
        sendResponse(
            AgentResponse(
                stationId = stationId,
                state = timerService.state.value.name,
                remainingSeconds = timerService.remainingSeconds.value,
                event = "ACK"
            )
        )
    }

    private fun sendResponse(response: AgentResponse) {
        try {
            // While writer is null, before the first connection, the response is silently dropped.
            writer?.println(json.encodeToString(response))
        } catch (_: Exception) { _connected.value = false }
    }

    fun disconnect() {
        // As in connect, the socket is closed to wake the loop's blocking readLine, which
        // cancelling alone would not interrupt.
        loop?.cancel()
        socket?.close()
        _connected.value = false
    }
}
