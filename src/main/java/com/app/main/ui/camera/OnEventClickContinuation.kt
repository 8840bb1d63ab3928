/*
 * Runs after a save: it calls onPhotoSaved, shows a toast, suspends 500 ms without blocking, then
 * resets the capture state.
 */
package com.app.main.ui.camera

import app.core.utils.ToastUtil
import kotlinx.coroutines.delay

class OnEventClickContinuation(
    val fragment: HomeCameraFragment
) {

    suspend fun invokeSuspend() {
        HomeCameraFragment.onPhotoSaved(fragment)
        ToastUtil.show("已保存到相册")
        delay(500)
        HomeCameraFragment.resetCaptureState(fragment)
    }
}
