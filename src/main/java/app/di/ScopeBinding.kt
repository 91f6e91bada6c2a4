/*
 * Pairs a Module with a scope qualifier as one immutable value.
 */
package app.di

import modules.Module
import qualifiers.Qualifier

class ScopeBinding(
    val scopeQualifier: Qualifier,
    val module: Module,
)
