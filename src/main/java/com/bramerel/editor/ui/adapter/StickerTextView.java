/*
 * A custom view that shows one picture, scaled to fit inside a margin and centred, with a single
 * line of text laid over it in a rounded box. The box has a scale handle at one corner and a
 * delete handle at the opposite corner. setImgUris loads the picture and, on first load, puts the
 * text centre at the picture centre. onDraw builds boxRect and scaleRect lazily, and onTouchEvent
 * reads those cached rects to choose between scaling with rotation, deleting or dragging.
 * getCropBitmap writes the text into the picture using the same centre, size and rotation. The
 * view must be measured before setImgUris, because the scaling and centring read viewWidth and
 * viewHeight.
 */
package com.bramerel.editor.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import com.xd.camera.sweetbud.R;
import lib.common.base.tools.display.DensityUtil;

public class StickerTextView extends View {

    /**
     * Press position recorded on ACTION_DOWN and used for the delete and drag hit tests.
     */
    public int downX, downY;
    /**
     * Half the side of the square scaleRect that is rebuilt around the pointer while scaling.
     */
    public int touchRadius = 0;
    public Paint textPaint, bgPaint, borderPaint;//定义画笔
    public Bitmap rotateIcon, deleteIcon, editedBitmap, scaleIcon;//旋转图标,删除图标,只编辑的图片,缩放图标
    public Bitmap sourceBitmap;//原始图
    /**
     * deleteRect is rebuilt on every draw; scaleRect is built once while null and is then moved by
     * touch. Both are null until text has been drawn.
     */
    public Rect deleteRect, scaleRect;
    public int imageTop, imageBottom, imageLeft, imageRight;//图片的顶部,底部,左边,右边的位置
    public String text = "";
    public String textColor = "#ffffff";
    /**
     * Taken straight from the measure specs, then used to centre the picture and to derive its
     * on-screen offset.
     */
    public int viewWidth, viewHeight;
    /**
     * Centre of the text box in view coordinates and the pivot for rotation; 0,0 means unset and
     * is replaced by the picture centre when a picture loads.
     */
    public int centerX, centerY;
    /**
     * Holds the box as it was at the scale press; move events assign new RectF objects to boxRect,
     * so this reference keeps the press-time box.
     */
    public RectF startRect;//初始矩形
    public RectF boxRect;//矩形
    public int boxHeight;//矩形的高度
    public ArrayList<Bitmap> borderList;//边框集合
    public int imageMargin;
    /**
     * Half the box diagonal at the scale press; the pointer's distance from the centre divided by
     * this value is the scale factor.
     */
    public double diagonal;//对角线初始长度
    /**
     * 0 none, 1 scale and rotate, 2 delete, 3 drag.
     */
    public int touchMode;
    public int startTextSize;//初始文字大小
    public int textSize;//文字大小
    public int rotation;//旋转角度

    public StickerTextView(Context context) {
        this(context, null);
    }

