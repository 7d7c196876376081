package com.ixbeno.ui.talks

import androidx.fragment.app.Fragment

/** The talks page of the moments tab; it is filled by the talks issue. */
class TalksFragment : Fragment()
