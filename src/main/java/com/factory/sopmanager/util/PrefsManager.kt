/*
 * Wraps one private SharedPreferences file that holds the operator name, the server URL, a
 * dark-mode flag and a comma-joined team list. init must run before any accessor, because reading
 * the lateinit prefs field throws until it is set. Every setter writes through apply(), which
 * commits asynchronously.
 */
package com.factory.sopmanager.util

import android.content.Context
import android.content.SharedPreferences

object PrefsManager {
    private const val PREFS_NAME = "sop_prefs"
    private const val KEY_OPERATOR = "operator_name"
    private const val KEY_SERVER_URL = "server_url"
    private const val KEY_DARK_MODE = "dark_mode"
    private const val KEY_SCHEDULE_TEAM = "schedule_team"
    private const val DEFAULT_URL = "http://203.0.113.10/v1/"

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getOperatorName(): String = prefs.getString(KEY_OPERATOR, "") ?: ""
    fun setOperatorName(value: String) = prefs.edit().putString(KEY_OPERATOR, value).apply()

    fun getServerUrl(): String = run {
        val raw = prefs.getString(KEY_SERVER_URL, DEFAULT_URL) ?: DEFAULT_URL
        // The slash is added only on read, while setServerUrl stores its input unchanged.
        if (raw.endsWith("/")) raw else "$raw/"
    }
    fun setServerUrl(value: String) = prefs.edit().putString(KEY_SERVER_URL, value).apply()

    fun isDarkMode(): Boolean = prefs.getBoolean(KEY_DARK_MODE, false)
    fun setDarkMode(value: Boolean) = prefs.edit().putBoolean(KEY_DARK_MODE, value).apply()

    fun getScheduleTeams(): List<String> {
        val raw = prefs.getString(KEY_SCHEDULE_TEAM, "") ?: ""
        // A stored "a, ,b" gives [a, b], and an empty stored string yields an empty list.
        return raw.split(',')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }

    fun setScheduleTeams(value: List<String>) {
        val normalized = value
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        // Trimming happens before distinct, so " A" and "A" are saved once as A.
        prefs.edit().putString(KEY_SCHEDULE_TEAM, normalized.joinToString(",")).apply()
    }

    /**
     * Non-null only when exactly one team is saved; zero teams or several give null.
     */
    fun getCheckoutTeam(): String? = getScheduleTeams().singleOrNull()

    /**
     * Stays true until a non-empty operator name is stored.
     */
    fun isFirstLaunch(): Boolean = getOperatorName().isEmpty()
}
