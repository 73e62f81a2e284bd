package com.selsanix.dependencies

import com.selsanix.dependencies.exceptions.DIBindingException
import kotlin.reflect.KType
import kotlin.reflect.typeOf

@FeatureDSLMarker
interface MutableDI {
    val di: MutableDIContext
}

fun MutableDI.import(context: DI) = di.import(context)

fun MutableDI.singleModule(module: DI.Module): DI = di.singleModule(module)

fun MutableDI.submodule(module: DI.Module): DI = di.submodule(module)

/**
 * Registers this value in [context] as a single for [R], keeping its [InjectedValue.ignoreOverride] setting.
 */
context(context: MutableDI)
inline fun <reified R> InjectedValue<R>.and(): InjectedValue<R> {
    return context.single<R>(ignoreOverride = ignoreOverride) { this@and.value }
}

/**
 * Creates a value for [T] which is lazily initialized once, when it is first requested.
 */
inline fun <reified T> MutableDI.single(key: String? = null, ignoreOverride: Boolean = false, noinline block: DI.() -> T): InjectedValue<T> {
    val type = typeOf<T>() to key
    return di.Put(type, InjectedValueImpl(ignoreOverride, lazy {
        try {
            // The type stays marked not accessible while its block runs, and finally restores it
            // even when the block throws.
            di.setAccessible(type, false)
            di.block()
        } catch (cause: Throwable) {
            // Nested failures are wrapped with of, which appends this type, so the chain grows
            // outward from the innermost failing binding.
            throw DIBindingException.of(type, cause)
        } finally {
            di.setAccessible(type, true)
        }
    }))
}

/**
 * Creates a value for [T] which creates a new instance each time it is called. Can be configured with context.
 */
inline fun <reified T> MutableDI.factory(key: String? = null, ignoreOverride: Boolean = false, noinline block: DI.() -> T): InjectedValue<T> {
    val type = typeOf<T>() to key
    return di.Put(type, InjectedValueImpl(ignoreOverride, object : Lazy<T> {
        override val value: T
            get() = try {
                di.setAccessible(type, false)
                di.block()
            } catch (cause: Throwable) {
                throw DIBindingException.of(type, cause)
            } finally {
                di.setAccessible(type, true)
            }

        // This never reports initialized, and value reruns the block on every read, so each
        // request gets a fresh instance.
        override fun isInitialized(): Boolean = false
    }))
}
