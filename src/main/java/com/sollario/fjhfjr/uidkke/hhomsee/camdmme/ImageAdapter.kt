package com.sollario.fjhfjr.uidkke.hhomsee.camdmme

import com.fennovia.jfjkd.hgldle.HomeTabAdapter
import com.valbeto.fhdjdje.model.ImageItem
import com.xd.camera.sweetbud.R

/**
 * The picker grid: HomeTabAdapter's photo tiles (the flag follows the selection maps: map B for type 7's two
 * pictures, map A for single selection) plus the camera tile (type 4).
 */
class ImageAdapter(activity: ImagePickerActivity, items: ArrayList<ImageItem>, pickType: Int) : HomeTabAdapter() {
    private val single = HashMap<Int, Boolean>()
    private val multi = HashMap<Int, Boolean>()

    init {
        addItemType(1, R.layout.item_picker_photo)
        addItemType(2, R.layout.item_picker_photo)
        addItemType(4, R.layout.item_picker_camera)
        addChildClickViewIds(R.id.iv_camera, R.id.iv_delete)
        selectedFlagsA = single
        selectedFlagsB = multi
        displayMode = if (pickType == 7) 7 else 1
        setNewInstance(items)
    }

    fun clearSelection() {
        single.clear()
        multi.clear()
    }

    fun setSelected(position: Int, selected: Boolean) {
        single[position] = selected
    }

    fun setMultiSelected(position: Int, selected: Boolean) {
        multi[position] = selected
    }
}
