/*
 * Root composable of the station agent. It maps the timer service's state and the agent client's
 * flows onto one screen: setup, lock, active timer (or cart), or time-expired, with chat and
 * warning overlays drawn on top. Config is loaded once into remembered state, and any change to it
 * triggers a reconnect. Effects keyed on timer state, remaining seconds and message count drive
 * screen switches, the one-shot five-minute warning and the unread badge.
 */
package uz.gamepos.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import uz.gamepos.agent.network.AgentClient
import uz.gamepos.agent.service.AgentConfig
import uz.gamepos.agent.service.ConfigService
import uz.gamepos.agent.service.TimerService
import uz.gamepos.agent.service.TimerState
import uz.gamepos.agent.ui.CartScreen
import uz.gamepos.agent.ui.ChatScreen
import uz.gamepos.agent.ui.LockScreen
import uz.gamepos.agent.ui.SetupScreen
import uz.gamepos.agent.ui.TimeExpiredScreen
import uz.gamepos.agent.ui.TimerOverlay
import uz.gamepos.agent.ui.WarningDialog

@Composable
fun AgentApp(
    timerService: TimerService,
    agentClient: AgentClient,
    onSetupComplete: () -> Unit = {},
) {
    val timerState by timerService.state.collectAsState()
    val remainingSeconds by timerService.remainingSeconds.collectAsState()
    val isConnected by agentClient.connected.collectAsState()
    val products by agentClient.products.collectAsState()
    val orderResult by agentClient.orderResult.collectAsState()
    val chatMessages by agentClient.messages.collectAsState()

    var showCart by remember { mutableStateOf(false) }

    var showChat by remember { mutableStateOf(false) }
    // Counts admin messages that arrive while chat is closed. Both chat-open callbacks reset it to
    // zero.
    var unreadCount by remember { mutableStateOf(0) }

    var currentScreen by remember {
        mutableStateOf(
            if (ConfigService.exists()) AgentScreen.LOCK else AgentScreen.SETUP
        )
    }
    // Config state
    var config by remember { mutableStateOf(ConfigService.load() ?: AgentConfig()) }

    // Warning dialogs
    var showWarning by remember { mutableStateOf(false) }
    // Makes the warning fire once per running session. It is cleared when the timer state becomes
    // RUNNING again.
    var warned5min by remember { mutableStateOf(false) }

    // New messages → increment unread count
    LaunchedEffect(chatMessages.size) {
        // Runs only when the list size changes and checks only the last message, so each size
        // change adds at most one to the badge.
        if (!showChat && chatMessages.isNotEmpty() && chatMessages.last().fromAdmin) {
            unreadCount++
        }
    }

    // React to timer state changes
    LaunchedEffect(timerState) {
        // LOCKED checks for saved config again, so a station whose config file is missing goes
        // back to setup instead of the lock screen.
        currentScreen = when (timerState) {
            TimerState.RUNNING -> AgentScreen.ACTIVE
            TimerState.TIME_EXPIRED -> AgentScreen.TIME_EXPIRED
            TimerState.LOCKED -> if (ConfigService.exists()) AgentScreen.LOCK else AgentScreen.SETUP
        }

        // Reset warnings on new session
        if (timerState == TimerState.RUNNING) {
            warned5min = false
            showWarning = false
        }
    }

    // 5-minute warning
    LaunchedEffect(remainingSeconds) {
        // For example, the warning fires at 300 seconds left but not at 301. Unlimited sessions
        // report -1, and 0 is excluded, so neither of them ever triggers it.
        if (timerState == TimerState.RUNNING && remainingSeconds in 1..300 && !warned5min) {
            warned5min = true
            showWarning = true
        }
    }

    // Auto-connect whenever the config changes
    LaunchedEffect(config) {
        // Skips connecting until the config has a non-blank IP and a positive station id. Because
        // the key is the whole config, a lock-screen edit also reconnects.
        if (config.serverIp.isNotBlank() && config.stationId > 0) {
            agentClient.connect(config.serverIp, config.serverPort, config.stationId)
        }
    }

    when (currentScreen) {
        AgentScreen.SETUP -> {
            // The new config is only put into state here. The effect keyed on config then connects
            // with it.
            SetupScreen(
                onSetupComplete = { newConfig ->
                    config = newConfig
                    currentScreen = AgentScreen.LOCK
                    onSetupComplete()
                }
            )
        }

        AgentScreen.LOCK -> {
            LockScreen(
                stationName = config.stationName,
                serverIp = config.serverIp,
                connected = isConnected,
                lockConfig = config.lockScreen,
                onConfigChange = { newLockConfig ->
                    config = config.copy(lockScreen = newLockConfig)
                    ConfigService.save(config)
                },
                onChatClick = { showChat = true; unreadCount = 0 },
                chatUnreadCount = unreadCount,
            )
        }

        AgentScreen.ACTIVE -> {
            if (showCart) {
                CartScreen(
                    products = products,
                    orderResult = orderResult,
                    onRequestProducts = { agentClient.requestProducts() },
                    onPlaceOrder = { items -> agentClient.placeOrder(items) },
                    onClearResult = { agentClient.clearOrderResult() },
                    onBack = { showCart = false },
                )
            } else {
                TimerOverlay(
                    remainingSeconds = remainingSeconds,
                    progress = timerService.getProgress(),
                    stationName = config.stationName,
                    isUnlimited = remainingSeconds == -1L,
                    onCartClick = { showCart = true },
                )
            }
        }

        AgentScreen.TIME_EXPIRED -> {
            TimeExpiredScreen(
                stationName = config.stationName,
                connected = isConnected,
                onChatClick = { showChat = true; unreadCount = 0 },
                chatUnreadCount = unreadCount,
            )
        }
    }

    // Chat overlay — shown on top of the lock and time-expired screens
    if (showChat && (currentScreen == AgentScreen.LOCK || currentScreen == AgentScreen.TIME_EXPIRED)) {
        // Drawn after the main screen, so it stacks above it. showChat is not cleared on entering
        // ACTIVE, so an open chat reappears when the lock or expired screen returns.
        ChatScreen(
            messages = chatMessages,
            stationName = config.stationName,
            onSendMessage = { text -> agentClient.sendMessage(text, config.stationName) },
            onBack = { showChat = false },
        )
    }

    // Warning dialog overlay
    if (showWarning && timerState == TimerState.RUNNING) {
        // Hides the dialog once time reaches zero, even if showWarning is still true.
        if (remainingSeconds > 0) {
            WarningDialog(
                remainingSeconds = remainingSeconds,
                onDismiss = { showWarning = false },
            )
        }
    }
}
