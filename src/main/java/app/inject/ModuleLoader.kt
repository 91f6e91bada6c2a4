/*
 * Builds a registry of module definitions. create gives a fresh loader; loadModules and
 * loadModulesVararg register modules and return the same loader for chaining; stop closes the
 * registry. When the logger accepts INFO, registration is timed and the number of definitions is
 * logged.
 */
package app.inject

import logging.Level
import modules.Module
import timing.Clock

class ModuleLoader private constructor() {

	companion object {
		fun create() = ModuleLoader()
	}

	val container: ModuleRegistry = ModuleRegistry()

	/**
	 * Nothing here changes this flag, so registration always allows overrides.
	 */
	private var allowOverride: Boolean = true
	private fun registerModules(modules: List<Module>) {
		container.register(modules, allowOverrides = allowOverride, createdAsOverride = false)
	}

	fun loadModules(modules: List<Module>): ModuleLoader {
		if (container.logger.isAt(Level.INFO)) {
			val start = Clock.nanoTime()
			registerModules(modules)
			val end = Clock.nanoTime()
			// Nanoseconds divided by 1e6 give fractional milliseconds; for example, 2,500,000 ns
			// is logged as 2.5 ms.
			val duration = (end - start) / 1e6
			val size = container.definitions().count()
			container.logger.log(Level.INFO, "Started $size definitions in $duration ms")
		} else {
			registerModules(modules)
		}
		return this
	}

	fun loadModulesVararg(
		vararg modules: Module
	): ModuleLoader {
		return loadModules(modules.asList())
	}

	fun stop() {
		container.close()
	}
}
