/*
 * Registers one shared UuidGenerator instance in the Koin graph.
 */
package app.di2

import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import uuid.UuidGenerator

val coreModule = module {
    singleOf(::UuidGenerator)
}
