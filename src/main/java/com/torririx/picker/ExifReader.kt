/*
 * Opens EXIF metadata for a file path, rejecting a null path with a NullPointerException before
 * anything is read.
 */
package com.torririx.picker

import android.media.ExifInterface

import java.io.IOException

object ExifReader {

    @Throws(IOException::class)
    fun readExif(filename: String?): ExifInterface {
        if (filename == null) {
            throw NullPointerException("filename should not be null")
        }
        return ExifInterface(filename)
    }
}
