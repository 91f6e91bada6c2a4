package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import com.zenvalio.R
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Every binding class of the app (a `*Binding` class with a static `inflate(LayoutInflater…)`)
 * inflates its layout with the app's theme and binds it; a view its layout lacks, or one of another type, fails.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LayoutBindingTest {

    @Test
    fun everyBindingInflatesAndBindsItsLayout() {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_ZenvaLio)
        val inflater = LayoutInflater.from(context)
        val bindings = bindingClasses()
        assertTrue("found ${bindings.size}", bindings.size > 50)
        val failures = bindings.mapNotNull { type ->
            try {
                val parent = FrameLayout(context)
                val inflates = type.methods.filter { it.name == "inflate" && Modifier.isStatic(it.modifiers) }
                val bound = inflateWith(inflates, inflater, parent)
                val root = if (bound.second) parent else bound.first
                type.getMethod("bind", View::class.java).invoke(null, root)
                null
            } catch (e: Throwable) {
                val cause = if (e is InvocationTargetException) e.targetException else e
                "${type.name}: $cause"
            }
        }
        assertEquals(failures.joinToString("\n"), emptyList<String>(), failures)
    }

    /** Inflates through the fullest form the class has; says whether the layout went into [parent]. */
    private fun inflateWith(inflates: List<Method>, inflater: LayoutInflater, parent: ViewGroup): Pair<View, Boolean> {
        val types = inflates.associateBy { it.parameterTypes.toList() }
        types[listOf(LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)]?.let {
            return rootOf(it.invoke(null, inflater, parent, false)) to false
        }
        types[listOf(LayoutInflater::class.java)]?.let { return rootOf(it.invoke(null, inflater)) to false }
        val merged = types.getValue(listOf(LayoutInflater::class.java, ViewGroup::class.java))
        return rootOf(merged.invoke(null, inflater, parent)) to true
    }

    private fun rootOf(binding: Any): View = binding.javaClass.getMethod("getRoot").invoke(binding) as View

    /** The compiled `*Binding` classes of the app's sources that inflate a layout. */
    private fun bindingClasses(): List<Class<*>> {
        val anchor = "app/ui/binding/FragmentContainerBinding.class"
        val root = File(File(javaClass.classLoader!!.getResource(anchor)!!.toURI()).path.removeSuffix(anchor))
        return root.walk()
            .filter { it.isFile && it.name.matches(Regex("[A-Za-z0-9]*Binding[0-9]*\\.class")) }
            .map { it.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.') }
            .map { Class.forName(it, false, javaClass.classLoader) }
            .filter { type ->
                type.methods.any {
                    it.name == "inflate" && Modifier.isStatic(it.modifiers) &&
                        it.parameterTypes.firstOrNull() == LayoutInflater::class.java
                }
            }
            // The activity's own layout hosts the navigation; MainActivity binds it at every start.
            .filter { it.simpleName != "ActivityMainBinding" }
            .sortedBy { it.name }
            .toList()
    }
}
