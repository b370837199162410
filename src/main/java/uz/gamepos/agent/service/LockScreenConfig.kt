/*
 * Serializable lock screen settings: optional background image path, card position, card scale and
 * text color.
 */
package uz.gamepos.agent.service

import kotlinx.serialization.Serializable

@Serializable
data class LockScreenConfig(
    val backgroundImagePath: String? = null,
    val cardX: Float = 0.5f,
    val cardY: Float = 0.5f,
    val cardScale: Float = 1.0f,
    val textColorHex: String = "#FFFFFF"
)
