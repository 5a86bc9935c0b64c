/*
 * Hosts the Compose main shell and keeps its whole screen state in one observable MainUiState,
 * which is replaced by copies so the UI recomposes. Menu callbacks only start the matching
 * activities. The operator-name flow runs draft edits through updateOperatorDraft and commits them
 * with confirmOperatorName, which persists the name and closes the dialog. onResume re-reads the
 * stored name so changes made elsewhere show on return.
 */
package com.factory.sopmanager

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.factory.sopmanager.ui.main.compose.screens.MainShellScreen
import com.factory.sopmanager.ui.main.state.MainUiState
import com.factory.sopmanager.ui.sop.SopCheckoutActivity
import com.factory.sopmanager.ui.sop.SopDemandActivity
import com.factory.sopmanager.ui.sop.SopDetailActivity
import com.factory.sopmanager.ui.sop.SopQueryActivity
import com.factory.sopmanager.ui.sop.SopReturnActivity
import com.factory.sopmanager.ui.sop.compose.theme.SopTheme
import com.factory.sopmanager.util.PrefsManager

/**
 * 主界面
 */
class MainActivity : AppCompatActivity() {

    /**
     * Built when the activity is constructed, so it relies on App.onCreate having already
     * initialized PrefsManager. The shown name falls back to "操作员" when nothing is stored, but the
     * draft keeps the raw stored value, so on first launch the dialog field starts empty.
     */
    private var uiState by mutableStateOf(
        MainUiState(
            operatorName = PrefsManager.getOperatorName().ifEmpty { "操作员" },
            showOperatorDialog = PrefsManager.isFirstLaunch(),
            operatorDraft = PrefsManager.getOperatorName(),
        ),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            SopTheme {
                MainShellScreen(
                    state = uiState,
                    onSettingsClick = { startActivity(Intent(this, SettingsActivity::class.java)) },
                    onOperatorDraftChange = ::updateOperatorDraft,
                    onOperatorConfirm = ::confirmOperatorName,
                    onSopDemandClick = { startActivity(Intent(this, SopDemandActivity::class.java)) },
                    onSopCheckoutClick = { startActivity(Intent(this, SopCheckoutActivity::class.java)) },
                    onSopReturnClick = { startActivity(Intent(this, SopReturnActivity::class.java)) },
                    onSopQueryClick = { startActivity(Intent(this, SopQueryActivity::class.java)) },
                    onSopDetailClick = { startActivity(Intent(this, SopDetailActivity::class.java)) },
                )
            }
        }

    }

    override fun onResume() {
        super.onResume()
        val saved = PrefsManager.getOperatorName().ifEmpty { "操作员" }
        // While the dialog is open the draft is left alone, so text the user is typing is not
        // overwritten on resume.
        uiState = uiState.copy(
            operatorName = saved,
            operatorDraft = if (uiState.showOperatorDialog) uiState.operatorDraft else saved,
        )
    }

    private fun updateOperatorDraft(value: String) {
        uiState = uiState.copy(operatorDraft = value)
    }

    private fun confirmOperatorName() {
        // Blank input after trimming becomes the default name, for example "  " gives "操作员", so an
        // empty name is never stored.
        val name = uiState.operatorDraft.trim().ifEmpty { "操作员" }
        PrefsManager.setOperatorName(name)
        uiState = uiState.copy(
            operatorName = name,
            operatorDraft = name,
            showOperatorDialog = false,
        )
    }
}
