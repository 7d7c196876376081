package com.ixbeno.ui.meetup

import androidx.appcompat.app.AppCompatActivity

/** The user's own meetups; it is filled by the meetups issue. */
class MyMeetupActivity : AppCompatActivity()
