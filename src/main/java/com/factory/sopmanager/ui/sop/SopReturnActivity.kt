/*
 * Hosts the return screen in Compose, passing the view model's state, grouped sections, summary
 * and hint to SopReturnScreen along with callbacks, forwarding scanner input to the view model and
 * showing its one-off messages as toasts.
 */
package com.factory.sopmanager.ui.sop

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.factory.sopmanager.base.ScannerActivity
import com.factory.sopmanager.ui.sop.compose.screens.SopReturnScreen
import com.factory.sopmanager.ui.sop.compose.theme.SopTheme
import com.factory.sopmanager.ui.sop.state.SopReturnViewModel
import kotlinx.coroutines.launch

class SopReturnActivity : ScannerActivity() {

    /**
     * The viewModels delegate scopes the view model to this activity, so it survives configuration
     * changes such as rotation.
     */
    private val viewModel: SopReturnViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            SopTheme {
                // Reading value makes this block recompose whenever the state changes, and
                // collection pauses while the activity is below STARTED.
                val uiState = viewModel.uiState.collectAsStateWithLifecycle().value
                // These three calls are not observed themselves; they rerun only when a
                // recomposition happens, such as one triggered by the uiState read above.
                val grouped = viewModel.groupedItems()
                val summary = viewModel.summaryText()
                val hint = viewModel.hintText()

                SopReturnScreen(
                    state = uiState,
                    sections = grouped,
                    summaryText = summary,
                    hintText = hint,
                    onBack = { finish() },
                    onToggleSection = viewModel::onToggleSection,
                    onRemoveItem = viewModel::onRemoveItem,
                    onSubmit = viewModel::submit,
                    onDismissResult = viewModel::dismissResultDialog
                )
            }
        }

        // Show each message emitted by the view model while the activity is started
        lifecycleScope.launch {
            // Collection is cancelled on stop and restarted on start, so toasts are not shown
            // while the activity is in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { message ->
                    toast(message)
                }
            }
        }
    }

    /**
     * Each scanned value reaches this ScannerActivity override and is passed on unchanged to the
     * view model.
     */
    override fun onScanned(value: String) {
        viewModel.onScanned(value)
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
