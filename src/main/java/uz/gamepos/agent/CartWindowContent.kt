/*
 * Connects the cart screen to the agent client, turning the client's product and order-result
 * flows into Compose state and sending each screen action back to a client call.
 */
package uz.gamepos.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.window.FrameWindowScope
import uz.gamepos.agent.network.AgentClient
import uz.gamepos.agent.ui.CartScreen

/**
 * Composable content rendered inside the cart window.
 * Shows the products with cart functionality.
 */
@Composable
internal fun FrameWindowScope.CartWindowContent(
    agentClient: AgentClient,
    showCart: MutableState<Boolean>
) {
    // collectAsState recomposes this content whenever the client emits a new product list or order
    // result.
    val products by agentClient.products.collectAsState()
    val orderResult by agentClient.orderResult.collectAsState()

    // Back only sets showCart to false and makes no client call.
    CartScreen(
        products = products,
        orderResult = orderResult,
        onRequestProducts = { agentClient.requestProducts() },
        onPlaceOrder = { items -> agentClient.placeOrder(items) },
        onClearResult = { agentClient.clearOrderResult() },
        onBack = { showCart.value = false }
    )
}
