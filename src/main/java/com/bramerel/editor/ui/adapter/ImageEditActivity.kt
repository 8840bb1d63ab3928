/*
 * Runs a single-image editor whose mode comes from the launching intent's edit_type: 1 text, 2
 * stickers, 3 brush drawing, 4 watermark text. initV reads edit_type and imageUri, shows only that
 * mode's canvas view and bottom panel, binds the toolbar buttons, and fills the mode's
 * RecyclerView from the preset colorItems or stickerIds lists. It then posts a loader that hands
 * imageUri to the canvas. Picker taps go through the selection handlers, which leave one color
 * checked and push it to the canvas. The save button calls saveCurrentEdit, which takes the
 * visible canvas's bitmap and either writes it to the gallery and finishes, or, in sticker mode,
 * passes the saved file to EffectDetailActivity.
 */
package com.bramerel.editor.ui.adapter

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.app.main.ui.base.BaseProgressActivity
import com.app.camera.ui.home.effect.EffectDetailActivity
import com.app.camera.ui.home.effect.FunctionalDisplayActivity
import com.xd.camera.sweetbud.R

import u304au304au436u436u436u304au436u304au304a.u436u304au304au304au304a.u436u304au304au304au304a.u304au304au304au304au304au304au436u304au436u304a.u436u304au304au304au304a.onSeekBarChangeListener

import shared.dialog.core.common.ExitConfirmDialog
import app.permission.addWatermark
import app.permission.runSafely
import app.data.local.model.bean.CardItem
import shared.ui.core.common.widget.TextInputDialog
import app.base.common.util.BitmapUtils
import shared.util.core.common.FlagUtils
import app.core.utils.ToastUtil as ToastHelper
import app.core.utils.PermissionUtils
import app.core.utils.ViewClickHelper
import java.io.File

