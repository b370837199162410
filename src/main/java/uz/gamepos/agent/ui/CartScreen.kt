package uz.gamepos.agent.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uz.gamepos.agent.ui.theme.AgentColors
import uz.gamepos.shared.network.AgentOrderItem
import uz.gamepos.shared.network.AgentOrderResult
import uz.gamepos.shared.network.AgentProduct

/** The club's products on the left, the station's cart on the right. */
@Composable
fun CartScreen(
    products: List<AgentProduct>,
    orderResult: AgentOrderResult?,
    onRequestProducts: () -> Unit,
    onPlaceOrder: (List<AgentOrderItem>) -> Unit,
    onClearResult: () -> Unit,
    onBack: () -> Unit,
) {
    // Items are replaced, never changed in place, so the list sees every quantity change.
    val cart = remember { mutableStateListOf<CartItem>() }
    var error by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { onRequestProducts() }
    LaunchedEffect(orderResult) { if (orderResult?.success == true) cart.clear() }

    fun changeQuantity(product: AgentProduct, delta: Int) {
        val index = cart.indexOfFirst { it.product.id == product.id }
        val quantity = (if (index >= 0) cart[index].quantity else 0) + delta
        when {
            index < 0 -> cart.add(CartItem(product, quantity))
            quantity <= 0 -> cart.removeAt(index)
            else -> cart[index] = cart[index].copy(quantity = quantity)
        }
        error = null
    }

    Row(Modifier.fillMaxSize().background(AgentColors.Background).padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Column(Modifier.weight(1f).fillMaxHeight()) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                AgentButton("Orqaga", color = AgentColors.SurfaceLight, onClick = onBack)
                Text("Mahsulotlar", color = AgentColors.TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            LazyColumn(Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(products) { product ->
                    Row(
                        Modifier.fillMaxWidth().background(AgentColors.Card).padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(product.name, color = AgentColors.TextPrimary, modifier = Modifier.weight(1f))
                        Text("${product.price} so'm", color = AgentColors.TextSecondary, modifier = Modifier.padding(horizontal = 12.dp))
                        AgentButton("Qo'shish") { changeQuantity(product, 1) }
                    }
                }
            }
        }
        Column(
            Modifier.width(300.dp).fillMaxHeight().background(AgentColors.Surface).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Savat", color = AgentColors.TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            cart.forEach { item ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(item.product.name, color = AgentColors.TextPrimary, modifier = Modifier.weight(1f))
                    AgentButton("-", color = AgentColors.SurfaceLight) { changeQuantity(item.product, -1) }
                    Text("${item.quantity}", color = AgentColors.TextPrimary, modifier = Modifier.padding(horizontal = 8.dp))
                    AgentButton("+", color = AgentColors.SurfaceLight) { changeQuantity(item.product, 1) }
                }
            }
            Text("Jami: ${cart.sumOf { it.product.price * it.quantity }} so'm", color = AgentColors.TextPrimary, fontWeight = FontWeight.Bold)
            AgentButton("Buyurtma berish", Modifier.fillMaxWidth(), AgentColors.Green) {
                if (cart.isEmpty()) error = "Savat bo'sh"
                else onPlaceOrder(cart.map { AgentOrderItem(it.product.id, it.quantity) })
            }
            error?.let { Text(it, color = AgentColors.Red) }
            orderResult?.let { result ->
                Text(
                    result.message ?: if (result.success) "Buyurtma qabul qilindi" else "Buyurtma rad etildi",
                    color = if (result.success) AgentColors.Green else AgentColors.Red,
                )
                AgentButton("OK", color = AgentColors.SurfaceLight, onClick = onClearResult)
            }
        }
    }
}
