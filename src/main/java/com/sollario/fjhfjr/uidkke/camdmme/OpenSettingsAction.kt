package com.sollario.fjhfjr.uidkke.camdmme

import android.content.Intent
import com.sollario.fjhfjr.uidkke.mmindfr.SettingsActivity

internal class OpenSettingsAction(
    private val fragment: MDHJDIEOFKM
) : () -> Unit {
    override fun invoke() {
        // requireActivity throws IllegalStateException if invoked after the fragment is detached.
        fragment.startActivity(Intent(fragment.requireActivity(), SettingsActivity::class.java))
    }
}
