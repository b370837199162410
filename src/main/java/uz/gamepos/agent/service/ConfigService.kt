/*
 * Keeps the agent settings as pretty-printed JSON in a folder under the user's home directory.
 * load returns null for a missing or undecodable file, and unknown keys are ignored so files
 * carrying extra fields still decode.
 */
package uz.gamepos.agent.service

import java.io.File

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Agent sozlamalarini JSON faylda saqlaydigan servis.
 * Fayl: %USERPROFILE%\.gamepos-agent\config.json
 */
object ConfigService {
    private val configDir = File(System.getProperty("user.home"), ".gamepos-agent")
    private val configFile = File(configDir, "config.json")
    private val json = Json {
        prettyPrint = true
        ignoreUnknownKeys = true
    }

    fun load(): AgentConfig? {
        if (!configFile.exists()) return null
        return try {
            json.decodeFromString<AgentConfig>(configFile.readText())
        } catch (_: Exception) {
            null
        }
    }

    fun save(config: AgentConfig) {
        configDir.mkdirs()
        configFile.writeText(json.encodeToString(config))
    }

    /**
     * A file that exists but fails to decode counts as absent.
     */
    fun exists(): Boolean = configFile.exists() && load() != null

    fun delete(): Boolean = configFile.delete()
}
