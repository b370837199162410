package uz.gamepos.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import uz.gamepos.agent.network.AgentClient
import uz.gamepos.agent.service.AgentConfig
import uz.gamepos.agent.service.ConfigService
import uz.gamepos.agent.service.TimerService
import uz.gamepos.agent.service.TimerState

internal val agentApplication: @Composable ApplicationScope.() -> Unit = {
      val timerService = remember { TimerService() }
      val agentClient = remember { AgentClient(timerService) }
      val timerState by timerService.state.collectAsState()
      val forceSetup = remember { mutableStateOf(!ConfigService.exists()) }

      val isSetup = forceSetup.value || !ConfigService.exists()

      val settingsKeyHandler = remember(agentClient, timerService, this) {
        fun(event: KeyEvent): Boolean {
          if (event.type != KeyEventType.KeyDown || !event.isCtrlPressed) return false
          return when (event.key) {
            Key.E -> {
              timerService.lock()
              true
            }
            Key.W -> {
              exitApplication()
              true
            }
            Key.Comma -> {
              forceSetup.value = true
              timerService.lock()
              true
            }
            else -> false
          }
        }
      }

      val keyEventHandler = remember(agentClient, timerService, this) {
        KeyEventHandler(agentClient, timerService, this, forceSetup)
      }

      if (isSetup && timerState == TimerState.LOCKED) {
        Window(
          onCloseRequest = this::exitApplication,
          title = "GamePOS Agent - Sozlamalar",
          state = rememberWindowState(size = DpSize(500.dp, 600.dp), position = WindowPosition(Alignment.Center)),
          resizable = false,
          onKeyEvent = settingsKeyHandler,
          content = {
            SettingsScreen(
                hasExistingConfig = ConfigService.exists(),
                onComplete = fun () {
                  forceSetup.value = false
                  timerService.lock()
                  val config = ConfigService.load()
                  if (config != null) {
                    agentClient.updateConfig(config)
                  }
                },
                onCancel = { forceSetup.value = false },
            )
          }
        )
      } else {
        if (timerState == TimerState.LOCKED || timerState == TimerState.TIME_EXPIRED) {
          Window(
            onCloseRequest = {},
            title = "GamePOS Agent",
            state = rememberWindowState(placement = WindowPlacement.Fullscreen),
            undecorated = true,
            resizable = false,
            alwaysOnTop = true,
            onKeyEvent = { settingsKeyHandler(it) || keyEventHandler(it) },
            content = {
              MainWindowContent(
                  timerService = timerService,
                  agentClient = agentClient,
              )
            }
          )
        } else {
          if (timerState == TimerState.RUNNING) {
            val showCart = remember { mutableStateOf(false) }

            val showChat = remember { mutableStateOf(false) }
            val unreadCount = remember { mutableStateOf(0) }
            val chatMessages by agentClient.messages.collectAsState()

            val config = remember {
              ConfigService.load() ?: AgentConfig()
            }

            // Counts new admin messages while the chat window is closed
            LaunchedEffect(chatMessages.size) {
              if (showChat.value) {
                unreadCount.value = 0
                return@LaunchedEffect
              }
              val lastMsg = chatMessages.lastOrNull() ?: return@LaunchedEffect
              if (lastMsg.fromAdmin) unreadCount.value++
            }

            if (showChat.value) {
              Window(
                onCloseRequest = { showChat.value = false },
                title = "GamePOS - Chat",
                state = rememberWindowState(size = DpSize(500.dp, 600.dp), position = WindowPosition(Alignment.Center)),
                resizable = false,
                alwaysOnTop = true,
                content = {
                  ChatWindowContent(
                    agentClient = agentClient,
                    config = config,
                    chatMessages = agentClient.messages.collectAsState(),
                    showChat = showChat,
                  )
                }
              )
            }

            if (showCart.value) {
              Window(
                onCloseRequest = { showCart.value = false },
                title = "GamePOS - Buyurtma",
                state = rememberWindowState(size = DpSize(800.dp, 600.dp), position = WindowPosition(Alignment.Center)),
                resizable = false,
                alwaysOnTop = true,
                content = {
                  CartWindowContent(
                    agentClient = agentClient,
                    showCart = showCart,
                  )
                }
              )
            }

            Window(
              onCloseRequest = {},
              title = "GamePOS Timer",
              state = rememberWindowState(size = DpSize(800.dp, 48.dp), position = WindowPosition(Alignment.TopCenter)),
              undecorated = true,
              transparent = true,
              alwaysOnTop = true,
              resizable = false,
              content = {
                TimerOverlayContent(
                  timerService = timerService,
                  config = config,
                  showCart = showCart,
                  showChat = showChat,
                  unreadCount = unreadCount,
                )
              }
            )
          }
        }
      }
    }

fun main() = application(content = agentApplication)
