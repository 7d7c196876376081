package com.ixbeno.ui.tapit

import com.sudy.cougar.R

/** A profile question the tap-it tab asks before more cards: its choices and the field it fills. */
enum class ItemsType(val choices: Int) {
    INCOME(R.array.income_arr),
    EDUCATION(R.array.education_arr),
    LOOKING(R.array.looking_for_arr),
    CONTACT(R.array.contact_info_type_arr)
}
