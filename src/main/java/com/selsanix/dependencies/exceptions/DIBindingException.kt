/*
 * Reports a failed lookup or construction of a type-and-key binding, with a readable chain of the
 * bindings involved. The factory of nests failures: rethrowing through each enclosing binding
 * grows the types list from innermost first to outermost last while keeping the root cause, and
 * the message is rebuilt from that list on each access.
 */
package com.selsanix.dependencies.exceptions

import kotlin.reflect.KClass
import kotlin.reflect.KType

class DIBindingException(val types: List<Pair<KType, String?>>, cause: Throwable?) : IllegalStateException(cause) {
    override val message: String get() = prettyPrintTypes(types)

    companion object {
        fun of(type: Pair<KType, String?>, cause: Throwable?): DIBindingException {
            // If B fails while A is being built, types becomes [B, A] and the cause stays B's
            // original error.
            return if (cause is DIBindingException) DIBindingException(cause.types + type, cause.cause)
            else DIBindingException(listOf(type), cause)
        }
    }
}

private fun DIBindingException.prettyPrintTypes(types: List<Pair<KType, String?>>): String {
    if (types.size == 1) {
        return if (cause == null) {
            "Could not find type ${types.first().prettyPrint()}"
        } else {
            "Error while creating type ${types.first().prettyPrint()}"
        }
    }
    return buildString {
        val first = types.first()
        val last = types.last()
        // Equal ends mean the chain came back to the type it started from.
        if (first == last) {
            appendLine("Could not create type ${first.prettyPrint()}, got a recursive call back to itself")
        } else {
            if (cause != null) {
                appendLine("Could not create type ${last.prettyPrint()}, it depends on ${first.prettyPrint()} which threw an error")
            } else {
                appendLine("Could not create type ${last.prettyPrint()}, it depends on ${first.prettyPrint()} which was not found")
            }
        }
        types.forEachIndexed { i, type ->
            if (i != 0) {
                // Each level is indented two spaces more than the last: 1, 3, 5 spaces for i = 1,
                // 2, 3.
                repeat(i * 2 - 1) {
                    append(' ')
                }
                append("\u2b11")
            }
            append(type.prettyPrint())
            if (i != types.lastIndex) append('\n')
        }
    }
}

private fun Pair<KType, String?>.prettyPrint() = buildString {
    val kClass = first.classifier as KClass<*>
    append(kClass.simpleName)
    if (second != null) append("(key=$second)")
}
