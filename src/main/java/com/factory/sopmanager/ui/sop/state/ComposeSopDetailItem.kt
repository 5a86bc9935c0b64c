package com.factory.sopmanager.ui.sop.state

import com.factory.sopmanager.network.model.SopOutstandingItem

/**
 * 物料信息，包含物料本身、其所属文件夹标题及已过天数。
 */
data class ComposeSopDetailItem(
    val material: SopOutstandingItem,
    val folderTitle: String,
    val elapsedDays: Int
)
