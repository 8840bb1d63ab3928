package com.sollario.fjhfjr.uidkke.camdmme

import com.app.main.ui.camera.ChoosePictureActivity

/** The picture screen the camera's picture button opens: choosing pictures for a collage. */
typealias MDHJDIEOFEV = ChoosePictureActivity
