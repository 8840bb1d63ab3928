package com.valbeto.fhdjdje.model

/** Body of the feedback request (ApiService.submitFeedback). */
class FeedbackRequest {
    var appSource: String = ""
    var appVersion: String = ""
    var deviceId: String = ""
    var content: String = ""
    var contactInformation: String = ""
    var feedbackType: Int = 1
}
