/*
 * Implements TextWatcher with empty callbacks, so the phone field it is attached to keeps its
 * typed text unchanged.
 */
package com.sollario.fjhfjr.uidkke.mmindfr

import android.text.Editable
import android.text.TextWatcher

class PhoneTextWatcher : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
    override fun afterTextChanged(editable: Editable) {
    }

}
