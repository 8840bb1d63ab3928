package com.app.main.ui.camera

/** One "key: value" line of the date/device overlay. */
data class DataLine(val key: String, val value: String)
