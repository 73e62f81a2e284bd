package com.selsanix.dependencies

import kotlin.reflect.KType
import kotlin.reflect.typeOf

interface DI : AutoCloseable {
    fun <T> Get(type: Pair<KType, String?>): T

    class Module(val builder: MutableDI.() -> Unit)
}

/**
 * A [DI] which holds the mappings of its types.
 */
interface DIContext : DI

/**
 * Creates a root container loaded with [builder]; it stays mutable, so bindings can be added later.
 */
fun DI(builder: MutableDI.() -> Unit): MutableDIContext = MutableDIContextImpl(null).apply(builder)

inline fun <reified T> DI.get(key: String? = null): T = Get(typeOf<T>() to key)
