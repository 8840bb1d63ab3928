package com.sollario.fjhfjr.uidkke.camdmme

import android.content.Intent

internal class OpenPictureAction(
    private val fragment: MDHJDIEOFKM
) : () -> Unit {
    override fun invoke() {
        // Needs an attached fragment, because requireActivity throws once it is detached.
        fragment.startActivity(Intent(fragment.requireActivity(), MDHJDIEOFEV::class.java))
    }
}
