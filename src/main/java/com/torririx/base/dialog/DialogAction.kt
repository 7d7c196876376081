package com.torririx.base.dialog

/** The button of a dialog the user tapped. */
enum class DialogAction { POSITIVE, NEGATIVE }
