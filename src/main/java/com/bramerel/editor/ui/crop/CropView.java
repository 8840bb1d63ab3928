/*
 * Shows a picture scaled to fit the view with a crop rectangle over it, lets the user drag the
 * midpoint handles of the four edges to resize that rectangle, and cuts the scaled picture to the
 * rectangle, either whole or as nine tiles. setImgUris must run after onMeasure, since it sizes
 * and centers the scaled bitmap from viewWidth and viewHeight and sets both the image bounds and
 * the first crop rectangle to its edges. onTouchEvent then moves single crop edges within the
 * image bounds, onDraw repaints from the shared crop fields, and the getters turn those view
 * coordinates into bitmap pixels by subtracting the image origin.
 */
package com.bramerel.editor.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import lib.common.base.tools.display.DensityUtil;

public class CropView extends View {
    public Paint borderPaint, handlePaint, gridPaint;
    /**
     * Crop rectangle in view pixel coordinates; onTouchEvent keeps it inside the image bounds and
     * each side more than handleRadius from its opposite side.
     */
    public int cropTop, cropBottom, cropLeft, cropRight;
    /**
     * Where scaledBitmap sits in the view, set once by setImgUris; subtracting imageLeft and
     * imageTop turns a crop coordinate into a bitmap pixel.
     */
    public int imageTop, imageBottom, imageLeft, imageRight;
    /**
     * Sizes taken from the measure specs, 0 until onMeasure runs.
     */
    public int viewWidth, viewHeight;
    /**
     * Pixels from 10 dp; the drawn handle is half this radius, and the value also sets the touch
     * zones, the fit margin and the minimum crop size.
     */
    public int handleRadius;
    public Bitmap sourceBitmap, scaledBitmap, croppedBitmap;
    /**
     * Edge being dragged: 0 none, 1 top, 2 bottom, 3 left, 4 right, chosen on ACTION_DOWN.
     */
    public int touchMode = 0;
    public int downX, downY;
    /**
     * Only the value 9 changes anything here, adding the grid lines in onDraw.
     */
    public int cropType = 1;
    /**
     * Replaced with a new list on every getCrop9Bitmap call.
     */
    public ArrayList<Bitmap> cropBitmaps;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initPaints() {
        // 裁剪边框画笔
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#288DFF"));
        borderPaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 2));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        // 九宫格线画笔
        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#FFFFFF"));
        gridPaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 1));
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);

        // 手柄画笔
        handlePaint = new Paint();
        handlePaint.setColor(Color.parseColor("#288DFF"));
        handlePaint.setAntiAlias(true);
        handlePaint.setStyle(Paint.Style.FILL);
        handleRadius = DensityUtil.dp2px(getContext(), 10);
    }

    /**
     * Cuts the crop rectangle into a 3 by 3 grid in row order, top-left first and bottom-right
     * last, and returns an empty list when no picture is loaded. Each tile is a third of the width
     * and height by integer division, so cropLeft 100, cropRight 401 and imageLeft 50 give tiles
     * 100 wide starting at bitmap x 50, 150 and 250, leaving the last pixel column out.
     */
    public ArrayList<Bitmap> getCrop9Bitmap() {
        cropBitmaps = new ArrayList<>();
        if (scaledBitmap == null) {
            return cropBitmaps;
        }
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft, cropTop - imageTop, (cropRight - cropLeft) * 1 / 3, (cropBottom - cropTop) * 1 / 3));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft + (cropRight - cropLeft) * 1 / 3, cropTop - imageTop, (cropRight - cropLeft) * 1 / 3, (cropBottom - cropTop) * 1 / 3));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft + (cropRight - cropLeft) * 1 / 3 * 2, cropTop - imageTop, (cropRight - cropLeft) * 1 / 3, (cropBottom - cropTop) * 1 / 3));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft, cropTop - imageTop + (cropBottom - cropTop) * 1 / 3, (cropRight - cropLeft) * 1 / 3, (cropBottom - cropTop) * 1 / 3));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft + (cropRight - cropLeft) * 1 / 3, cropTop - imageTop + (cropBottom - cropTop) * 1 / 3, (cropRight - cropLeft) * 1 / 3, (cropBottom - cropTop) * 1 / 3));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft + (cropRight - cropLeft) * 1 / 3 * 2, cropTop - imageTop + (cropBottom - cropTop) * 1 / 3, (cropRight - cropLeft) * 1 / 3, (cropBottom - cropTop) * 1 / 3));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft, cropTop - imageTop + (cropBottom - cropTop) * 1 / 3 * 2, (cropRight - cropLeft) * 1 / 3, (cropBottom - cropTop) * 1 / 3));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft + (cropRight - cropLeft) * 1 / 3, cropTop - imageTop + (cropBottom - cropTop) * 1 / 3 * 2, (cropRight - cropLeft) * 1 / 3, (cropBottom - cropTop) * 1 / 3));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft + (cropRight - cropLeft) * 1 / 3 * 2, cropTop - imageTop + (cropBottom - cropTop) * 1 / 3 * 2, (cropRight - cropLeft) * 1 / 3, (cropBottom - cropTop) * 1 / 3));
        return cropBitmaps;
    }

    /**
     * 获取裁剪后的bitmap
     */
    public Bitmap getCropBitmap() {
        // Null until setImgUris has loaded a picture, since it reads scaledBitmap and the image bounds.
        if (scaledBitmap == null) {
            return null;
        }
        // Crop coordinates minus the image origin give bitmap pixels; for example imageLeft 30 and
        // cropLeft 130 start the cut at column 100.
        croppedBitmap = Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft, cropTop - imageTop, cropRight - cropLeft, cropBottom - cropTop);
        return croppedBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setImgUris has made scaledBitmap, or after recycle clears it. The
        // bitmap is placed with the same centering arithmetic setImgUris used, so its drawn
        // position matches imageLeft and imageTop.
        if (scaledBitmap != null) {
            // 绘制背景图片
            canvas.drawBitmap(scaledBitmap, viewWidth / 2 - scaledBitmap.getWidth() / 2, viewHeight / 2 - scaledBitmap.getHeight() / 2, handlePaint);
            // 绘制裁剪边框
            canvas.drawRect(cropLeft, cropTop, cropRight, cropBottom, borderPaint);
            // 绘制四条边中点的手柄
            canvas.drawCircle((cropLeft / 2 + cropRight / 2), cropTop, handleRadius / 2, handlePaint);
            // Midpoints halve each coordinate before adding, so two odd values land one pixel
            // short: cropTop 101 and cropBottom 301 give 200.
            canvas.drawCircle(cropRight, (cropTop / 2 + cropBottom / 2), handleRadius / 2, handlePaint);
            canvas.drawCircle((cropLeft / 2 + cropRight / 2), cropBottom, handleRadius / 2, handlePaint);
            canvas.drawCircle(cropLeft, (cropTop / 2 + cropBottom / 2), handleRadius / 2, handlePaint);
            // Lines at one and two thirds of the crop width and height, matching the tile cuts of
            // getCrop9Bitmap up to integer rounding.
            if (cropType == 9) {
                // 绘制九宫格线
                canvas.drawLine(cropLeft + (cropRight - cropLeft) / 3, cropTop, cropLeft + (cropRight - cropLeft) / 3, cropBottom, gridPaint);
                canvas.drawLine(cropLeft + (cropRight - cropLeft) * 2 / 3, cropTop, cropLeft + (cropRight - cropLeft) * 2 / 3, cropBottom, gridPaint);
                canvas.drawLine(cropLeft, cropTop + (cropBottom - cropTop) * 1 / 3, cropRight, cropTop + (cropBottom - cropTop) * 1 / 3, gridPaint);
                canvas.drawLine(cropLeft, cropTop + (cropBottom - cropTop) * 2 / 3, cropRight, cropTop + (cropBottom - cropTop) * 2 / 3, gridPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are stored as given, whatever the spec mode, and setImgUris reads them.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                touchMode = 0;
                // Hit zones are boxes around each edge midpoint: top and bottom handles accept 2
                // handleRadius either way, left and right accept 4 handleRadius horizontally and 2
                // vertically. The checks run top, bottom, left, right, so where zones overlap on a
                // small rectangle the earlier edge wins; a touch outside them all leaves touchMode
                // 0 and later moves change nothing.
                if (downX > (cropLeft / 2 + cropRight / 2) - handleRadius * 2 &&
                        downX < (cropLeft / 2 + cropRight / 2) + handleRadius * 2 &&
                        downY > cropTop - handleRadius * 2 &&
                        downY < cropTop + handleRadius * 2) {
                    touchMode = 1;
                } else if (downX > (cropLeft / 2 + cropRight / 2) - handleRadius * 2 &&
                        downX < (cropLeft / 2 + cropRight / 2) + handleRadius * 2 &&
                        downY > cropBottom - handleRadius * 2 &&
                        downY < cropBottom + handleRadius * 2) {
                    touchMode = 2;
                } else if (downX > cropLeft - handleRadius * 4 &&
                        downX < cropLeft + handleRadius * 4 &&
                        downY > (cropTop / 2 + cropBottom / 2) - handleRadius * 2 &&
                        downY < cropTop / 2 + cropBottom / 2 + handleRadius * 2) {
                    touchMode = 3;
                } else if (downX > cropRight - handleRadius * 4 &&
                        downX < cropRight + handleRadius * 4 &&
                        downY > (cropTop / 2 + cropBottom / 2) - handleRadius * 2 &&
                        downY < cropTop / 2 + cropBottom / 2 + handleRadius * 2) {
                    touchMode = 4;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A position outside the dragged edge's allowed range is ignored rather than
                // clamped, so the edge stays at its last accepted value until the finger comes
                // back in range.
                switch (touchMode) {
                    case 1:
                        int moveY = (int) event.getY();
                        // The top edge may reach imageTop but must stay more than handleRadius
                        // above cropBottom, which keeps the rectangle non-empty.
                        if (moveY >= imageTop && moveY < cropBottom - handleRadius) {
                            cropTop = moveY;
                            invalidate();
                        }

                        break;
                    case 2:
                        moveY = (int) event.getY();
                        if (moveY > cropTop + handleRadius && moveY <= imageBottom) {
                            cropBottom = moveY;
                            invalidate();
                        }

                        break;
                    case 3:
                        int moveX = (int) event.getX();
                        // Same rule across: the left edge stays at or right of imageLeft and more
                        // than handleRadius left of cropRight.
                        if (moveX >= imageLeft && moveX < cropRight - handleRadius) {
                            cropLeft = moveX;
                            invalidate();

                        }

                        break;
                    case 4:
                        moveX = (int) event.getX();
                        if (moveX > cropLeft + handleRadius && moveX <= imageRight) {
                            cropRight = moveX;
                            invalidate();
                        }

                        break;
                }
                Log.e("123:", "location:" + touchMode + "===top:" + cropTop + "===bottom:" + cropBottom + "===left:" + cropLeft + "===right:" + cropRight);
                break;
        }
        // Consuming every event, on a handle or not, keeps the following ACTION_MOVE events of the
        // gesture coming to this view.
        return true;
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
    }

    public void setImgUris(String path) {
        Log.e("123:。。。", "width:" + viewWidth + "===height:" + viewHeight);
        // If the file does not decode, the method returns with nothing changed, keeping any
        // earlier picture and crop.
        sourceBitmap = BitmapFactory.decodeFile(path);
        if (sourceBitmap == null) {
            return;
        }
        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();
        // The scale fits the picture inside the view minus a handleRadius margin on each side, so
        // edge handles stay on screen. Example: a 1080 by 1920 view, handleRadius 30 and a 2000 by
        // 1000 picture give min(1020/2000, 1860/1000) = 0.51, a 1020 by 510 bitmap.
        double ratio = Math.min((double) (viewWidth - handleRadius * 2) * 1.0 / sourceWidth, (double) (viewHeight - handleRadius * 2) * 1.0 / sourceHeight);
        scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceWidth * ratio), (int) (sourceHeight * ratio), true);
        // The crop starts as the whole centered picture; in the example that is left 30, top 705,
        // right 1050, bottom 1215.
        cropTop = (viewHeight / 2 - scaledBitmap.getHeight() / 2);
        cropBottom = (viewHeight / 2 + scaledBitmap.getHeight() / 2);
        cropLeft = (viewWidth / 2 - scaledBitmap.getWidth() / 2);
        cropRight = viewWidth / 2 + scaledBitmap.getWidth() / 2;

        // The image bounds copy these first values and dragging never changes them, so they stay
        // the limits in onTouchEvent and the origin for the crop getters.
        imageTop = cropTop;
        imageBottom = cropBottom;
        imageLeft = cropLeft;
        imageRight = cropRight;
        invalidate();
    }

    /**
     * Afterwards scaledBitmap is null, so onDraw draws nothing and both crop getters return empty
     * results until setImgUris runs again.
     */
    public void recycle() {
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }

        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (cropBitmaps != null) {
            cropBitmaps.clear();
            cropBitmaps = null;
        }
    }
}
