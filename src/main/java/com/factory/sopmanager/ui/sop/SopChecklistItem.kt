/*
 * Describes one checklist row: a material number with pending, scanned and extra labels, its
 * section key, title and order (the fields ChecklistSectionGroup holds), and scan state.
 */
package com.factory.sopmanager.ui.sop

data class SopChecklistItem(
    val materialNo: String,
    val subtitle: String,
    val pendingLabel: String,
    val scannedLabel: String,
    val extraLabel: String = "",
    val isExtra: Boolean,
    val originalOrder: Int,
    val sectionKey: String,
    val sectionTitle: String,
    val sectionOrder: Int,
    val mainCode: String,
    val scanned: Boolean,
    val scanSequence: Int? = null,
)
