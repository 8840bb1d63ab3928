package com.tools.app.ui.query.bean

/** Answer of phonearea.php: where a phone number is registered. */
class PhoneInfoResponse {
    var code: Int = 0
    var data: DataDTO? = null

    class DataDTO {
        var province: String? = null
        var city: String? = null
        var sp: String? = null
    }
}
