/*
 * Draws a fitted picture with stickers over it, and turns touches into delete, move, or
 * scale-and-rotate of one selected sticker. setImgUris and addImage read the size recorded in
 * onMeasure. onTouchEvent decides the gesture on ACTION_DOWN by setting touchMode, and ACTION_MOVE
 * applies it. Stickers are drawn in list order, so later ones lie on top, and the tap search runs
 * the other way to match. getCropBitmap redraws the stickers, without their controls, onto a copy
 * of the picture.
 */
package com.bramerel.editor.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import com.xd.camera.sweetbud.R;
import lib.common.base.tools.display.DensityUtil;
import velrora.u304au436u304au304au304au304au304a.u436u304au304au304au304a.u436u304au304au304au304a.BitmapSticker;
import velrora.u304au436u304au304au304au304au304a.u436u304au304au304au304a.u436u304au304au304au304a.Sticker;

/**
 * Picture with image stickers on top. The picture is fitted into the view like StickerTextView's;
 * each sticker is a BitmapSticker placed in view coordinates. The selected sticker shows its
 * controls: the top-left icon deletes it, the other three icons scale and rotate it about its
 * centre; dragging inside it moves it.
 */
public class StickerView extends View {
    /**
     * Only addImage checks this cap; clearStickers and the delete icon free places again.
     */
    public static final int MAX_STICKERS = 10;

    public final ArrayList<BitmapSticker> stickers = new ArrayList<>();
    /**
     * The selected sticker, or null; only it shows controls and receives drag or scale gestures.
     */
    public BitmapSticker current;
    public Bitmap editedBitmap, deleteIcon, scaleIcon;
    public Paint bgPaint;
    public int viewWidth, viewHeight, imageMargin;
    public int imageLeft, imageTop;
    /** 0 none, 1 drag, 2 scale and rotate. */
    public int touchMode;
    /**
     * Baselines taken on ACTION_DOWN. Each move computes scale and rotation from these start
     * values rather than adding up per-event changes.
     */
    public float lastX, lastY, startDistance, startScale, startAngle, startRotation;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#f5f5f5"));
        imageMargin = DensityUtil.dp(context, 10);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_cancel);
        scaleIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_stickerphoto_suofang);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored for setImgUris and addImage; both values are 0 until the first measure.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /** Loads the picture, fitted inside the view less imageMargin on each side. */
    public void setImgUris(String path) {
        editedBitmap = fitInside(path, viewWidth, viewHeight, imageMargin);
        if (editedBitmap == null) return;
        // Centres the picture: a 1080-wide view and a 1020-wide picture give imageLeft 540 − 510 =
        // 30, the same as the margin.
        imageLeft = viewWidth / 2 - editedBitmap.getWidth() / 2;
        imageTop = viewHeight / 2 - editedBitmap.getHeight() / 2;
        invalidate();
    }

    /** The picture at path, scaled to fit inside width x height less margin on each side, keeping its aspect ratio; null when it cannot be decoded. */
    static Bitmap fitInside(String path, int width, int height, int margin) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) return null;
        // The smaller ratio makes both sides fit. Fitting 4000x3000 into 1080x1920 with a 30 px
        // margin gives min(1020/4000, 1860/3000) = 0.255, so the result is 1020x765.
        double scale = Math.min((width - margin * 2) * 1.0 / source.getWidth(), (height - margin * 2) * 1.0 / source.getHeight());
        return Bitmap.createScaledBitmap(source, (int) (source.getWidth() * scale), (int) (source.getHeight() * scale), true);
    }

    /** Adds the sticker image resId at the centre and selects it; false when MAX_STICKERS are placed. */
    public boolean addImage(int resId) {
        if (stickers.size() >= MAX_STICKERS) {
            return false;
        }
        BitmapSticker sticker = new BitmapSticker();
        // Each sticker decodes its own image, while the corner icons are shared by all of them.
        sticker.mainBitmap = BitmapFactory.decodeResource(getResources(), resId);
        sticker.topLeftBitmap = deleteIcon;
        sticker.topRightBitmap = scaleIcon;
        sticker.bottomRightBitmap = scaleIcon;
        sticker.bottomLeftBitmap = scaleIcon;
        sticker.deletable = true;
        // Placed at the view centre, which is also the picture's centre because setImgUris centres
        // the picture.
        sticker.position.set(viewWidth / 2, viewHeight / 2);
        sticker.updateGeometry();
        stickers.add(sticker);
        // The new sticker becomes the selected one, so its controls show at once.
        current = sticker;
        invalidate();
        return true;
    }

    public void clearStickers() {
        stickers.clear();
        current = null;
        invalidate();
    }

    /** A new bitmap: the picture with every sticker drawn at its place; null before setImgUris. */
    public Bitmap getCropBitmap() {
        if (editedBitmap == null) {
            return null;
        }
        Bitmap result = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Stickers hold view coordinates; shifting by the picture's offset maps them onto the
        // copy. With imageLeft 30 and imageTop 500, a sticker at view (540, 960) lands at (510,
        // 460), and anything outside the picture is cut off.
        canvas.translate(-imageLeft, -imageTop);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editedBitmap != null) {
            canvas.drawBitmap(editedBitmap, imageLeft, imageTop, bgPaint);
        }
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current != null) {
            current.drawControls(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 0;
                // Delete is tested first, and only on the sticker already selected.
                if (current != null && current.isDeletable() && current.isIconTouched(x, y, 1)) {
                    stickers.remove(current);
                    current = null;
                    invalidate();
                    return true;
                }
                // Any other icon starts scale-and-rotate. The current scale and rotation, and the
                // finger's distance and angle from the centre, become the baseline.
                if (current != null && (current.isIconTouched(x, y, 2) || current.isIconTouched(x, y, 3) || current.isIconTouched(x, y, 4))) {
                    touchMode = 2;
                    startDistance = distance(current, x, y);
                    startScale = current.getScale();
                    startAngle = angle(current, x, y);
                    startRotation = current.getRotation();
                    return true;
                }
                // A touch elsewhere first deselects. If no sticker contains the point, current
                // stays null and touchMode stays 0, so later moves do nothing.
                current = null;
                // The topmost sticker under the finger is picked.
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        current = stickers.get(i);
                        touchMode = 1;
                        break;
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Deltas are cut to int, and lastX/lastY advance by the same cut amount, so
                    // the fraction carries into the next move. Two moves of 2.7 shift by 2, then
                    // by 3.
                    current.translate((int) (x - lastX), (int) (y - lastY));
                    lastX += (int) (x - lastX);
                    lastY += (int) (y - lastY);
                    invalidate();
                } else if (touchMode == 2 && startDistance > 0) {
                    current.setScale(startScale * distance(current, x, y) / startDistance);
                    current.setRotation(startRotation + angle(current, x, y) - startAngle);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture; the sticker stays selected.
                touchMode = 0;
                return true;
        }
        return true;
    }

    private static float distance(Sticker sticker, float x, float y) {
        return (float) Math.hypot(x - sticker.getCenter().x, y - sticker.getCenter().y);
    }

    private static float angle(Sticker sticker, float x, float y) {
        // atan2(dy, dx) in degrees, from −180 to 180. Screen y grows downward, so larger angles
        // turn clockwise.
        return (float) Math.toDegrees(Math.atan2(y - sticker.getCenter().y, x - sticker.getCenter().x));
    }
}
