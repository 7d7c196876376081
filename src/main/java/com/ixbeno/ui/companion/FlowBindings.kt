package com.ixbeno.ui.companion

import android.widget.CompoundButton
import android.widget.NumberPicker
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The picker's new value after each change. */
fun NumberPicker.valueChanges(): Flow<Int> = callbackFlow {
    setOnValueChangedListener { _, _, value -> trySend(value) }
    awaitClose { setOnValueChangedListener(null) }
}

/** The button's checked state after each change. */
fun CompoundButton.checkedChanges(): Flow<Boolean> = callbackFlow {
    setOnCheckedChangeListener { _, checked -> trySend(checked) }
    awaitClose { setOnCheckedChangeListener(null) }
}
