package com.ixbeno.utils

import com.ixbeno.utils.ex.appContext
import java.io.File

/** The app's working folder: photos and videos made on the device wait here until uploaded. */
object FileManager {
    fun outputDir() = File(appContext().cacheDir, "output")

    fun initFiles() {
        outputDir().mkdirs()
    }

    /** Removes what earlier runs left in the folder. */
    fun clearFiles() {
        outputDir().listFiles()?.forEach { it.deleteRecursively() }
    }
}
