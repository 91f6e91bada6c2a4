/*
 * A bean definition whose create calls resolve on every request and keeps no instance.
 */
package definition

import bean.BeanDefinition

class FactoryDefinition(beanDefinition: BeanDefinition) :
    Polyline(beanDefinition) {

    override fun create(
        context: ResolutionContext
    ): Any = resolve(context)
}
