package u304au304au436u436u436u304au436u304au304a.u436u304au304au304au304a.u436u304au304au304au304a.u304au304au304au304au304au304au436u304au436u304a.u436u304au304au304au304a

import android.widget.SeekBar

/** Sets this SeekBar's change listener from a builder block (see SeekBarChangeDsl). */
fun SeekBar.onSeekBarChangeListener(init: SeekBarChangeDsl.() -> Unit) {
    val listener = SeekBarChangeDsl()
    listener.init()
    setOnSeekBarChangeListener(listener)
}
