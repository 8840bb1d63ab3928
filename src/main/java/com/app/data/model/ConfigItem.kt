package com.app.data.model

/** One configuration or agreement entry of the app backend. */
class ConfigItem {
    var key: String? = null
    var value: String? = null
}
