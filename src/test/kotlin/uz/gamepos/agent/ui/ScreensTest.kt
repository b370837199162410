/*
 * Renders SetupScreen, ChatScreen and CartScreen with runComposeUiTest, finds controls by their
 * visible text or by hasSetTextAction, and checks what each screen passes to its callbacks.
 * Screens receive plain values and lambdas, so the tests record calls in local lists and counters.
 * CartScreen's order result sits in mutableStateOf, so changing it from the test recomposes the
 * screen.
 */
package uz.gamepos.agent.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import uz.gamepos.agent.service.AgentConfig
import uz.gamepos.agent.service.ConfigService
import uz.gamepos.shared.network.AgentOrderItem
import uz.gamepos.shared.network.AgentOrderResult
import uz.gamepos.shared.network.AgentProduct
import uz.gamepos.shared.network.ChatMessage

@OptIn(ExperimentalTestApi::class)
class ScreensTest {
    @Test
    fun setupRefusesBadFieldsAndSavesAGoodConfig() = runComposeUiTest {
        // Deleting the stored config first keeps leftovers from affecting the test, which also
        // checks that saving writes through ConfigService.
        ConfigService.delete()
        var saved: AgentConfig? = null
        setContent { SetupScreen(onSetupComplete = { saved = it }) }
        // Fields in composition order are IP, port, station id and station name, as the indices
        // below assume.
        val fields = onAllNodes(hasSetTextAction())

        onNodeWithText("Saqlash").performClick()
        onNodeWithText("Server IP manzilini kiriting").assertExists()
        fields[0].performTextInput("127.0.0.1")
        // Port is replaced rather than typed onto, and 0 must be refused as not positive.
        fields[1].performTextReplacement("0")
        onNodeWithText("Saqlash").performClick()
        onNodeWithText("Port musbat son bo'lishi kerak").assertExists()
        fields[1].performTextReplacement("7700")
        // -4 checks the station id rule once IP and port pass; after three refused saves nothing
        // has reached onSetupComplete.
        fields[2].performTextInput("-4")
        onNodeWithText("Saqlash").performClick()
        onNodeWithText("Stansiya ID musbat son bo'lishi kerak").assertExists()
        assertNull(saved)

        fields[2].performTextReplacement("4")
        fields[3].performTextInput("PC-4")
        onNodeWithText("Saqlash").performClick()
        val expected = AgentConfig(serverIp = "127.0.0.1", serverPort = 7700, stationId = 4, stationName = "PC-4")
        assertEquals(expected, saved)
        assertEquals(expected, ConfigService.load())
    }

    @Test
    fun chatSendsTypedTextAndNotBlankText() = runComposeUiTest {
        val sent = mutableListOf<String>()
        setContent {
            ChatScreen(listOf(ChatMessage(text = "Salom", fromAdmin = true)), "PC-1", { sent += it }, {})
        }
        onNodeWithText("Salom").assertExists()
        // Whitespace-only text must send nothing, and the later text is expected to arrive trimmed
        // as "Cola bering".
        onNode(hasSetTextAction()).performTextInput("   ")
        onNodeWithText("Yuborish").performClick()
        onNode(hasSetTextAction()).performTextReplacement(" Cola bering ")
        onNodeWithText("Yuborish").performClick()
        assertEquals(listOf("Cola bering"), sent)
    }

    @Test
    fun cartOrdersWhatItHoldsAndEmptiesAfterSuccess() = runComposeUiTest {
        val products = listOf(AgentProduct(1, "Choy", 3000), AgentProduct(2, "Chips", 12000))
        var requested = 0
        val orders = mutableListOf<List<AgentOrderItem>>()
        var result by mutableStateOf<AgentOrderResult?>(null)
        setContent { CartScreen(products, result, { requested++ }, { orders += it }, { result = null }, {}) }
        // CartScreen is expected to ask for products once when first composed.
        assertEquals(1, requested)

        onNodeWithText("Buyurtma berish").performClick()
        onNodeWithText("Savat bo'sh").assertExists()
        assertEquals(0, orders.size)

        // Both products are added, + makes Choy 2, and - takes Chips from 1 to 0, so the total is
        // 2 × 3000 = 6000.
        onAllNodesWithText("Qo'shish")[0].performClick()
        onAllNodesWithText("Qo'shish")[1].performClick()
        onAllNodesWithText("+")[0].performClick()
        onAllNodesWithText("-")[1].performClick()
        onNodeWithText("Jami: 6000 so'm").assertExists()
        onNodeWithText("Buyurtma berish").performClick()
        // Chips, now at zero, is left out of the order.
        assertEquals(listOf(listOf(AgentOrderItem(1, 2))), orders)

        // A successful result should show its message and empty the cart; OK runs the lambda that
        // sets result back to null, which hides the message.
        result = AgentOrderResult(success = true, message = "Qabul qilindi")
        waitForIdle()
        onNodeWithText("Qabul qilindi").assertExists()
        onNodeWithText("Jami: 0 so'm").assertExists()
        onNodeWithText("OK").performClick()
        onNodeWithText("Qabul qilindi").assertDoesNotExist()
    }
}
