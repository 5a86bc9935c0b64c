/*
 * Shows and edits the app's settings: operator name, server URL, dark mode and which schedule
 * teams are selected. All screen data lives in one Compose state value, uiState, and each callback
 * replaces it with a modified copy so SettingsScreen recomposes. Starting values come from
 * PrefsManager, and team names are fetched from the server by loadTeams when the activity is
 * created and on reload. Apart from dark mode, nothing is persisted until saveSettings normalises
 * the URL and name, writes them with the team selection to PrefsManager, then closes the activity.
 */
package com.factory.sopmanager

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.lifecycleScope
import com.factory.sopmanager.network.RetrofitClient
import com.factory.sopmanager.ui.settings.compose.screens.SettingsScreen
import com.factory.sopmanager.ui.settings.state.SettingsUiState
import com.factory.sopmanager.ui.sop.compose.theme.SopTheme
import com.factory.sopmanager.util.PrefsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsActivity : AppCompatActivity() {

    /**
     * Seeded from PrefsManager when the activity is constructed; versionText stays empty until
     * onCreate fills it in.
     */
    private var uiState by mutableStateOf(
        SettingsUiState(
            operatorName = PrefsManager.getOperatorName(),
            serverUrl = PrefsManager.getServerUrl(),
            versionText = "",
            isDarkMode = PrefsManager.isDarkMode(),
            selectedTeams = PrefsManager.getScheduleTeams().toSet()
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The version text reads packageManager, so it is built here rather than in the field
        // initializer.
        uiState = uiState.copy(versionText = buildVersionText())
        loadTeams()

        setContent {
            SopTheme {
                // The select-all callback clears selectedTeams to an empty set rather than filling
                // it with every available team.
                SettingsScreen(
                    state = uiState,
                    onBack = ::finish,
                    onOperatorNameChange = { name ->
                        uiState = uiState.copy(operatorName = name)
                    },
                    onServerUrlChange = { url ->
                        uiState = uiState.copy(serverUrl = url)
                    },
                    onDarkModeChange = ::updateDarkMode,
                    onTeamToggle = ::toggleTeam,
                    onTeamsSelectAll = {
                        uiState = uiState.copy(selectedTeams = emptySet())
                    },
                    onReloadTeams = ::loadTeams,
                    onSave = ::saveSettings
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        uiState = uiState.copy(versionText = buildVersionText())
    }

    private fun updateDarkMode(isDark: Boolean) {
        uiState = uiState.copy(isDarkMode = isDark)
        PrefsManager.setDarkMode(isDark)
        // Written to prefs and applied app-wide at once, so the theme change sticks even if the
        // user leaves without saving.
        AppCompatDelegate.setDefaultNightMode(
            if (isDark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
    }

    private fun buildVersionText(): String {
        // For example, a blank version name with version code 12 yields "-- (12)"; the long
        // version code is cut down to Int.
        val versionName = currentVersionName().ifBlank { "--" }
        return "$versionName (${currentVersionCode()})"
    }

    private fun currentVersionName(): String {
        return packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
    }

    private fun currentVersionCode(): Int {
        val pi = packageManager.getPackageInfo(packageName, 0)
        return PackageInfoCompat.getLongVersionCode(pi).toInt()
    }

    /**
     * Returns an empty string as the "missing" signal, otherwise adds a trailing slash, so "
     * host:8080 " becomes "host:8080/".
     */
    private fun currentServerUrl(): String {
        val trimmed = uiState.serverUrl.trim()
        return when {
            trimmed.isEmpty() -> ""
            trimmed.endsWith("/") -> trimmed
            else -> "$trimmed/"
        }
    }

    private fun currentOperatorName(): String {
        // A blank entry falls back to a fixed default name, so the result is never empty.
        return uiState.operatorName.trim().ifEmpty { "操作员" }
    }

    private fun toggleTeam(team: String) {
        val updated = uiState.selectedTeams.toMutableSet()
        // remove returns false when the team was absent, so a single call toggles it either way.
        if (!updated.remove(team)) {
            updated.add(team)
        }
        uiState = uiState.copy(selectedTeams = updated)
    }

    private fun loadTeams() {
        val baseUrl = currentServerUrl()
        // Without a URL no request is made; the team list is cleared and an error message is shown
        // instead.
        if (baseUrl.isEmpty()) {
            uiState = uiState.copy(
                availableTeams = emptyList(),
                teamsError = "请先填写服务器地址"
            )
            return
        }

        // Clears any earlier error and flags loading before the asynchronous request starts.
        uiState = uiState.copy(isLoadingTeams = true, teamsError = null)
        lifecycleScope.launch {
            // runCatching routes any exception from the call to onFailure, so isLoadingTeams is
            // reset on both paths.
            runCatching {
                withContext(Dispatchers.IO) {
                    // Uses the URL and operator name currently typed into the form, not the saved
                    // preferences.
                    RetrofitClient.getApi(baseUrl, currentOperatorName())
                        .getSopScheduleTeams(null)
                }
            }.onSuccess { response ->
                val teams = response.data?.teams.orEmpty()
                // Used to prune stale picks: selected {A, B} with server teams {B, C} keeps only
                // {B}.
                val teamNames = teams.map { it.team }.toSet()
                // Drop selections that no longer exist on the server
                uiState = uiState.copy(
                    availableTeams = teams,
                    selectedTeams = uiState.selectedTeams.intersect(teamNames),
                    isLoadingTeams = false,
                    teamsError = null
                )
            }.onFailure {
                // On failure the existing selection is kept; only the available list is emptied.
                uiState = uiState.copy(
                    availableTeams = emptyList(),
                    isLoadingTeams = false,
                    teamsError = "读取组别失败，将按公共池全部显示"
                )
            }
        }
    }

    private fun saveSettings() {
        val url = currentServerUrl()
        val name = currentOperatorName()
        // Only the URL is checked, because currentOperatorName never returns an empty name.
        if (url.isEmpty()) {
            Toast.makeText(this, "服务器地址不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        PrefsManager.setServerUrl(url)
        PrefsManager.setOperatorName(name)
        PrefsManager.setScheduleTeams(uiState.selectedTeams.toList())
        // Puts the normalised values back into the state before the activity finishes.
        uiState = uiState.copy(operatorName = name, serverUrl = url)
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
        finish()
    }
}
