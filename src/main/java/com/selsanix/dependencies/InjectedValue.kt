/*
 * A lazy binding value whose flag lets Put overwrite an existing mapping.
 */
package com.selsanix.dependencies

interface InjectedValue<out T> : Lazy<T> {
    val ignoreOverride: Boolean
}

class InjectedValueImpl<T>(override val ignoreOverride: Boolean, lazy: Lazy<T>) : InjectedValue<T>, Lazy<T> by lazy
