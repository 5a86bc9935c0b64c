/*
 * Holds one checklist section: its key, title, sort order and items.
 */
package com.factory.sopmanager.ui.sop

data class ChecklistSectionGroup(
    val sectionKey: String,
    val sectionTitle: String,
    val sectionOrder: Int,
    val items: List<SopChecklistItem>,
)
