/*
 * Shows the SOP query screen: Compose renders the view model's state and passes query edits,
 * search, clear and back to it, while a coroutine turns the view model's one-off message events
 * into short toasts.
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
import com.factory.sopmanager.ui.sop.compose.screens.SopQueryScreen
import com.factory.sopmanager.ui.sop.compose.theme.SopTheme
import com.factory.sopmanager.ui.sop.state.SopQueryViewModel
import kotlinx.coroutines.launch

class SopQueryActivity : AppCompatActivity() {
    /**
     * Created through viewModels(), so the same instance and its query state survive configuration
     * changes.
     */
    private val viewModel: SopQueryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SopTheme {
                // Collection pauses below STARTED, so state updates are not applied while the
                // activity is in the background.
                val state by viewModel.uiState.collectAsStateWithLifecycle()
                SopQueryScreen(
                    state = state,
                    emptyMessage = viewModel.emptyMessage(),
                    onBack = ::finish,
                    onQueryChange = viewModel::onQueryChange,
                    onSearch = viewModel::search,
                    onClearQuery = viewModel::clearQuery
                )
            }
        }
        lifecycleScope.launch {
            // Events are collected only while started, so no toast comes from a stopped activity;
            // collection restarts each time it returns to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { toast(it) }
            }
        }
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
