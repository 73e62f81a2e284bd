/*
 * Pins down the container's behaviour: late bindings, lookup order, lazy singles against
 * factories, keys, supertype bindings, rebinding, the messages and causes reported when creation
 * fails, imports, submodules, module caching, closing, and LoadResult. Res counts its close calls
 * so the close test can check how often each instance is released.
 */
package com.selsanix.dependencies

import com.selsanix.dependencies.exceptions.DIBindingException
import com.selsanix.dependencies.exceptions.LoadResult
import kotlin.test.*

class DITest {
    interface Shape
    class Res : Shape, AutoCloseable {
        var closes = 0
        override fun close() { closes++ }
    }

    // Runs block and returns the DIBindingException it must throw, so callers can inspect its
    // message and cause.
    private fun notFound(block: () -> Unit) = assertFailsWith<DIBindingException>(block = block)

    @Test
    fun createdContainerTakesBindingsLater() {
        val di = DI { single { "a" } }
        di.single { 1 }
        assertEquals("a1", di.get<String>() + di.get<Int>())
    }

    @Test
    fun resolvesOwnThenImportsThenParentOrFailsNotFound() {
        val parent = DI { single { "parent" }; single("k") { 1 } }
        // The child's own 3L shadows the imported 2L, and the imported String shadows the
        // parent's, while Int with key "k" exists only in the parent.
        val child = parent.submodule(DI.Module { single { 3L }; import(DI { single { "imported" }; single { 2L } }) })
        assertEquals(listOf<Any>(3L, "imported", 1), listOf(child.get<Long>(), child.get<String>(), child.get<Int>("k")))
        // No unkeyed Int exists anywhere, and the key is part of the lookup, so the parent's Int
        // under "k" does not match.
        assertEquals("Could not find type Int", notFound { child.get<Int>() }.message)
    }

    @Test
    fun singleIsLazyAndSharedFactoryIsNewKeysAreSeparate() {
        var created = 0
        val di = DI { single { created++; Any() }; single("k") { Any() }; factory("f") { Any() } }
        assertEquals(0, created)
        assertSame(di.get<Any>(), di.get<Any>())
        assertEquals(1, created)
        assertNotSame(di.get<Any>("f"), di.get<Any>("f"))
        assertNotSame(di.get<Any>(), di.get<Any>("k"))
    }

    @Test
    fun andBindsTheSameValueUnderASupertype() {
        val di = DI { single { Res() }.and<Shape>() }
        assertSame(di.get<Res>(), di.get<Shape>())
    }

    @Test
    fun rebindingFailsUnlessIgnoreOverride() {
        val di = DI { single<Shape> { Res() } }
        // A second plain binding of Shape is expected to fail with IllegalStateException.
        assertFailsWith<IllegalStateException> { di.single<Shape> { Res() } }
        val res = Res()
        with(di) { single(ignoreOverride = true) { res }.and<Shape>() }
        assertSame(res, di.get<Shape>())
    }

    @Test
    fun creationFailuresReportTheChain() {
        val boom = IllegalStateException("boom")
        val di = DI {
            single<String> { get<String>() }
            single<Long> { get<Int>().toLong() }
            single<Int>("bad") { throw boom }
            single<Short> { get<Int>("bad").toShort() }
        }
        // String depends on itself, so the message reports a recursive call and the chain lists
        // String twice.
        assertEquals("Could not create type String, got a recursive call back to itself\nString\n \u2b11String", notFound { di.get<String>() }.message)
        assertEquals("Could not create type Long, it depends on Int which was not found\nInt\n \u2b11Long", notFound { di.get<Long>() }.message)
        val thrown = notFound { di.get<Short>() }
        // Each chain puts the failing dependency first and the requesting type on an indented line
        // below it.
        assertEquals("Could not create type Short, it depends on Int(key=bad) which threw an error\nInt(key=bad)\n \u2b11Short", thrown.message)
        // The original exception is kept as the cause, both when reached through a dependency and
        // on a direct lookup.
        assertSame(boom, thrown.cause)
        val direct = notFound { di.get<Int>("bad") }
        assertEquals("Error while creating type Int(key=bad)", direct.message)
        assertSame(boom, direct.cause)
    }

    @Test
    fun importSharesSingles() {
        val other = DI { single { Any() } }
        assertSame(other.get<Any>(), DI { import(other) }.get<Any>())
    }

    @Test
    fun submoduleSeesParentButNotTheOtherWay() {
        val di = DI { single { "ab" } }
        val module = DI.Module { single { get<String>().length } }
        assertEquals(2, di.submodule(module).get<Int>())
        notFound { di.get<Int>() }
        // Each submodule call builds a new child, unlike singleModule.
        assertNotSame(di.submodule(module), di.submodule(module))
    }

    @Test
    fun singleModuleLoadsOncePerContext() {
        val module = DI.Module { single { Any() } }
        val di = DI {}
        assertSame(di.singleModule(module), di.singleModule(module))
        // The cache belongs to each context, so a different root loads the module again.
        assertNotSame(di.singleModule(module), DI {}.singleModule(module))
    }

    @Test
    fun closeReleasesCreatedSinglesOnceAndSubmodules() {
        var created = 0
        val container = DI {
            single { Res() }.and<Shape>()
            single("unused") { created++; Res() }
            factory("f") { Res() }
        }
        val single = container.get<Res>()
        container.get<Shape>()
        val made = container.get<Res>("f")
        val child = container.submodule(DI.Module { single { Res() } }).get<Res>()
        object : DIAware { override val di = container }.use { }
        // Expected: the shared single is closed once despite two keys, the factory value not at
        // all, the submodule's single once, and the unused single is never built.
        assertEquals(listOf(1, 0, 1, 0), listOf(single.closes, made.closes, child.closes, created))
    }

    @Test
    fun loadResultSucceedsOnlyWhenEveryModuleLoaded() {
        val ok = DI.Module {} to Result.success<DI>(DI {})
        assertTrue(LoadResult(mapOf(ok)).isSuccess)
        assertFalse(LoadResult(mapOf(ok, DI.Module {} to Result.failure(Exception()))).isSuccess)
        assertTrue(LoadResult(emptyMap()).isSuccess)
    }
}
