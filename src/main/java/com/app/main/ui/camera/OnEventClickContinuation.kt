package com.app.main.ui.camera

import com.sollario.fjhfjr.uidkke.camdmme.MDHJDIEOFKM
import app.core.utils.ToastUtil
import kotlinx.coroutines.delay

class OnEventClickContinuation(
    val fragment: MDHJDIEOFKM
) {

    suspend fun invokeSuspend() {
        MDHJDIEOFKM.onPhotoSaved(fragment)
        ToastUtil.show("已保存到相册")
        // Capture state is reset only 500 ms after the save is reported.
        delay(500)
        MDHJDIEOFKM.resetCaptureState(fragment)
    }
}
