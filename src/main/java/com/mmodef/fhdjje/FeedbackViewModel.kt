/*
 * submit runs the repository call in viewModelScope, so clearing the view model cancels it. The
 * ApiResult becomes one message string for observers of getMessageLiveData.
 */
package com.mmodef.fhdjje

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.data.repository.FeedbackRepository
import com.mvvm.core.based.BaseViewModel
import com.valbeto.fhdjdje.model.ApiResult
import com.valbeto.fhdjdje.model.FeedbackRequest
import kotlinx.coroutines.launch

/** Feedback view model: submits through FeedbackRepository and posts the message to show. */
class FeedbackViewModel(private val repository: FeedbackRepository) : BaseViewModel() {
    private val messageLiveData = MutableLiveData<String?>()

    fun getMessageLiveData(): LiveData<String?> = messageLiveData

    fun submit(request: FeedbackRequest) {
        viewModelScope.launch {
            // An error appends the exception message, giving for example "提交失败：timeout", or
            // "提交失败：null" when the message is null.
            messageLiveData.value = when (val result = repository.feedback(request)) {
                is ApiResult.Success -> "提交成功"
                is ApiResult.Error -> "提交失败：" + result.exception.message
            }
        }
    }
}
