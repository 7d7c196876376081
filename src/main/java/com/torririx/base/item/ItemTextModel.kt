package com.torririx.base.item

import com.adgvcxz.IModel

/** A row that shows one text. */
class ItemTextModel(var value: String) : IModel
