/*
 * Bridges the base scanner activity and a Compose checkout screen through one shared view model.
 * Scans and screen callbacks flow into the view model, while state and messages flow back out. UI
 * state is collected lifecycle-aware for rendering, and one-off messages are collected separately.
 */
package com.factory.sopmanager.ui.sop

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.factory.sopmanager.base.ScannerActivity
import com.factory.sopmanager.ui.sop.compose.screens.SopCheckoutScreen
import com.factory.sopmanager.ui.sop.compose.theme.SopTheme
import com.factory.sopmanager.ui.sop.state.SopCheckoutViewModel
import kotlinx.coroutines.launch

/**
 * 出货页：
 * - 扫描：ScannerActivity 回调的扫描结果交给 ViewModel 处理
 * - 列表：分组显示，可折叠
 * - 事件：ViewModel 发出的消息以 Toast 提示
 */
class SopCheckoutActivity : ScannerActivity() {

    /**
     * Scoped to this activity by viewModels(), so its state survives configuration changes such as
     * rotation.
     */
    private val viewModel: SopCheckoutViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SopTheme {
                val s by viewModel.uiState.collectAsStateWithLifecycle()
                // These derived values are recomputed whenever this block recomposes, which
                // reading s triggers on each uiState emission.
                val groups = viewModel.groupedItems()
                val summary = viewModel.summaryText()
                val hint = viewModel.hintText()

                // 具名方法引用固定 identity，避免 lambda 每次重组重新分配
                SopCheckoutScreen(
                    state = s,
                    sections = groups,
                    summaryText = summary,
                    hintText = hint,
                    onBack = ::finish,
                    onToggleSection = viewModel::onToggleSection,
                    onRemoveItem = viewModel::onRemoveItem,
                    onSubmit = viewModel::submit,
                    onDismissResult = viewModel::dismissResultDialog,
                    sortSectionItems = viewModel::sortSectionItems,
                )
            }
        }
        lifecycleScope.launch {
            // Collection is cancelled below STARTED and restarted on return, so no toast is shown
            // while the activity is in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { toast(it) }
            }
        }
    }

    /**
     * Passes the raw scanned text to the view model unchanged.
     */
    override fun onScanned(value: String) = viewModel.onScanned(value)

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
