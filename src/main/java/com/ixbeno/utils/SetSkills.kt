/*
 * Mutation carrying languages and occupation strings; equality compares both fields together.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation

data class SetSkills(val languages: String, val occupation: String) : IMutation
