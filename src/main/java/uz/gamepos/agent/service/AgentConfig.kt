/*
 * Serializable settings record whose defaults let JSON with missing keys still decode into a
 * config.
 */
package uz.gamepos.agent.service

import kotlinx.serialization.Serializable

@Serializable
data class AgentConfig(
    val serverIp: String = "",
    val serverPort: Int = 7700,
    val stationId: Long = 0L,
    val stationName: String = "",
    val lockScreen: LockScreenConfig = LockScreenConfig(),
)