    public StickerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Creates the three paints, the dp-based sizes and the two handle icons; the default text size
     * is half the box height, so 50dp gives 25dp.
     */
    public final void initPaints() {
        //画刷
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#f5f5f5"));
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        //画刷
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#FFFFFF"));
        borderPaint.setStrokeWidth(DensityUtil.dp(getContext(), 2));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        //画刷
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Gap kept on every side between the fitted picture and the view edge.
        imageMargin = DensityUtil.dp(getContext(), 10);
        boxHeight = DensityUtil.dp(getContext(), 50);
        textSize = boxHeight / 2;
        touchRadius = DensityUtil.dp(getContext(), 10);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_cancel);
        scaleIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_stickerphoto_suofang);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer halves centre the picture; setImgUris uses the same offsets for imageLeft and
        // imageTop.
        if (editedBitmap != null) {
            canvas.drawBitmap(editedBitmap, viewWidth / 2 - editedBitmap.getWidth() / 2, viewHeight / 2 - editedBitmap.getHeight() / 2, bgPaint);
        }
        if (editedBitmap != null && text != null && !text.isEmpty()) {
            canvas.save();
            // Only the box and the text are rotated; restore comes before the handles are drawn,
            // so they stay upright at their own positions.
            canvas.rotate(rotation, centerX, centerY);
            textPaint.setTextSize(textSize);
            //初始化文字矩形
            Rect textRect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textRect);
            int tWidth = textRect.width(), tHeight = textRect.height();
            // Built only while null, i.e. after resetSticker: text width plus 25dp on each side,
            // boxHeight tall, centred on the centre. For example, text 100px wide at density 2
            // gives a box 200px wide.
            if (boxRect == null)
                boxRect = new RectF(centerX - tWidth / 2 - DensityUtil.dp(getContext(), 25), centerY - boxHeight / 2, centerX + tWidth / 2 + DensityUtil.dp(getContext(), 25), centerY + boxHeight / 2);
            canvas.drawRoundRect(boxRect, DensityUtil.dp(getContext(), 4), DensityUtil.dp(getContext(), 4), borderPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float top2 = fm.top, bottom2 = fm.bottom;
            // fm.top is negative, so the baseline moves down by half of (top + bottom), which
            // centres the font's full height in the box. With top -30 and bottom 8, the baseline
            // is 11px below the box centre.
            int textTop = (int) (boxRect.centerY() - top2 / 2 - bottom2 / 2);
            canvas.drawText(text, boxRect.centerX(), textTop, textPaint);
            canvas.restore();
            Rect pSrc = new Rect(0, 0, scaleIcon.getWidth(), scaleIcon.getHeight());
            // A 20dp square centred on the box's unrotated bottom-right corner.
            if (scaleRect == null)
                scaleRect = new Rect((int) (boxRect.right - DensityUtil.dp(getContext(), 10)), (int) (boxRect.bottom - DensityUtil.dp(getContext(), 10)), (int) (boxRect.right + DensityUtil.dp(getContext(), 10)), (int) (boxRect.bottom + DensityUtil.dp(getContext(), 10)));
            canvas.drawBitmap(scaleIcon, pSrc, scaleRect, bgPaint);
            double diagonal = Math.sqrt((boxRect.right / 2 - boxRect.left / 2) * (boxRect.right / 2 - boxRect.left / 2) + (boxRect.bottom / 2 - boxRect.top / 2) * (boxRect.bottom / 2 - boxRect.top / 2));
            Rect srcRect = new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());
            //删除图标范围
            int dx = calcDeleteX(boxRect, scaleRect);
            int dy = calcDeleteY(boxRect, scaleRect);
            // A 20dp square around that mirrored point, rebuilt on every frame so it follows the
            // scale handle.
            deleteRect = new Rect(dx - DensityUtil.dp(getContext(), 10), dy - DensityUtil.dp(getContext(), 10), dx + DensityUtil.dp(getContext(), 10), dy + DensityUtil.dp(getContext(), 10));
            canvas.drawBitmap(deleteIcon, srcRect, deleteRect, bgPaint);

            // Drawn last in the background colour, these four bands cover everything outside the
            // centred image, so the box, text and handles are cut off at the image edge. They read
            // editedBitmap, so nothing is drawn until setImgUris has loaded a picture.
            Rect rect = new Rect(0, 0, viewWidth, viewHeight / 2 - editedBitmap.getHeight() / 2);
            Rect rect2 = new Rect(0, 0, viewWidth / 2 - editedBitmap.getWidth() / 2, viewHeight);
            Rect rect3 = new Rect(viewWidth / 2 + editedBitmap.getWidth() / 2, 0, viewWidth, viewHeight);
            Rect rect4 = new Rect(0, viewHeight / 2 + editedBitmap.getHeight() / 2, viewWidth, viewHeight);
            canvas.drawRect(rect, bgPaint);
            canvas.drawRect(rect2, bgPaint);
            canvas.drawRect(rect3, bgPaint);
            canvas.drawRect(rect4, bgPaint);

        }
    }

    /**
     * Both branches reduce to 2*centerX - (scaleRect.left + 10dp). With a centre of 300 and a
     * handle centre of 410, the result is 190.
     */
    public final int calcDeleteX(RectF boxRect, Rect scaleRect) {
        if (scaleRect.left > centerX) {
            return centerX - (scaleRect.left + DensityUtil.dp(getContext(), 10) - centerX);
        } else {
            return centerX + (centerX - DensityUtil.dp(getContext(), 10) - scaleRect.left);
        }
    }

    /**
     * Same reflection on the vertical axis: 2*centerY - (scaleRect.top + 10dp).
     */
    public final int calcDeleteY(RectF boxRect, Rect scaleRect) {
        if (scaleRect.top > centerY) {
            return centerY - (scaleRect.top + DensityUtil.dp(getContext(), 10) - centerY);
        } else {
            return centerY + (centerY - scaleRect.top - DensityUtil.dp(getContext(), 10));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int dx, dy, currentX, currentY;
        currentX = (int) event.getX();
        currentY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts with no mode, so later moves do nothing unless a target below
                // is hit.
                touchMode = 0;
                // Nothing has been laid out yet, so there is nothing to hit.
                if (scaleRect == null || boxRect == null) {
                    return true;
                }
                downX = currentX;
                downY = currentY;
                // Hit slop of 20 raw pixels (not dp) around the handle.
                if (currentX > scaleRect.left - 20 && currentX < scaleRect.right + 20) {
                    if (currentY > scaleRect.top - 20 && currentY < scaleRect.bottom + 20) {
                        touchMode = 1;
                        // Captures the half-diagonal, the box and the text size at the press, so
                        // each move scales from the press state and not from the previous frame.
                        double diagonal = Math.sqrt((boxRect.right / 2 - boxRect.left / 2) * (boxRect.right / 2 - boxRect.left / 2) + (boxRect.bottom / 2 - boxRect.top / 2) * (boxRect.bottom / 2 - boxRect.top / 2));
                        this.diagonal = diagonal;
                        startRect = boxRect;
                        startTextSize = textSize;
                        return true;
                    }
                }
                // deleteRect is non-null here because onDraw assigns it in the same pass that
                // builds scaleRect.
                if (downX > deleteRect.left - 20 && downX < deleteRect.right + 20) {
                    if (downY > deleteRect.top - 20 && downY < deleteRect.bottom + 20) {
                        touchMode = 2;
                        text = "";
                        resetSticker();
                        invalidate();
                        return true;
                    }
                }
                // Dragging starts only inside a square as wide as the box is tall, centred on
                // centerX. A press elsewhere in the box band is still consumed but leaves
                // touchMode at 0.
                if (downY > boxRect.top && downY < boxRect.bottom) {
                    if (downX > centerX - (boxRect.bottom - boxRect.top) / 2 && downX < centerX + (boxRect.bottom - boxRect.top) / 2) {
                        touchMode = 3;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                switch (touchMode) {
                    case 1:
                        currentX = (int) event.getX();
                        currentY = (int) event.getY();
                        // Pointer distance from the centre. Example: a press half-diagonal of 100,
                        // a corner offset of 80,60 and a distance of 150 give dx 120, dy 90, and
                        // text size 30 becomes 45.
                        double diagonalLength = Math.sqrt((currentX - centerX) * (currentX - centerX) + (currentY - centerY) * (currentY - centerY));
                        dx = (int) ((startRect.right - centerX) * diagonalLength / diagonal);
                        dy = (int) ((startRect.bottom - centerY) * diagonalLength / diagonal);
                        double degrees = calcAngle(centerX + dx, centerY + dy, currentX, currentY);
                        int scale = (int) (startTextSize * diagonalLength / diagonal);
                        // Shrinking below 8dp drops the move entirely, so the size, the handle and
                        // the box stay as they were.
                        if (scale < DensityUtil.dp(getContext(), 8)) {
                            return true;
                        }
                        textSize = scale;
                        scaleRect = new Rect(currentX - touchRadius, currentY - touchRadius, currentX + touchRadius, currentY + touchRadius);
                        boxRect = new RectF(centerX - dx, centerY - dy, centerX + dx, centerY + dy);
                        // calcAngle only returns 0 to 180 degrees, so the direction comes from the
                        // pointer's side: above the box top or right of its right edge counts as
                        // negative.
                        if (currentY < boxRect.top || currentX > boxRect.right) {
                            rotation = -(int) degrees;
                        } else {
                            rotation = (int) degrees;
                        }
                        Log.e("123:", "degrees:" + rotation);
                        invalidate();
                        break;
                    case 3:
                        currentX = (int) event.getX();
                        currentY = (int) event.getY();
                        // The offset is taken from the current centre, not from the press point,
                        // so the text centre jumps to the finger.
                        dx = currentX - centerX;
                        dy = currentY - centerY;
                        centerX += dx;
                        centerY += dy;
                        // The box and the scale handle shift by the same delta, which keeps their
                        // shape and the rotation.
                        boxRect = new RectF(boxRect.left + dx, boxRect.top + dy, boxRect.right + dx, boxRect.bottom + dy);
                        scaleRect = new Rect(scaleRect.left + dx, scaleRect.top + dy, scaleRect.right + dx, scaleRect.bottom + dy);
                        invalidate();
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Law of cosines at the vertex (centerX, centerY): c and b are the distances to the two points
     * and a is the distance between them, so the result is the angle between them in degrees.
     */
    public final double calcAngle(double x1, double y1, double x2, double y2) {
        double c = Math.hypot(centerX - x1, centerY - y1);
        Log.e("TAG", "c == " + c);
        double b = Math.hypot(centerX - x2, centerY - y2);
        Log.e("TAG", "b == " + b);
        double a = Math.hypot(x2 - x1, y2 - y1);
        Log.e("TAG", "a == " + a);
        double cosA = (c * c + b * b - a * a) / (2 * b * c);
        Log.e("TAG", "cos == " + cosA);
        // Rounding can push the cosine slightly above 1, which acos would turn into NaN.
        cosA = (cosA >= 1) ? 1 : cosA;
        return Math.toDegrees(Math.acos(cosA));
    }

    /**
     * Nulling the rects makes the next onDraw rebuild them around the current centre, so the text
     * reappears where it was, unrotated and at its default size.
     */
    public final void resetSticker() {
        boxHeight = DensityUtil.dp(getContext(), 50);
        textSize = boxHeight / 2;
        boxRect = null;
        scaleRect = null;
        rotation = 0;
    }

    public void setEditType(int type) {
    }

    public void setImgUris(String args) {
        Log.e("123:。。。", "width:" + viewWidth + "===height:" + viewHeight);
        // A failed decode returns without changes and keeps any earlier picture.
        sourceBitmap = BitmapFactory.decodeFile(args);
        if (sourceBitmap == null) return;
        int rawWidth = sourceBitmap.getWidth();
        int rawHieght = sourceBitmap.getHeight();
        double scaleW, scaleH;
        scaleW = (new Double((viewWidth - imageMargin * 2) * 1.0 / rawWidth));
        scaleH = ((viewHeight - imageMargin * 2) * 1.0 / rawHieght);
        // The smaller ratio makes the whole picture fit. Example: 1020x1440 of room and a
        // 4000x3000 file give 0.255 and 0.48, so the picture becomes 1020x765.
        double scale = Math.min(scaleW, scaleH);
        Bitmap newBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (rawWidth * scale), (int) (rawHieght * scale), true);
        // A mutable ARGB_8888 copy, so getCropBitmap can draw on it.
        editedBitmap = newBitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageTop = viewHeight / 2 - editedBitmap.getHeight() / 2;
        imageBottom = viewHeight / 2 + editedBitmap.getHeight() / 2;
        imageLeft = viewWidth / 2 - editedBitmap.getWidth() / 2;
        imageRight = viewWidth / 2 + editedBitmap.getWidth() / 2;
        // Only the first load sets the centre; later loads keep the text where it was.
        if (centerX == 0 && centerY == 0) {
            centerX = imageLeft + (imageRight - imageLeft) / 2;
            centerY = imageTop + (imageBottom - imageTop) / 2;
        }
        invalidate();
    }

    public void setText(String text) {
        // Reapplies the stored colour, and the reset rebuilds the box to fit the new text width.
        textPaint.setColor(Color.parseColor(textColor));
        this.text = text;
        resetSticker();
        invalidate();
    }

    public void setTextColor(String textColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, before
        // the field is updated.
        textPaint.setColor(Color.parseColor(textColor));
        this.textColor = textColor;
        invalidate();
    }

    public Bitmap getCropBitmap() {
        if (editedBitmap == null) return null;
        // Draws straight into editedBitmap, so the returned bitmap is the one on screen with the
        // text burned in. Each call adds another copy of the text.
        Canvas canvas = new Canvas(editedBitmap);
        canvas.save();
        int topX = viewWidth / 2 - editedBitmap.getWidth() / 2;
        int topY = viewHeight / 2 - editedBitmap.getHeight() / 2;
        // Subtracting the picture's on-screen offset converts the view-space centre into bitmap
        // coordinates; only the text is drawn, with no box or handles.
        canvas.rotate(rotation, centerX - topX, centerY - topY);
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float top2 = fm.top, bottom2 = fm.bottom;
        int textTop = (int) (centerY - topY - top2 / 2 - bottom2 / 2);
        canvas.drawText(text, centerX - topX, textTop, textPaint);
        canvas.restore();
        return editedBitmap;
    }

    public void clearText() {
        this.text = "";
        resetSticker();
        invalidate();
    }

    public String getText() {
        return this.text;
    }

    //回收图片
    public void recycleBitmaps() {
        // Afterwards onDraw draws nothing and getCropBitmap returns null until setImgUris loads a
        // picture again.
        if (rotateIcon != null) {
            rotateIcon.recycle();
            rotateIcon = null;
        }
        if (editedBitmap != null) {
            editedBitmap.recycle();
            editedBitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (borderList != null) {
            borderList.clear();
            borderList = null;
        }
    }
}
