/*
 * Holds bindings keyed by a type plus an optional string key, each stored as a lazy InjectedValue,
 * and Put rejects a key that is already bound unless the incoming value sets ignoreOverride.
 * submodule builds a child with this context as its parent, runs the module's builder on it and
 * records it for close. singleModule caches one child per Module instance.
 */
package com.selsanix.dependencies

import com.selsanix.dependencies.exceptions.DIBindingException
import java.util.IdentityHashMap
import kotlin.reflect.KType

/**
 * Looks a type up in its own accessible mappings, then in the contexts it imported, then in its [parent].
 */
class MutableDIContextImpl(private val parent: MutableDIContextImpl?) : MutableDIContext {
    private val mappings = mutableMapOf<Pair<KType, String?>, InjectedValue<*>>()
    private val inaccessible = mutableSetOf<Pair<KType, String?>>()
    private val imports = mutableListOf<MutableDIContextImpl>()
    private val submodules = mutableListOf<DI>()
    private val modules = mutableMapOf<DI.Module, DI>()

    /**
     * A key hidden with setAccessible(false) falls through to the imports and the parent instead
     * of failing, and the first import that resolves it wins.
     */
    private fun find(type: Pair<KType, String?>): InjectedValue<*>? =
        mappings[type]?.takeIf { type !in inaccessible }
            ?: imports.firstNotNullOfOrNull { it.find(type) } ?: parent?.find(type)

    @Suppress("UNCHECKED_CAST")
    override fun <T> Get(type: Pair<KType, String?>): T =
        (find(type) ?: throw DIBindingException(listOf(type), null)).value as T

    override fun <T> Put(type: Pair<KType, String?>, property: InjectedValue<T>): InjectedValue<T> {
        check(property.ignoreOverride || type !in mappings) { "${type.first} (key=${type.second}) is already bound" }
        mappings[type] = property
        return property
    }

    override fun singleModule(module: DI.Module): DI = modules.getOrPut(module) { submodule(module) }

    override fun submodule(module: DI.Module): DI = MutableDIContextImpl(this).apply(module.builder).also { submodules += it }

    override fun import(context: DI) {
        // The cast throws ClassCastException for any other DI implementation.
        imports += context as MutableDIContextImpl
    }

    override fun setAccessible(type: Pair<KType, String?>, accessible: Boolean) {
        if (accessible) inaccessible -= type else inaccessible += type
    }

    /**
     * Closes the created singles that are [AutoCloseable], each instance once, then the submodules.
     */
    override fun close() {
        // This is an identity map, so one instance bound under several keys is closed only once.
        val closed = IdentityHashMap<Any, Unit>()
        mappings.values.filter { it.isInitialized() }.forEach {
            (it.value as? AutoCloseable)?.takeIf { value -> closed.put(value, Unit) == null }?.close()
        }
        submodules.forEach { it.close() }
    }
}
