package com.ixbeno.ui.profile.languages

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The rows of the language list: the gap after the chosen languages (large while none is chosen), and a language. */
class SpacerHolderLarge(view: View) : RecyclerView.ViewHolder(view)

class SpacerHolderSmall(view: View) : RecyclerView.ViewHolder(view)

class LanguageItemHolder(view: View) : RecyclerView.ViewHolder(view)
