/*
 * Pairs a catalog product with a mutable quantity that defaults to one unit.
 */
package uz.gamepos.agent.ui

import uz.gamepos.shared.network.AgentProduct

data class CartItem(
    val product: AgentProduct,
    var quantity: Int = 1
)
