package com.app.main.ui.camera

/** Told when the camera's aspect setting changed. */
interface CallBackInterface {
    fun callChange()
}
