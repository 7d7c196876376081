/*
 * Describes a generic type raw<args> at runtime from a raw class and its type arguments, with no
 * owner type.
 */
package com.ixbeno.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(private val raw: Class<*>, private var args: Array<Type>) : ParameterizedType {

    override fun getActualTypeArguments(): Array<Type> = args

    override fun getRawType(): Type = raw

    override fun getOwnerType(): Type? = null

}
