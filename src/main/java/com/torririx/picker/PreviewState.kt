package com.torririx.picker

import android.net.Uri
import com.adgvcxz.IModel
import com.adgvcxz.ViewModelBuilder
import com.torririx.base.util.ex.add

/** The preview's state: its pages, how many items are selected, the page shown and whether it is. */
class PreviewState(val paths: List<Uri>, var selectedCount: Int, var index: Int, var checked: Boolean) : IModel

/** Shows the preview's state: the selected count on the apply button, the page's state on the check box. */
class PreviewBinding(private val activity: ImagePreviewActivity) : (ViewModelBuilder<PreviewState>) -> Unit {
    override fun invoke(builder: ViewModelBuilder<PreviewState>) {
        builder.add({ selectedCount }, ApplyTextBinding(activity))
        builder.add({ checked }, CheckBoxBinding(activity))
    }
}
