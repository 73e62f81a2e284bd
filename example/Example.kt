/*
 * Walks through the container API end to end: it registers a keyed greeting string, a Console
 * single that is also exposed as Greeter, and a counting factory. It then resolves them, builds a
 * submodule that reads the parent's Greeter, and closes the container through App.
 */
package example

import com.selsanix.dependencies.*
import com.selsanix.dependencies.exceptions.DIBindingException

interface Greeter {
    fun greet(name: String): String
}

class Console(private val greeting: String) : Greeter, AutoCloseable {
    override fun greet(name: String) = "$greeting, $name!"
    override fun close() = println("Console closed")
}

class App(override val di: DI) : DIAware

fun main() {
    var requests = 0
    val container = DI {
        single("greeting") { "Hello" }
        single { Console(get("greeting")) }.and<Greeter>()
        factory { ++requests }
    }
    println(container.get<Greeter>().greet("world"))
    println("Console and Greeter are one instance: ${container.get<Console>() === container.get<Greeter>()}")
    println("Factory values: ${container.get<Int>()}, ${container.get<Int>()}")
    val child = container.submodule(DI.Module { single { get<Greeter>().greet("submodule") } })
    println("Submodule resolved: ${child.get<String>()}")
    try {
        // Nothing binds Long, so this lookup throws DIBindingException.
        container.get<Long>()
    } catch (e: DIBindingException) {
        println(e.message)
    }
    App(container).use { println("Closing the app") }
}
