/*
 * Exposes a DI instance, and closing any implementer, including through use, forwards to
 * di.close().
 */
package com.selsanix.dependencies

interface DIAware : AutoCloseable {
    val di: DI

    override fun close() {
        di.close()
    }
}
