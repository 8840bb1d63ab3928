package com.app.data.model

/** Asks the app backend for the configuration of one app source. */
class ConfigInfoRequest {
    var appSource: String = ""
}
