/*
 * Mutable holder for a picker's flag, items and name; flag starts false and the others start null.
 */
package app.data.picker

class PickerData {
    var flag: Boolean? = false
    var items: List<String>? = null
    var name: String? = null
}
