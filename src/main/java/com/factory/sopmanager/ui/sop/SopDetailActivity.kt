/*
 * Shows the detail screen for one SOP in Compose, driven entirely by SopDetailViewModel. The view
 * model's state flow feeds the screen, user actions go back to it as method references, and a
 * separate event flow shows one-off messages as toasts. Each resume asks the view model to reload
 * if teams changed.
 */
package com.factory.sopmanager.ui.sop

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.factory.sopmanager.ui.sop.compose.screens.SopDetailScreen
import com.factory.sopmanager.ui.sop.compose.theme.SopTheme
import com.factory.sopmanager.ui.sop.state.SopDetailViewModel
import kotlinx.coroutines.launch

class SopDetailActivity : AppCompatActivity() {
    private val viewModel: SopDetailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SopTheme {
                // Recomposes on each new state, and collection pauses while the activity is below
                // STARTED.
                val state by viewModel.uiState.collectAsStateWithLifecycle()
                // summaryText is read during composition, so it is recomputed on every
                // recomposition rather than observed.
                SopDetailScreen(
                    state = state,
                    summaryText = viewModel.summaryText(),
                    onBack = ::finish,
                    onReturn = viewModel::askReturn,
                    onRemove = viewModel::askRemove,
                    onConfirm = viewModel::confirmAction,
                    onDismissConfirm = viewModel::dismissConfirm
                )
            }
        }
        // Show one-off view model messages while the activity is at least started
        lifecycleScope.launch {
            // Collection is cancelled on stop and restarted on start, so no toast is shown in the
            // background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { message -> toast(message) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate.
        viewModel.reloadIfTeamsChanged()
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
