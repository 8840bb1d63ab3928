package com.mmodef.fhdjje

/** The feedback view model FeedbackActivity asks Koin for is the one Koin registers. */
typealias FeedbackViewModel = MDHJDIEOFIY
