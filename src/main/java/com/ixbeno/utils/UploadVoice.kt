package com.ixbeno.utils

import com.ixbeno.content.response.Voice

/** The profile voice was uploaded (empty voice_id: removed). */
data class UploadVoice(val voice: Voice)
