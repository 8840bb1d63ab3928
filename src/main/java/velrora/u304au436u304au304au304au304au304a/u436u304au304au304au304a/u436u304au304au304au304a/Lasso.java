/*
 * Holds a polygon as parallel x and y arrays copied from a list of points, and tests whether a
 * point lies inside it by the even-odd crossing rule; Sticker builds one from its four rotated
 * corners.
 */
package velrora.u304au436u304au304au304au304au304a.u436u304au304au304au304a.u436u304au304au304au304a;

import android.graphics.PointF;
import android.util.Log;

import java.util.List;

public class Lasso {
    public int count;
    public float[] xs;
    public float[] ys;

    public Lasso(List<PointF> pointFList) {

        count = pointFList.size();
        xs = new float[count];
        ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = pointFList.get(i).x;
            ys[i] = pointFList.get(i).y;
        }


        Log.d("lasso", "lasso size:" + count);
    }

    /**
     * Checking if a point is within the polygon or not (ray casting).
     */
    public boolean contains(float x, float y) {

        boolean c = false;
        int i, j;
        // j trails i by one vertex and starts at the last one, so each pass checks edge (j, i),
        // including the closing edge; each edge that straddles y and crosses it left of x flips c.
        for (i = 0, j = count - 1; i < count; j = i++) {
            if ((ys[i] < y && ys[j] >= y || ys[j] < y && ys[i] >= y)) {
                if (xs[i] + (y - ys[i]) / (ys[j] - ys[i]) * (xs[j] - xs[i]) < x) {
                    c = !c;
                }
            }
        }
        return c;

    }
}
