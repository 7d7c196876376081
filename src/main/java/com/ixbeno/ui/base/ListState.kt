package com.ixbeno.ui.base

import com.adgvcxz.IModel

/** What a list screen shows besides its rows: nothing loaded yet, loading, or failed. */
class ListState(var isEmpty: Boolean = false, var isLoading: Boolean = false, var isError: Boolean = false) : IModel
