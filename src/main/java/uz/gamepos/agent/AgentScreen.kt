/*
 * Declares four fixed enum constants, whose ordinals follow their declaration order.
 */
package uz.gamepos.agent

enum class AgentScreen {
    SETUP, LOCK, ACTIVE, TIME_EXPIRED
}
