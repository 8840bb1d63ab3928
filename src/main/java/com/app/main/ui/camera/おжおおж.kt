package com.app.main.ui.camera

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher a countdown shot runs on: the main thread, where the fragment's views live. */
fun Dispatchers.おжおおж(): CoroutineDispatcher = Dispatchers.Main
