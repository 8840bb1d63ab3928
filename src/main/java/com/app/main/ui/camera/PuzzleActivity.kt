/*
 * Reads the picture paths from the intent, builds one bitmap from them with compose, and shows it.
 * The close button simply finishes; save writes that same bitmap, which puzzle keeps, puts the
 * saved path first in the "templates" list and closes with RESULT_OK.
 */
package com.app.main.ui.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.base.common.util.BitmapUtils
import app.core.utils.ToastUtil
import com.app.main.ui.base.BaseProgressActivity
import com.xd.camera.sweetbud.R
import lib.common.core.util.SpHelper

/**
 * The puzzle of the pictures chosen in ChoosePictureActivity ("imageUriList"): two per row, each cropped to a
 * square cell. Save writes it to the gallery, records it in "templates" and returns RESULT_OK.
 */
class PuzzleActivity : BaseProgressActivity() {
    var puzzle: Bitmap? = null
        private set

    override fun setLayoutId(): Int = R.layout.activity_puzzle

    override fun initV(savedInstanceState: Bundle?) {
        // A missing extra gives an empty list, which compose turns into a single white row.
        val paths = intent.getStringArrayListExtra("imageUriList") ?: arrayListOf()
        puzzle = compose(paths)
        findViewById<ImageView>(R.id.iv_puzzle).setImageBitmap(puzzle)
        findViewById<ImageView>(R.id.iv_puzzle_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_puzzle_save).setOnClickListener { save() }
    }

    override fun initD() {
    }

    private fun save() {
        val path = BitmapUtils.saveBitmap(puzzle ?: return, this)
        val list = SpHelper.getInstance().getDataList("templates")
        // Index 0 puts the newest puzzle at the head of the stored list.
        list.add(0, path)
        SpHelper.getInstance().saveDataList("templates", list)
        ToastUtil.show("保存成功")
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        const val CELL = 540

        /** Two cells per row, rows as needed; each picture is centre-cropped to its square cell. */
        fun compose(paths: List<String>): Bitmap {
            // Rows round up: 3 paths give (3 + 1) / 2 = 2 rows, a 1080x1080 bitmap whose last cell
            // stays white. No paths still get one row through maxOf, since a zero-height bitmap
            // cannot be created.
            val rows = (paths.size + 1) / 2
            val out = Bitmap.createBitmap(CELL * 2, CELL * maxOf(rows, 1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(out)
            canvas.drawColor(Color.WHITE)
            paths.forEachIndexed { i, p ->
                val bmp = BitmapFactory.decodeFile(p) ?: return@forEachIndexed
                val side = minOf(bmp.width, bmp.height)
                // Centre crop to the shorter side: a 4000x3000 picture gives side 3000 and src
                // (500, 0, 3500, 3000).
                val src = Rect((bmp.width - side) / 2, (bmp.height - side) / 2, (bmp.width + side) / 2, (bmp.height + side) / 2)
                // Picture i goes to column i % 2 and row i / 2, so index 3 lands at (540, 540).
                val left = (i % 2) * CELL
                val top = (i / 2) * CELL
                canvas.drawBitmap(bmp, src, Rect(left, top, left + CELL, top + CELL), null)
            }
            return out
        }
    }
}
