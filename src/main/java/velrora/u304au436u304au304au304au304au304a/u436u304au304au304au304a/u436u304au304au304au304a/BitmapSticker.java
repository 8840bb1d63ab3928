/*
 * A Sticker subtype that inherits all of its geometry, hit-testing and drawing.
 */
package velrora.u304au436u304au304au304au304au304a.u436u304au304au304au304a.u436u304au304au304au304a;

import android.graphics.Paint;

public class BitmapSticker extends Sticker {

    public BitmapSticker() {
        new Paint();
    }
}
