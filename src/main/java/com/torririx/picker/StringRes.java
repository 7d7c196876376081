package com.torririx.picker;

import com.sudy.cougar.R;

/**
 * The picker's strings, named as in the app's resources. Their numbers are not pinned, so each
 * is read from R.
 */
public final class StringRes {
    public static final int button_apply = R.string.button_apply;
    public static final int button_apply_default = R.string.button_apply_default;
    public static final int error_over_count = R.string.error_over_count;
    public static final int picker_all = R.string.picker_all;
}
