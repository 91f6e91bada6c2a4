/*
 * A bean definition that stores the first resolved value and returns that same object on later
 * requests.
 */
package definition

import bean.BeanDefinition
import sync.SyncHelper

class SingleInstanceDefinition(beanDefinition: BeanDefinition) :
    Polyline(beanDefinition) {

    private var instance: Any? = null
    /**
     * Throws if creation left no stored value.
     */
    private fun requireInstance(): Any {
        return instance
            ?: throw IllegalStateException("Single instance created couldn't return value")
    }

    /**
     * While nothing is stored, this defers to the inherited resolve; afterwards it returns the
     * stored value.
     */
    override fun resolve(context: ResolutionContext): Any {
        return if (instance == null) {
            super.resolve(context)
        } else {
            requireInstance()
        }
    }

    override fun create(context: ResolutionContext): Any {
        // The null check and the assignment both happen inside SyncHelper.runSynchronized, keyed
        // on this definition.
        SyncHelper.runSynchronized(this) {
            if (!hasInstance(context)) {
                instance = resolve(context)
            }
        }
        return requireInstance()
    }

    fun hasInstance(context: ResolutionContext?): Boolean {
        return instance != null
    }
}
