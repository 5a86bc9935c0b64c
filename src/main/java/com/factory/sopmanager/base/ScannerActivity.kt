package com.factory.sopmanager.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

/**
 * Base activity for hardware barcode scanner support.
 *
 * Two-layer scan detection:
 *   1. Registers [SCANRESULT] BroadcastReceiver — broadcast mode scanners
 *   2. Maintains a permanent hidden [EditText] (1×1px, alpha=0) that receives
 *      scanner keystrokes:
 *       a) TextWatcher + 150ms debounce timeout fallback
 *       b) IME action listener (newline/enter from scanner)
 *       c) dispatchKeyEvent fallback for keyboard-emulation scanners whose
 *          keystrokes arrive as regular key events. When the hidden input has
 *          focus it already handles the chars via TextWatcher so we only
 *          buffer-and-flush when the input does NOT have focus.
 */
abstract class ScannerActivity : AppCompatActivity() {

    private var hiddenInput: EditText? = null
    private var inputTimeout: Runnable? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val scanBuffer = StringBuilder()

    companion object {
        private const val ACTION_SCAN_RESULT = "android.intent.action.SCANRESULT"
        private const val EXTRA_SCAN_VALUE = "value"
        private const val INPUT_DEBOUNCE_MS = 150L
    }

    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val value = intent?.getStringExtra(EXTRA_SCAN_VALUE) ?: return
            val barcode = value.trim()
            if (barcode.isNotEmpty()) {
                vibrate(80)
                onScanned(barcode)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Don't let the soft keyboard pop up when we focus the hidden input
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        val filter = IntentFilter(ACTION_SCAN_RESULT)
        registerReceiver(scanReceiver, filter, RECEIVER_EXPORTED)
        ensureHiddenInput()
    }

    override fun onPause() {
        super.onPause()
        try { unregisterReceiver(scanReceiver) } catch (_: Exception) {}
    }

    private fun ensureHiddenInput() {
        if (hiddenInput != null) {
            hiddenInput?.requestFocus()
            hideKeyboard()
            return
        }
        // Attach to android.R.id.content as a real child View
        val content = findViewById<ViewGroup>(android.R.id.content)!!
        val et = EditText(this).apply {
            layoutParams = ViewGroup.LayoutParams(1, 1)
            alpha = 0f
            isFocusable = true
            isFocusableInTouchMode = true
            setBackgroundResource(0)
            setPadding(0, 0, 0, 0)
            isSingleLine = true

            // Layer 1: TextWatcher — catches typed/scanned chars, flushes after 150ms gap
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val raw = s?.toString() ?: return
                    if (raw.isEmpty()) return
                    // Cancel previous timeout
                    inputTimeout?.let { handler.removeCallbacks(it) }
                    // Schedule flush — 150ms after last char = scan complete
                    inputTimeout = Runnable {
                        val barcode = raw.trim()
                        hiddenInput?.setText("") // clear for next scan
                        if (barcode.isNotEmpty()) {
                            vibrate(80)
                            this@ScannerActivity.onScanned(barcode)
                        }
                    }
                    handler.postDelayed(inputTimeout!!, INPUT_DEBOUNCE_MS)
                }
            })

            // Layer 2: IME action (Enter/newline from scanner) — instant flush
            setOnEditorActionListener { _, _, _ ->
                inputTimeout?.let { handler.removeCallbacks(it) }
                val barcode = text.toString().trim()
                setText("")
                if (barcode.isNotEmpty()) {
                    vibrate(80)
                    this@ScannerActivity.onScanned(barcode)
                }
                true
            }
        }
        hiddenInput = et
        content.addView(et)
        hiddenInput?.requestFocus()
        hideKeyboard()
    }

    /** Force soft keyboard hidden */
    private fun hideKeyboard() {
        mainHandler.postDelayed({
            val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            hiddenInput?.let { imm?.hideSoftInputFromWindow(it.windowToken, 0) }
        }, 100)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hiddenInput?.requestFocus()
            hideKeyboard()
        }
    }

    // ── dispatchKeyEvent: catch scanner keystrokes when EditText does NOT have focus ──────
    //
    // Physical key events from keyboard-emulation scanners are tracked in a
    // simple scan buffer here; TextWatcher handles chars when the EditText IS
    // focused — so we only intercept when it is NOT.
    //
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // If the hidden EditText has focus, TextWatcher will handle everything.
        val input = hiddenInput
        if (input != null && input.hasFocus()) {
            return super.dispatchKeyEvent(event)
        }
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                    val barcode = scanBuffer.toString().trim()
                    scanBuffer.clear()
                    if (barcode.isNotEmpty()) {
                        vibrate(80)
                        onScanned(barcode)
                    }
                    return true
                }
                KeyEvent.KEYCODE_DEL -> {
                    if (scanBuffer.isNotEmpty()) scanBuffer.deleteCharAt(scanBuffer.length - 1)
                    return true
                }
                else -> {
                    val ch = event.unicodeChar.toChar()
                    if (!Character.isISOControl(ch) && ch.code != 0) {
                        scanBuffer.append(ch)
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /** Subclasses override to handle scanned barcode */
    abstract fun onScanned(value: String)

    private fun vibrate(durationMs: Long) {
        try {
            val vibrator = getSystemService(VIBRATOR_SERVICE) as? Vibrator
            vibrator?.vibrate(durationMs)
        } catch (_: Exception) {}
    }
}
