/*
 * Hosts the demand screen in Compose on top of SopDemandViewModel: the screen reads the view
 * model's UI state and material list, and user actions go straight to view model methods by
 * reference. One-off messages from the view model's events stream become short toasts, and each
 * resume asks the view model to reload if the teams changed.
 */
package com.factory.sopmanager.ui.sop

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.factory.sopmanager.ui.sop.compose.screens.SopDemandScreen
import com.factory.sopmanager.ui.sop.compose.theme.SopTheme
import com.factory.sopmanager.ui.sop.state.SopDemandViewModel
import kotlinx.coroutines.launch

/**
 * 需求页面：展示需求状态与物料清单，支持 Tab 切换、团队过滤与刷新。
 */
class SopDemandActivity : AppCompatActivity() {

    private val viewModel: SopDemandViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SopTheme {
                val state by viewModel.uiState.collectAsStateWithLifecycle()
                // Runs again on every recomposition, because it is not wrapped in remember.
                val materials = viewModel.buildMaterials()
                SopDemandScreen(
                    state = state,
                    materials = materials,
                    onBack = ::finish,
                    onTabSelected = viewModel::onTabSelected,
                    onTeamChipToggled = viewModel::onTeamChipToggled,
                    onRefresh = viewModel::refresh
                )
            }
        }
        // 界面可见期间收集一次性事件并以 Toast 提示
        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and restarts on the next
            // start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { toast(it) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This also runs on the first resume right after onCreate.
        viewModel.reloadIfTeamsChanged()
    }

    private fun toast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
