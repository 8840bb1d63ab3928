/*
 * Holds an image placed on a canvas by a center point, a uniform scale, a rotation in degrees and
 * two flip flags, and derives its four corner positions from those. updateGeometry must run after
 * the bitmap or the scale changes, so that radius and cornerAngle, which getPointAt uses for every
 * corner, match the current size; setScale and translate call it. contains builds a Lasso from the
 * corners for hit-testing. drawControls and isIconTouched place four corner icon bitmaps around
 * those corners, so the icon bitmaps must be assigned before either is called.
 */
package velrora.u304au436u304au304au304au304au304a.u436u304au304au304au304a.u436u304au304au304au304a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Sticker {

    public Bitmap topLeftBitmap;
    public Bitmap topRightBitmap;
    public Bitmap bottomLeftBitmap;
    public Bitmap bottomRightBitmap;

    /**
     * The center in canvas coordinates; getPosition and getCenter return this same object, and
     * translate changes it in place.
     */
    public Point position = new Point();//中心点
    /**
     * Multiplies the bitmap size in updateGeometry and the canvas in draw; setScale rejects values
     * that would make either side smaller than 25 px.
     */
    public float scale = 1;//坐标系放大倍数
    public Bitmap mainBitmap;

    public Paint paint = new Paint();

    /**
     * Degrees, added to each corner's base angle in getPointAt and passed to Canvas.rotate in
     * draw, so positive values turn clockwise on a y-down screen.
     */
    public float rotation;//坐标系的旋转角度
    /**
     * The flip flags only mirror the bitmap inside draw; corner geometry and hit-testing ignore
     * them.
     */
    public boolean flipHorizontal;//水平翻转
    public boolean flipVertical;//垂直翻转

    public float radius;//圆周状态下的中心点到图片的四个顶点的距离
    /**
     * Example: a 200x100 bitmap at scale 1 gives half sizes 100 and 50, so radius is about 111.8
     * and cornerAngle is atan(0.5), about 26.57 degrees.
     */
    public float cornerAngle;//图片坐标系里面中心点与bottomRight的连线的角度
    public boolean locked;
    public boolean deletable;

    public Point getPosition() {
        return position;
    }

    public float getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public Sticker() {

    }

    /**
     * Returns 0 when no bitmap is set, which makes setScale reject every scale.
     */
    public int getBitmapWidth() {
        if (mainBitmap!= null) {
            return mainBitmap.getWidth();
        } else {
            return 0;
        }
    }

    public int getBitmapHeight() {
        if (mainBitmap != null) {
            return mainBitmap.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * 左下角的点
     */
    public PointF getBottomLeftPoint() {
        // Screen y grows downward, so +cornerAngle points to the lower right; 180 - cornerAngle
        // mirrors that to the lower left, -cornerAngle gives the upper right and cornerAngle - 180
        // the upper left.
        return getPointAt(-cornerAngle + 180);
    }

    /**
     * 右下角的点
     */
    public PointF getBottomRightPoint() {
        return getPointAt(cornerAngle);
    }

    /**
     * 右上角的点
     */
    public PointF getTopRightPoint() {
        return getPointAt(-cornerAngle);
    }

    /**
     * 左上角的点
     */
    public PointF getTopLeftPoint() {
        return getPointAt(cornerAngle - 180);
    }

    /**
     * 根据旋转角度和圆周状态下的半径, 算出坐标
     */
    public final PointF getPointAt(float angle) {
        PointF pointF = new PointF();
        // Adds the sticker rotation to the corner's base angle, then steps radius units from the
        // center. Example: center (300,200), radius 111.8, cornerAngle 26.57 and rotation 0 give a
        // bottom-right point of about (400,250).
        double radian = (rotation + angle) * Math.PI / 180.0;
        pointF.x = getCenter().x + (float) (Math.cos(radian) * radius);
        pointF.y = getCenter().y + (float) (Math.sin(radian) * radius);
        return pointF;
    }

    public Point getCenter() {
        return position;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void translate(int dx, int dy) {
        // Corner points follow the move without further work, because getPointAt reads position on
        // every call.
        this.position.x += dx;
        this.position.y += dy;
        updateGeometry();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Mainly calculate the geometry for this object.
     */
    public void updateGeometry() {//更新几何: 指中心和四个点和旋转角度的距离和角度
        // Half of the scaled width; for a 200x100 bitmap at scale 1.5 the half sizes are 150 and
        // 75, giving a radius of about 167.7. cornerAngle stays 26.57, since scale cancels out of
        // h/w.
        double w = getBitmapWidth() * scale / 2.0f;//坐标系的实际宽度的一半
        double h = getBitmapHeight() * scale / 2.0f;//坐标系的实际高度的一半
        radius = (float) Math.sqrt(w * w + h * h);//圆周状态时的中心点到图片的四个顶点的距离
        // For positive sizes atan(h/w) stays between 0 and 90 degrees; with no bitmap both halves
        // are 0 and the result is NaN.
        cornerAngle = (float) Math.toDegrees(Math.atan(h / w)); //图片坐标系里面中心点与bottomRight的连线的角度
    }

    /**
     * Scaling the object represented by this geometry.
     */
    public void setScale(float scale) {
        //就是规定一个图片大小的最小值 : 每个维度上都是 不可以 小于 25
        if (getBitmapWidth() * scale >= 25.0 && getBitmapHeight() * scale >= 25.0) {
            // Reached only when both scaled sides are at least 25 px. Example: a 100x40 bitmap
            // accepts 0.625 (62.5x25) but ignores 0.6 (60x24), and keeps the old scale and
            // geometry.
            this.scale = scale;
            updateGeometry();//几何图形更新
        }
    }

    /**
     * Indicating if this object contains a certain point or not.
     */
    public boolean contains(float x, float y) {
        // Corners are added in perimeter order, TL, TR, BR, BL, so the lasso traces the rotated
        // rectangle instead of a self-crossing shape; each call builds a new list and Lasso.
        List<PointF> pointFS = new ArrayList<>();
        pointFS.add(getTopLeftPoint());
        pointFS.add(getTopRightPoint());
        pointFS.add(getBottomRightPoint());
        pointFS.add(getBottomLeftPoint());
        Lasso lasso = new Lasso(pointFS);
        return lasso.contains(x, y);//点在多边形的内部
    }

    /**
     * Checks whether (x, y) lies within 50 px of a corner icon
     * (1 top-left, 2 top-right, 3 bottom-right, 4 bottom-left).
     */
    public boolean isIconTouched(float x, float y, int corner) {
        // Each branch measures from a point offset from the chosen corner by half the icon size,
        // and the distance is compared with 50 px. A corner value outside 1..4 leaves dx and dy at
        // 0, so the method returns true.
        float dx = 0.0F;
        float dy;
        if (1 == corner) {
            PointF point = getTopLeftPoint();
            dx = x - (point.x - topLeftBitmap.getWidth() / 2);
            dy = y - (point.y - topLeftBitmap.getHeight() / 2);
        } else if (2 == corner) {
            PointF point = getTopRightPoint();
            dx = point.x - (x - topRightBitmap.getWidth() / 2);
            dy = y - (point.y - topRightBitmap.getHeight() / 2);
        } else if (3 == corner) {
            PointF point = getBottomRightPoint();
            dx = x - (point.x + bottomRightBitmap.getWidth() / 2);
            dy = y - (point.y + bottomRightBitmap.getHeight() / 2);
        } else if (4 == corner) {
            PointF point = getBottomLeftPoint();
            dx = x - (point.x - bottomLeftBitmap.getWidth() / 2);
            dy = point.y - (y - bottomLeftBitmap.getHeight() / 2);
        } else {
            dy = 0.0F;
        }
        return Math.abs((float) Math.sqrt(dx * dx + dy * dy)) <= 50.0F;
    }

    /**
     * Draws the four corner icons and the frame lines between them.
     */
    public void drawControls(Canvas canvas) {

        // The icon bitmaps are drawn unrotated, each pushed outward from its corner: the top-left
        // icon ends at the corner, the bottom-right one starts there, and the other two are offset
        // on one axis each.
        PointF topLeftPointF = getTopLeftPoint();
        PointF topRightPointF = getTopRightPoint();
        PointF bottomLeftPointF = getBottomLeftPoint();
        PointF bottomRightPointF = getBottomRightPoint();

        canvas.drawBitmap(topLeftBitmap, topLeftPointF.x - topLeftBitmap.getWidth(), topLeftPointF.y - topLeftBitmap.getHeight(), paint);
        canvas.drawBitmap(topRightBitmap, topRightPointF.x, topRightPointF.y - topRightBitmap.getHeight(), paint);

        canvas.drawBitmap(bottomLeftBitmap, bottomLeftPointF.x - bottomLeftBitmap.getWidth(), bottomLeftPointF.y, paint);
        canvas.drawBitmap(bottomRightBitmap, bottomRightPointF.x, bottomRightPointF.y, paint);
        // Four segments in x0, y0, x1, y1 form, in this order: top, left, bottom and right frame
        // lines, each shifted outward by half an icon's height or width.
        float[] points = {

                topLeftPointF.x, topLeftPointF.y - topLeftBitmap.getHeight() / 2,
                topRightPointF.x, topRightPointF.y - topRightBitmap.getHeight() / 2,

                topLeftPointF.x - topLeftBitmap.getWidth() / 2, topLeftPointF.y,
                bottomLeftPointF.x - bottomLeftBitmap.getWidth() / 2, bottomLeftPointF.y + bottomLeftBitmap.getHeight() / 2,

                bottomLeftPointF.x, bottomLeftPointF.y + bottomLeftBitmap.getHeight() / 2,
                bottomRightPointF.x + bottomRightBitmap.getWidth() / 2, bottomRightPointF.y + bottomRightBitmap.getHeight() / 2,

                topRightPointF.x + topRightBitmap.getWidth() / 2, topRightPointF.y,
                bottomRightPointF.x + bottomRightBitmap.getWidth() / 2, bottomRightPointF.y + bottomRightBitmap.getHeight() / 2,


        };
        // paint is shared with draw, so the white color and 4 px stroke set here stay on it for
        // later bitmap draws.
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
        canvas.drawLines(points, paint);
    }


    public void draw(Canvas canvas) {
        // The outer save brackets all transforms, and restoreToCount(count) runs after the catch,
        // so the canvas is restored even when drawing throws.
        int count = canvas.save();
        try {
            // 调整画布坐标系到当前编辑贴图的坐标系
            canvas.translate(position.x, position.y);
            canvas.scale(scale, scale);

            //旋转: 坐标系旋转(canvas坐标系不变)
            int saveCount = canvas.save();
            // Order matters: move to the center, then scale, rotate and mirror around that origin.
            // Drawing the bitmap at minus half its size centers it there, so rotation and flips
            // pivot on position.
            canvas.rotate(rotation);
            //翻转
            canvas.scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
            //平移: 左上角的点
            canvas.drawBitmap(mainBitmap, -getBitmapWidth() / 2, -getBitmapHeight() / 2, paint);
            canvas.restoreToCount(saveCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.restoreToCount(count);
    }

    public void flipBitmap() {
        //Flip the *actual* bitmap
        Matrix flipHorizontalMatrix = new Matrix();
        // Replaces mainBitmap with a horizontally mirrored copy made through a -1 x-scale matrix.
        // Unlike flipHorizontal, this changes the pixels themselves. Width and height stay the
        // same, so the geometry still holds.
        flipHorizontalMatrix.postScale(-1f, 1f);
        int w = mainBitmap.getWidth();
        int h = mainBitmap.getHeight();
        mainBitmap = Bitmap.createBitmap(mainBitmap, 0, 0, w, h, flipHorizontalMatrix, true);
    }

}
