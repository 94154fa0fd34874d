package com.obvera.vpn.base

import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * Finds the ViewBinding type argument of this object's class (or of a superclass) by reflection and
 * calls that binding class's static inflate(LayoutInflater).
 */
@Suppress("UNCHECKED_CAST")
fun <VB : ViewBinding> Any.inflateWithGeneric(inflater: LayoutInflater): VB {
    var cls: Class<*>? = javaClass
    while (cls != null) {
        val type = cls.genericSuperclass
        if (type is ParameterizedType) {
            for (argument in type.actualTypeArguments) {
                if (argument is Class<*> && ViewBinding::class.java.isAssignableFrom(argument)) {
                    return argument.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater) as VB
                }
            }
        }
        cls = cls.superclass
    }
    throw IllegalArgumentException("${javaClass.name} names no ViewBinding type")
}
