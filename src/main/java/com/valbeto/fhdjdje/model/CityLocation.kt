package com.valbeto.fhdjdje.model

/** One location fix as LocationHelper hands it on: state 1 = located, 0 = failed. */
class CityLocation {
    var state: Int = 0
    var city: String? = null
    var code: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var province: String? = null
    var district: String? = null
    var aoiName: String? = null
}
