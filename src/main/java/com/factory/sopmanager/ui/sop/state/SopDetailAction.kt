package com.factory.sopmanager.ui.sop.state

/** 操作类型：归还 / 移除 */
enum class SopDetailAction { RETURN, REMOVE }
