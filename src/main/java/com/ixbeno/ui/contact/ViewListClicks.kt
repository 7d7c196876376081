package com.ixbeno.ui.contact

import android.view.View
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The position of each tapped view of this list (the rows of a chooser screen). */
fun List<View>.clicks(): Flow<Int> = callbackFlow {
    forEachIndexed { index, view -> view.setOnClickListener { trySend(index) } }
    awaitClose { forEach { it.setOnClickListener(null) } }
}
