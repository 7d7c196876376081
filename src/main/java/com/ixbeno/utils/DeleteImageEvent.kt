package com.ixbeno.utils

/** Remove the selected image at index. */
data class DeleteImageEvent(val index: Int)
