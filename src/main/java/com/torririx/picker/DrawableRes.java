/*
 * Holds drawable resource ids as int constants for the picker code; the compiler copies them into
 * the classes that use them.
 */
package com.torririx.picker;

public final class DrawableRes {
    public static final int ic_arrow_drop_down_white_24dp = 2131689649;
    public static final int ic_editprofile_back = 2131689698;
    public static final int ic_photo_camera_white_24dp = 2131689839;
}
