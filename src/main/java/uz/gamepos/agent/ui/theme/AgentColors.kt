/*
 * Holds the fixed color constants for the agent's dark theme, grouped into backgrounds, brand,
 * status, text and border. Each value is a Compose Color built from a 32-bit ARGB literal whose
 * top byte, FF here, makes every color fully opaque.
 */
package uz.gamepos.agent.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * GamePOS Agent — dark theme colors.
 */
object AgentColors {
    // ── Background hierarchy ────────────────────────────────────────────────
    val Background   = Color(0xFF0B0B14)
    val Surface      = Color(0xFF141422)
    val SurfaceLight = Color(0xFF1A1A2E)
    val Card         = Color(0xFF1C1C32)

    // ── Brand ───────────────────────────────────────────────────────────────
    val Primary      = Color(0xFF8B5CF6)
    /**
     * Purple500 holds the same value as Primary, so both render identically.
     */
    val Purple500    = Color(0xFF8B5CF6)
    val Purple600    = Color(0xFF7C3AED)

    // ── Status ──────────────────────────────────────────────────────────────
    val Green        = Color(0xFF10B981)
    val Yellow       = Color(0xFFFBBF24)   // amber
    val Red          = Color(0xFFF87171)
    val RedDark      = Color(0xFF991B1B)

    // ── Text hierarchy ──────────────────────────────────────────────────────
    val TextPrimary  = Color(0xFFF1F5F9)
    val TextSecondary= Color(0xFF94A3B8)
    val TextMuted    = Color(0xFF64748B)

    // ── Border ──────────────────────────────────────────────────────────────
    val Border       = Color(0xFF1E293B)
}
