package com.selsanix.dependencies

import kotlin.reflect.KType

/**
 * A [DIContext] which has modifiable mappings, meaning types not found can still be added at runtime.
 * Useful when needing to create a part of the context before being able to create others.
 */
interface MutableDIContext : DIContext, MutableDI {
    /**
     * Returning itself lets the MutableDI extension helpers, which call through di, work directly
     * on a context.
     */
    override val di get() = this
    fun <T> Put(type: Pair<KType, String?>, property: InjectedValue<T>): InjectedValue<T>
    fun singleModule(module: DI.Module): DI
    fun submodule(module: DI.Module): DI
    fun import(context: DI)
    fun setAccessible(type: Pair<KType, String?>, accessible: Boolean)
}
