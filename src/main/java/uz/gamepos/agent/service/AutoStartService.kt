/*
 * Adds or removes a per-user Windows Run registry value by launching the reg command-line tool, so
 * the agent executable starts at login. Both operations swallow every exception, so callers get no
 * signal that registration failed.
 */
package uz.gamepos.agent.service

import java.io.File

/**
 * Agent avtomatik ishga tushishini boshqaruvchi servis.
 * Windows uchun Run registry key yoziladi.
 */
object AutoStartService {

    private const val APP_NAME = "GamePOS-Agent"

    /** Qurilmada avtomatik ishga tushishni yoqadi. */
    fun enable() {
        try {
            val exePath = findAgentExe() ?: return
            // Quoting the path keeps one containing spaces as a single command, and /f overwrites
            // an existing value without prompting.
            Runtime.getRuntime().exec(arrayOf(
                "reg", "add",
                "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run",
                "/v", APP_NAME,
                "/t", "REG_SZ",
                "/d", "\"$exePath\"",
                "/f"
            ))
        } catch (_: Exception) {}
    }

    /** Avtomatik ishga tushishni o'chiradi. */
    fun disable() {
        try {
            Runtime.getRuntime().exec(arrayOf(
                "reg", "delete",
                "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run",
                "/v", APP_NAME,
                "/f"
            ))
        } catch (_: Exception) {}
    }

    /**
     * Checks the local application data install folder first, then the JVM working directory;
     * enable registers nothing when this returns null.
     */
    private fun findAgentExe(): String? {
        // %LOCALAPPDATA%\GamePOS-Agent\GamePOS-Agent.exe
        val localAppData = System.getenv("LOCALAPPDATA")
        if (localAppData != null) {
            val exe = File(localAppData, "GamePOS-Agent/GamePOS-Agent.exe")
            if (exe.exists()) return exe.absolutePath
        }
        // Current directory
        val userDir = File(System.getProperty("user.dir"))
        val exe = File(userDir, "GamePOS-Agent.exe")
        if (exe.exists()) return exe.absolutePath
        return null
    }
}
