package com.sollario.fjhfjr.uidkke.camdmme

import com.app.main.ui.camera.HomeCameraFragment

/** The home camera fragment under its other name: its members stand in HomeCameraFragment. */
typealias MDHJDIEOFKM = HomeCameraFragment
