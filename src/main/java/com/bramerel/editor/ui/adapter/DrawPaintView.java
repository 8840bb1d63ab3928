package com.bramerel.editor.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lib.common.base.tools.display.DensityUtil;

/**
 * Picture with a brush layer. Strokes go onto a transparent layer the size of the fitted picture;
 * the eraser clears that layer, never the picture. getCropBitmap merges both into a new bitmap.
 */
public class DrawPaintView extends View {
    public Bitmap editedBitmap, paintLayer;
    public Canvas layerCanvas;
    public Paint bgPaint, brushPaint;
    public int viewWidth, viewHeight, imageMargin;
    public int imageLeft, imageTop;
    public boolean eraser;
    public float lastX, lastY;

    public DrawPaintView(Context context) {
        this(context, null);
    }

    public DrawPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#f5f5f5"));
        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setColor(Color.parseColor("#ffffff"));
        brushPaint.setStrokeWidth(10);
        imageMargin = DensityUtil.dp(context, 10);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /** Loads the picture, fitted inside the view less imageMargin on each side, with an empty brush layer. */
    public void setImgUris(String path) {
        editedBitmap = StickerView.fitInside(path, viewWidth, viewHeight, imageMargin);
        if (editedBitmap == null) return;
        imageLeft = viewWidth / 2 - editedBitmap.getWidth() / 2;
        imageTop = viewHeight / 2 - editedBitmap.getHeight() / 2;
        paintLayer = Bitmap.createBitmap(editedBitmap.getWidth(), editedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(paintLayer);
        invalidate();
    }

    /** Brush width in pixels, as the SeekBar gives it. */
    public void setStrokeWidth(int width) {
        brushPaint.setStrokeWidth(width);
    }

    /** Brush colour, "#rrggbb". */
    public void setTextColor(String color) {
        brushPaint.setColor(Color.parseColor(color));
    }

    public void startEraser() {
        eraser = true;
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void stopEraser() {
        eraser = false;
        brushPaint.setXfermode(null);
    }

    public void clearPaint() {
        if (paintLayer != null) {
            paintLayer.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    /** A new bitmap: the picture with the brush layer over it; null before setImgUris. */
    public Bitmap getCropBitmap() {
        if (editedBitmap == null) {
            return null;
        }
        Bitmap result = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(paintLayer, 0, 0, null);
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editedBitmap != null) {
            canvas.drawBitmap(editedBitmap, imageLeft, imageTop, bgPaint);
            canvas.drawBitmap(paintLayer, imageLeft, imageTop, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layerCanvas == null) {
            return true;
        }
        // Layer coordinates: the picture's top-left corner is (0, 0).
        float x = event.getX() - imageLeft, y = event.getY() - imageTop;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                layerCanvas.drawPoint(x, y, brushPaint);
                break;
            case MotionEvent.ACTION_MOVE:
                layerCanvas.drawLine(lastX, lastY, x, y, brushPaint);
                lastX = x;
                lastY = y;
                break;
        }
        invalidate();
        return true;
    }
}
