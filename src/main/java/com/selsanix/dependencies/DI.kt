package com.selsanix.dependencies

import kotlin.reflect.KType

interface DI : AutoCloseable {
    fun <T> Get(type: Pair<KType, String?>): T

    class Module(val builder: MutableDI.() -> Unit)
}

/**
 * A [DI] which holds the mappings of its types.
 */
interface DIContext : DI
