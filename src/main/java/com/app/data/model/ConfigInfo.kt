package com.app.data.model

/** Configuration list of the app backend (configInfo/list). */
class ConfigInfo {
    var list: MutableList<ConfigItem>? = null
}
