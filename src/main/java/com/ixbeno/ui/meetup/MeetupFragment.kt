package com.ixbeno.ui.meetup

import androidx.fragment.app.Fragment

/** The meetups page of the moments tab; it is filled by the meetups issue. */
class MeetupFragment : Fragment()
