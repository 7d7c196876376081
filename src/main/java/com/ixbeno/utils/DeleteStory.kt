package com.ixbeno.utils

/** The story with this id was deleted. */
data class DeleteStory(val storyId: String)
