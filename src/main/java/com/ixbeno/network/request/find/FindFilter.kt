package com.ixbeno.network.request.find

import com.ixbeno.UserService
import com.ixbeno.content.other.SudyFilterModel
import com.ixbeno.utils.CacheKey

/** The signed-in user's saved find filter, read again for each page so a change shows at once. */
fun savedFindFilter(): SudyFilterModel? = CacheKey.filterCache(UserService.getUser()?.user_id).read<SudyFilterModel>()
