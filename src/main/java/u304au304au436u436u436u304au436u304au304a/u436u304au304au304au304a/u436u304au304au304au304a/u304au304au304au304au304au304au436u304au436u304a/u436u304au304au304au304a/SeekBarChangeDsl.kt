/*
 * Implements the SeekBar listener interface but forwards only progress changes, to a lambda stored
 * by onProgressChanged(listener). A later call replaces the earlier lambda.
 */
package u304au304au436u436u436u304au436u304au304a.u436u304au304au304au304a.u436u304au304au304au304a.u304au304au304au304au304au304au436u304au436u304a.u436u304au304au304au304a

import android.widget.SeekBar

/** SeekBar listener whose progress callback is given by onProgressChanged(listener); the touch callbacks do nothing. */
class SeekBarChangeDsl : SeekBar.OnSeekBarChangeListener {
    private var progressListener: ((SeekBar?, Int, Boolean) -> Unit)? = null

    fun onProgressChanged(listener: (SeekBar?, Int, Boolean) -> Unit) {
        progressListener = listener
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // With no lambda set, progress changes are dropped silently.
        progressListener?.invoke(seekBar, progress, fromUser)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
