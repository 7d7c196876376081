package com.torririx.picker;

import com.sudy.cougar.R;

/**
 * The picker's layouts, named as in the app's resources. Their numbers are not pinned, so each
 * is read from R.
 */
public final class PickerLayouts {
    public static final int activity_image_preview = R.layout.activity_image_preview;
    public static final int item_picker_camera = R.layout.item_picker_camera;
    public static final int item_picker_image = R.layout.item_picker_image;
    public static final int item_picker_image_preview = R.layout.item_picker_image_preview;
}
