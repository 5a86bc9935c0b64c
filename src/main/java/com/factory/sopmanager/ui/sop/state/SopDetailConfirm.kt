package com.factory.sopmanager.ui.sop.state

/** 二次确认弹窗 */
data class SopDetailConfirm(
    val materialNo: String,
    val action: SopDetailAction
)
