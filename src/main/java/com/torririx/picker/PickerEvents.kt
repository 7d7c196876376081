package com.torririx.picker

import android.net.Uri
import com.adgvcxz.IEvent
import com.adgvcxz.IMutation
import java.io.File

/** [uri] was added to (checked) or removed from the selection. */
data class CheckedEvent(val uri: Uri, val checked: Boolean) : IMutation

/** The selection has been copied to [files]; the picker's screens close. */
data class FilesReadyEvent(val files: List<File>)

/** An add was refused because maxCount items are already selected. */
object MaxCountReachedEvent

/** The preview now shows page [index]. */
data class PageSelectedEvent(val index: Int) : IEvent, IMutation

/** Whether the page now shown in the preview is selected. */
data class CheckStateMutation(val checked: Boolean) : IMutation
