/*
 * Bundles the logger, scope and optional parameters handed to definitions' create and resolve.
 */
package definition

import logging.Logger
import params.NavArgs
import scoping.ScopeParams

class ResolutionContext(
    val logger: Logger,
    val scope: ScopeParams,
    val parameters: NavArgs? = null
)
