/*
 * Builds a Module, optionally scoped, and runs the declaration block on it.
 */
package app.di

import modules.Module

fun createModule(
    scoped: Boolean = false,
    moduleDeclaration: Module.() -> Unit,
): Module {
    return Module(scoped).apply { moduleDeclaration() }
}
