package com.valbeto.fhdjdje.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/** One tile of a picture grid: a picture path (type 1) or a tile without picture (e.g. the camera tile, type 4). */
class ImageItem(var url: String, override val itemType: Int) : MultiItemEntity {
    constructor(itemType: Int) : this("", itemType)

    var isChecked = false
}
