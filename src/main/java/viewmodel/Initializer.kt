/*
 * Pairs a Java class with the lambda that builds its instance from CreationExtras.
 */
package viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

class Initializer(
    val clazz: Class<*>,
    val initializer: (CreationExtras) -> Any
)
