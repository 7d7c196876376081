package com.ixbeno.utils

/** A bought feature changed the user's state: the feature screen reads its time left again. */
class RefreshEvent3 private constructor() {
    companion object {
        val instance = RefreshEvent3()
    }
}
