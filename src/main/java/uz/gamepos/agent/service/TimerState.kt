/*
 * Session phases: locked, running (timed or unlimited), and time expired.
 */
package uz.gamepos.agent.service

enum class TimerState {
    LOCKED, RUNNING, TIME_EXPIRED
}
