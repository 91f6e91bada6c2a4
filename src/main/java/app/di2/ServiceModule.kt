/*
 * Registers one ServiceType as a Koin singleton, created when first requested.
 */
package app.di2

import app.service.ServiceType
import org.koin.dsl.module

val serviceModule = module {
    single<ServiceType>() {
        ServiceType()
    }
}