class ImageEditActivity : BaseProgressActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_image_edit
    }

    /**
     * Back navigation never closes the screen directly and does not call super; it shows the exit
     * dialog instead. Cancel just finishes, while confirm first opens FunctionalDisplayActivity
     * with type 2 and then finishes, so both callbacks leave this screen.
     */
    override fun onBackPressed() {
        val patiDialog = ExitConfirmDialog(this, 14)
        patiDialog.setOnDialogListener(object : ExitConfirmDialog.OnDialogListener {
            override fun cancel() {
                finish()
            }

            override fun onConfirm() {
                startActivity(Intent(this@ImageEditActivity, FunctionalDisplayActivity::class.java).putExtra("type", 2))
                finish()
            }

        })
        patiDialog.show()
    }

    /**
     * editType and imageUri must be read from the intent before the mode switch below, because the
     * switch branches on editType and its posted loaders read imageUri. A missing edit_type falls
     * back to 1, text mode.
     */
    override fun initV(savedInstanceState: Bundle?) {
        PermissionUtils.adjustTopLayout(this, findViewById<RelativeLayout>(R.id.rl_top))
        PermissionUtils.attach(this)

        editType = intent.getIntExtra("edit_type", 1)
        imageUri = intent.getStringExtra("imageUri").toString()
        // Saving goes through runSafely, and saveCurrentEdit picks what to save from editType at
        // the moment of the tap.
        ViewClickHelper.bindClick(findViewById<TextView>(R.id.tv_save), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                this@ImageEditActivity.runSafely {
                    saveCurrentEdit()
                }
            }

        })
        // The confirm tick copies the typed text onto the crop view, only in text and watermark
        // modes; an empty field leaves the view's current text as it is.
        ViewClickHelper.bindClick(findViewById<ImageView>(R.id.iv_sure), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                if (editType == 1 || editType == 4) {
                    var content = findViewById<EditText>(R.id.et_text_content).text.toString()
                    if (content.isNotEmpty()) {
                        findViewById<StickerTextView>(R.id.crop_view).setText(content)
                    }
                }
            }

        })
        // The clear button wipes the crop view's text only in modes 1 and 4, and only while the
        // input field still holds something; with an empty field the tap does nothing.
        ViewClickHelper.bindClick(findViewById<ImageView>(R.id.iv_clear), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                if (editType == 1 || editType == 4) {
                    var content = findViewById<EditText>(R.id.et_text_content).text.toString()
                    if (content.isNotEmpty()) {
                        findViewById<StickerTextView>(R.id.crop_view).clearText()
                    }
                }
            }

        })
        // Sends the on-screen back arrow through the same exit dialog as the system back key.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        // The entered text is burned into a snapshot of the crop view by applyCroppedBitmap; if
        // the crop view returns no bitmap, the confirm returns without doing anything.
        ViewClickHelper.bindClick(findViewById<TextView>(R.id.tv_wate_matermark), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                val edit = TextInputDialog(this@ImageEditActivity, "添加水印")
                edit.setOnConfirmListener(object : TextInputDialog.OnConfirmListener {
                    override fun onConfirm(content: String) {
                        val currentBitmap = findViewById<StickerTextView>(R.id.crop_view).getCropBitmap() ?: return
                        applyCroppedBitmap(currentBitmap, content)
                    }
                })
                edit.show()
            }

        })
        // Each branch shows one canvas view and its bottom panel and hides the others, so later
        // lookups by id act on the visible canvas. Only mode 4 sets rl_bottom_mark. An editType
        // outside 1 to 4 matches no branch, and every panel keeps its layout default.
        when (editType) {
            1 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.VISIBLE
                findViewById<StickerTextView>(R.id.crop_view).visibility = View.VISIBLE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.GONE
                findViewById<DrawPaintView>(R.id.draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.GONE
                findViewById<TextView>(R.id.tv_title).text = "文字"
                // post queues the load on the view's message queue, so it runs after this setup
                // has returned instead of in the middle of it.
                findViewById<StickerTextView>(R.id.crop_view).post {
                    updateCropView()
                }
                val layoutManager = LinearLayoutManager(this)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager

                // The picker shows the 18 colorItems with white checked first, and taps go to
                // onTextColorSelected.
                val adapter = CardColorVisibilityAdapter()
                findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
                adapter.setOnItemClickListener { adapter, view, position ->
                    onTextColorSelected(adapter, view, position)
                }
                adapter.setNewData(colorItems)
            }

            2 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.GONE
                findViewById<StickerTextView>(R.id.crop_view).visibility = View.GONE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.VISIBLE
                findViewById<DrawPaintView>(R.id.draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.GONE
                findViewById<TextView>(R.id.tv_title).text = "贴纸"
                findViewById<StickerView>(R.id.sticker_view).post {
                    updateStickerView()
                }
                // A horizontal strip of the 30 stickerIds resource ids; a tap adds that sticker
                // through onStickerItemClick.
                val stickerLayoutManager = LinearLayoutManager(this)
                stickerLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view2).layoutManager = stickerLayoutManager
                val stickerAdapter = IconResAdapter()
                findViewById<RecyclerView>(R.id.recycler_view2).adapter = stickerAdapter
                stickerAdapter.setOnItemClickListener { adapter, view, position ->
                    onStickerItemClick(adapter, view, position)
                }
                stickerAdapter.setNewData(stickerIds)
            }
            3 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.GONE
                findViewById<StickerTextView>(R.id.crop_view).visibility = View.GONE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.GONE
                findViewById<DrawPaintView>(R.id.draw_paint_view).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).text = "画笔"
                findViewById<DrawPaintView>(R.id.draw_paint_view).post {
                    updateDrawPaintView()
                }
                // The SeekBar progress goes to the brush unchanged as its stroke width, so a
                // progress of 12 becomes setStrokeWidth(12).
                findViewById<SeekBar>(R.id.seekbar).onSeekBarChangeListener {
                    onProgressChanged { _, progress, _ ->
                        findViewById<DrawPaintView>(R.id.draw_paint_view).setStrokeWidth(progress)
                    }
                }
                // Switches the eraser on or off; the button's own label holds the current state.
                findViewById<TextView>(R.id.tv_eraser).setOnClickListener {
                    onEraserToggle()
                }
                // A GridLayoutManager with spanCount 2 in HORIZONTAL orientation lays items out in
                // two rows that scroll sideways, so the 18 colors fill 9 columns.
                val colorLayoutManager = GridLayoutManager(this, 2)
                colorLayoutManager.orientation = GridLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view3).layoutManager = colorLayoutManager
                val colorAdapter = CardColorAdapter()
                findViewById<RecyclerView>(R.id.recycler_view3).adapter = colorAdapter
                colorAdapter.setOnItemClickListener { adapter, view, position ->
                    onColorItemSelected(adapter, view, position)
                }
                colorAdapter.setNewData(colorItems)
            }
            // Watermark mode reuses the text canvas crop_view and the recycler_view color strip
            // from mode 1, but shows rl_bottom_mark instead of rl_bottom_1. Its color taps go to
            // onStickerColorSelected.
            4 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.GONE
                findViewById<StickerTextView>(R.id.crop_view).visibility = View.VISIBLE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.GONE
                findViewById<DrawPaintView>(R.id.draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_mark).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).text = "水印"
                findViewById<StickerTextView>(R.id.crop_view).post {
                    restoreCropView()
                }

                val layoutManager = LinearLayoutManager(this)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager

                val adapter = CardColorVisibilityAdapter()
                findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
                adapter.setOnItemClickListener { adapter, view, position ->
                    onStickerColorSelected(adapter, view, position)
                }
                adapter.setNewData(colorItems)
            }
        }
    }

    fun saveBitmapAndGetPath(bitmap: Bitmap): String {
        val imagePath = BitmapUtils.saveBitmap(bitmap, this)
        try {
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imagePath")))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return imagePath
    }
    
    // 更新裁剪视图显示
    private fun updateCropView() {
        // The mode is set before the image, the same order that restoreCropView and updateCropUris
        // use.
        findViewById<StickerTextView>(R.id.crop_view).setEditType(editType)
        findViewById<StickerTextView>(R.id.crop_view).setImgUris(imageUri)
    }
    
    // 更新贴纸视图显示
    private fun updateStickerView() {
        findViewById<StickerView>(R.id.sticker_view).setImgUris(imageUri)
    }

    /**
     * The posted loader for watermark mode makes the same two calls, in the same order, as
     * updateCropView; editType is 4 here.
     */
    private fun restoreCropView() {
        findViewById<StickerTextView>(R.id.crop_view).setEditType(editType)
        findViewById<StickerTextView>(R.id.crop_view).setImgUris(imageUri)
    }

    // 更新绘画视图显示
    private fun updateDrawPaintView() {
        // The drawing view gets only the image URI; its stroke width and color come later from the
        // SeekBar and the color picker.
        findViewById<DrawPaintView>(R.id.draw_paint_view).setImgUris(imageUri)
    }

    /**
     * Takes the visible canvas's current bitmap. On success, modes 1, 3 and 4 save it to the
     * gallery, clear the canvas, show a toast and finish, while mode 2 saves it, recycles it and
     * forwards the file to EffectDetailActivity. A null bitmap only shows the failure toast and
     * keeps the screen open, and any other editType does nothing.
     */
    fun saveCurrentEdit() {
        when (editType) {
            1 -> { // 文字
                val bitmap = findViewById<StickerTextView>(R.id.crop_view).getCropBitmap()
                if (bitmap != null) {
                    saveToAlbum(bitmap)
                    // In text mode the view's own bitmaps are released with recycleBitmaps after
                    // the text is cleared, just before finish.
                    findViewById<StickerTextView>(R.id.crop_view).clearText()
                    findViewById<StickerTextView>(R.id.crop_view).recycleBitmaps()
                    ToastHelper.show("保存成功")
                    finish()
                } else {
                    ToastHelper.show("保存失败了")
                }
            }
            2 -> { // 贴纸
                val bitmap = findViewById<StickerView>(R.id.sticker_view).getCropBitmap()
                if (bitmap != null) {
                    val imagePath = saveBitmapAndGetPath(bitmap)
                    // The bitmap is recycled only after it has been written, and only the path
                    // string travels on to openEffectDetail.
                    bitmap.recycle()
                    findViewById<StickerView>(R.id.sticker_view).clearStickers()

                    openEffectDetail(imagePath)
                } else {
                    ToastHelper.show("保存失败了")
                }
            }
            3 -> { // 画笔
                val bitmap = findViewById<DrawPaintView>(R.id.draw_paint_view).getCropBitmap()
                if (bitmap != null) {
                    saveToAlbum(bitmap)
                    // Recycled only after saveToAlbum has written it; clearPaint then empties the
                    // drawing before the screen closes.
                    bitmap.recycle()
                    findViewById<DrawPaintView>(R.id.draw_paint_view).clearPaint()
                    ToastHelper.show("保存成功")
                    finish()
                } else {
                    ToastHelper.show("保存失败了")
                }
            }
            4 -> {// 水印
                val bitmap = findViewById<StickerTextView>(R.id.crop_view).getCropBitmap()
                if (bitmap != null) {
                    saveToAlbum(bitmap)
                    findViewById<StickerTextView>(R.id.crop_view).clearText()
                    // Watermark mode ends with the same clear, release and finish steps as text
                    // mode.
                    findViewById<StickerTextView>(R.id.crop_view).recycleBitmaps()
                    ToastHelper.show("保存成功")
                    finish()
                } else {
                    ToastHelper.show("保存失败了")
                }
            }
        }
    }

    // -----------------添加贴纸
    private var stickerIds = mutableListOf<Any>()

    /**
     * addImage returns false when the sticker view takes no more images. The user then gets a
     * toast whose text names a limit of ten stickers.
     */
    fun addSticker(resId: Int) {
        val success = findViewById<StickerView>(R.id.sticker_view).addImage(resId)
        if (!success) {
            ToastHelper.show("最多添加10张贴图")
        }
    }

    /**
     * One palette list feeds the pickers of modes 1, 3 and 4; the selection handlers toggle the
     * checked flags of its CardItem entries.
     */
    private var colorItems = mutableListOf<CardItem>()

    /**
     * Defaults until initV replaces them with values from the intent.
     */
    private var editType = 1
    private var imageUri: String = ""

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block has to
     * stay below the list declarations it fills. It adds 18 colors with only the first, white,
     * checked, which is why every picker opens with white selected. It also adds 30 sticker
     * resource ids in display order.
     */
    init {
        colorItems.add(CardItem(true, "#ffffff"))
        colorItems.add(CardItem(false, "#FF9C8D"))
        colorItems.add(CardItem(false, "#FF7C4A"))
        colorItems.add(CardItem(false, "#71C297"))
        colorItems.add(CardItem(false, "#5FCAF9"))
        colorItems.add(CardItem(false, "#BF87A7"))
        colorItems.add(CardItem(false, "#C3528C"))
        colorItems.add(CardItem(false, "#008EC7"))
        colorItems.add(CardItem(false, "#7BB7D2"))
        colorItems.add(CardItem(false, "#FF9E6B"))
        colorItems.add(CardItem(false, "#6CC5BD"))
        colorItems.add(CardItem(false, "#DFB9CB"))
        colorItems.add(CardItem(false, "#FFC7A6"))
        colorItems.add(CardItem(false, "#D2A351"))
        colorItems.add(CardItem(false, "#ABE5E5"))
        colorItems.add(CardItem(false, "#F0E8D6"))
        colorItems.add(CardItem(false, "#007E81"))
        colorItems.add(CardItem(false, "#7B83D2"))
        stickerIds.add(R.mipmap.sticker_26)
        stickerIds.add(R.mipmap.sticker_27)
        stickerIds.add(R.mipmap.sticker_28)
        stickerIds.add(R.mipmap.sticker_29)
        stickerIds.add(R.mipmap.sticker_3)
        stickerIds.add(R.mipmap.sticker_21)
        stickerIds.add(R.mipmap.sticker_22)
        stickerIds.add(R.mipmap.sticker_23)
        stickerIds.add(R.mipmap.sticker_24)
        stickerIds.add(R.mipmap.sticker_25)
        stickerIds.add(R.mipmap.sticker_15)
        stickerIds.add(R.mipmap.sticker_16)
        stickerIds.add(R.mipmap.sticker_17)
        stickerIds.add(R.mipmap.sticker_18)
        stickerIds.add(R.mipmap.sticker_19)
        stickerIds.add(R.mipmap.sticker_32)
        stickerIds.add(R.mipmap.sticker_1)
        stickerIds.add(R.mipmap.sticker_20)
        stickerIds.add(R.mipmap.sticker_31)
        stickerIds.add(R.mipmap.sticker_34)
        stickerIds.add(R.mipmap.sticker_5)
        stickerIds.add(R.mipmap.sticker_6)
        stickerIds.add(R.mipmap.sticker_7)
        stickerIds.add(R.mipmap.sticker_8)
        stickerIds.add(R.mipmap.sticker_9)
        stickerIds.add(R.mipmap.sticker_10)
        stickerIds.add(R.mipmap.sticker_11)
        stickerIds.add(R.mipmap.sticker_12)
        stickerIds.add(R.mipmap.sticker_13)
        stickerIds.add(R.mipmap.sticker_14)
    }

    /**
     * Returns false and leaves currentBitmap unrecycled when watermarking yields null. Otherwise
     * both bitmaps are recycled, and the crop view reloads from a file in the app's cache (only 保存
     * writes to the gallery). The file is written before maskedBitmap is recycled, and the view is
     * reloaded from that path at once, so it never draws a recycled bitmap; the text, now part of
     * the image, is cleared from the view.
     */
    fun applyCroppedBitmap(currentBitmap: Bitmap, imgUrls: String): Boolean {
        val maskedBitmap = addWatermark(this, currentBitmap, imgUrls) ?: return false
        currentBitmap.recycle()
        // The millisecond timestamp gives each watermark pass a new cache file name, so a later
        // pass does not overwrite the file the view is showing. The JPEG is written at quality 95,
        // and use closes the stream even if compress throws.
        val newImagePath = File(cacheDir, "watermark_${System.currentTimeMillis()}.jpg").absolutePath
        File(newImagePath).outputStream().use { maskedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        updateCropUris(newImagePath)
        maskedBitmap.recycle()
        return true
    }
    
    /**
     * 更新裁剪控件的URI
     */
    private fun updateCropUris(imagePath: String?) {
        // Text is cleared before the reload, and editType is applied again before the new path is
        // set, in the same order as the initial load.
        findViewById<StickerTextView>(R.id.crop_view).clearText()
        findViewById<StickerTextView>(R.id.crop_view).setEditType(editType)
        findViewById<StickerTextView>(R.id.crop_view).setImgUris(imagePath)
    }

    override fun initD() {
    }

    /**
     * The label holds the eraser state: "擦除" starts the eraser and changes the label to "退出擦除",
     * and a tap on that label stops the eraser and changes the label back. A label that matches
     * neither string makes the tap do nothing.
     */
    private fun onEraserToggle() {
        if (findViewById<TextView>(R.id.tv_eraser).text == "擦除") {
            findViewById<DrawPaintView>(R.id.draw_paint_view).startEraser()
            findViewById<TextView>(R.id.tv_eraser).text = "退出擦除"
        } else if (findViewById<TextView>(R.id.tv_eraser).text == "退出擦除") {
            findViewById<DrawPaintView>(R.id.draw_paint_view).stopEraser()
            findViewById<TextView>(R.id.tv_eraser).text = "擦除"
        }
    }

    /**
     * The tapped entry is a drawable id from stickerIds. Four of them, sticker_7 to sticker_10,
     * are recorded with FlagUtils and stored as true under their own name before the sticker is
     * added. All others go straight to addSticker, which runs inside runSafely.
     */
    private fun onStickerItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        val iconResId = adapter.data[position] as Int
        when (iconResId) {
            R.mipmap.sticker_10 -> {
                FlagUtils.record("sticker_10")
                FlagUtils.putBoolean("sticker_10", true)
            }
            R.mipmap.sticker_7 -> {
                FlagUtils.record("sticker_7")
                FlagUtils.putBoolean("sticker_7", true)
            }
            R.mipmap.sticker_8 -> {
                FlagUtils.record("sticker_8")
                FlagUtils.putBoolean("sticker_8", true)
            }
            R.mipmap.sticker_9 -> {
                FlagUtils.record("sticker_9")
                FlagUtils.putBoolean("sticker_9", true)
            }
        }
        this@ImageEditActivity.runSafely {
            addSticker(iconResId)
        }
    }

    /**
     * Single choice: tapping a color that is already checked does nothing. Otherwise every item is
     * unchecked, the tapped one is checked, its color goes to the crop view text and the list is
     * redrawn. For example, with white checked, tapping position 2 checks #FF7C4A and leaves every
     * other item unchecked. If isChecked() returned null, the !! would throw.
     */
    private fun onTextColorSelected(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        var item = adapter.data[position] as CardItem
        if (!item.isChecked()!!) {
            for (datum in adapter.data) {
                (datum as CardItem).setChecked(false)
            }
            item.setChecked(true)
            findViewById<StickerTextView>(R.id.crop_view).setTextColor(item.getColor())
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The watermark-mode picker, with the same single-choice steps; it also colors the crop view's
     * text.
     */
    private fun onStickerColorSelected(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        var item = adapter.data[position] as CardItem
        if (!item.isChecked()!!) {
            for (datum in adapter.data) {
                (datum as CardItem).setChecked(false)
            }
            item.setChecked(true)
            findViewById<StickerTextView>(R.id.crop_view).setTextColor(item.getColor())
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The brush-mode picker, with the same single-choice steps, except that the chosen color goes
     * to the drawing view's setTextColor.
     */
    private fun onColorItemSelected(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        var item = adapter.data[position] as CardItem
        var isAdver = item.isChecked()!!
        if (!isAdver) {
            for (datum in adapter.data) {
                (datum as CardItem).setChecked(false)
            }
            item.setChecked(true)
            findViewById<DrawPaintView>(R.id.draw_paint_view).setTextColor(item.getColor())
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Hands the saved path and type 14 to EffectDetailActivity and then finishes, so this editor
     * is removed from the back stack.
     */
    fun openEffectDetail(imagePath: String) {
        var intent = Intent(this, EffectDetailActivity::class.java)
        intent.putExtra("type", 14)
        intent.putExtra("imageUri", imagePath)
        startActivity(intent)
        finish()
    }

    /**
     * Runs the same save and media-scan steps as saveBitmapAndGetPath but discards the path; a
     * null bitmap is passed to BitmapUtils.saveBitmap unchanged.
     */
    fun saveToAlbum(bitmap: Bitmap?) {
        val imagePath = BitmapUtils.saveBitmap(bitmap, this)
        try {
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imagePath")))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
