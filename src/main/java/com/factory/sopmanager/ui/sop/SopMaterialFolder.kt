/*
 * Holds one material folder's section key, title, sort order and main code.
 */
package com.factory.sopmanager.ui.sop

data class SopMaterialFolder(
    val sectionKey: String,
    val title: String,
    val order: Int,
    val mainCode: String
)
