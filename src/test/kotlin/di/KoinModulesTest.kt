package di

import app.signup.SignUpFragmentArgs
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.testing.AppTestBase
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.objectweb.asm.ClassReader
import org.objectweb.asm.Type
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.LdcInsnNode
import org.objectweb.asm.tree.MethodInsnNode

/**
 * The Koin modules, as the app starts them, build every definition they hold, each in its
 * scope, and define every type the app's classes ask Koin for.
 */
@OptIn(KoinInternalApi::class)
class KoinModulesTest : AppTestBase() {

    @Test
    fun modulesResolveEverythingTheAppAsksFor() {
        val koin = GlobalContext.get()
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        val failures = mutableListOf<String>()
        definitions.forEachIndexed { index, definition ->
            try {
                val scope = if (definition.scopeQualifier == koin.scopeRegistry.rootScope.scopeQualifier) {
                    koin.scopeRegistry.rootScope
                } else {
                    koin.createScope("koin-check-$index", definition.scopeQualifier)
                }
                scope.get<Any>(definition.primaryType, definition.qualifier) { parametersFor("koin-check-$index") }
            } catch (e: Throwable) {
                // A screen's view model reads the args its navigator stored under the id; none are
                // stored under the check's id, which the store reports once everything was built.
                val cause = generateSequence(e) { it.cause }.last()
                val argsMissing = cause is IllegalStateException &&
                    cause.stackTrace.any { it.className == SharedArgsViewModel::class.java.name }
                if (!argsMissing) failures += "${definition.primaryType.qualifiedName} in ${definition.scopeQualifier.value}: $cause"
            }
        }
        val defined = definitions.flatMap { listOf(it.primaryType) + it.secondaryTypes }.map { it.java.name }.toSet()
        val asked = typesAskedFor()
        assertTrue("found ${asked.size}", asked.size > 20)
        for ((asker, type) in asked) {
            if (type !in defined && (asker to type) !in NEVER_READ) failures += "$asker asks for $type, which no module defines"
        }
        assertEquals(failures.joinToString("\n"), emptyList<String>(), failures)
    }

    /** What the screens hand over when they ask: the navArgsId of their saved arguments, or their nav args. */
    private fun parametersFor(navArgsId: String) = parametersOf(navArgsId, SignUpFragmentArgs(null, null, "Ana", "Lind", "ana@example.com"))

    /**
     * The types the app's own classes ask Koin for (`get`, `inject`, `viewModel` and their kin, whose
     * inlined bodies load the type just before the call), with the class that asks; the module files
     * themselves are checked by resolving their definitions above.
     */
    private fun typesAskedFor(): Set<Pair<String, String>> {
        val anchor = javaClass.classLoader!!.getResource("di/AppModulesKt.class")!!
        val root = File(anchor.toURI()).parentFile.parentFile
        val asked = mutableSetOf<Pair<String, String>>()
        root.walk().filter { it.isFile && it.name.endsWith(".class") }.forEach { file ->
            val node = ClassNode().also { ClassReader(file.readBytes()).accept(it, ClassReader.SKIP_FRAMES) }
            if (node.name.startsWith("di/AppModules") || node.name.startsWith("app/di2/")) return@forEach
            for (method in node.methods) {
                var loaded: String? = null
                for (insn in method.instructions) {
                    if (insn is LdcInsnNode && insn.cst is Type && (insn.cst as Type).sort == Type.OBJECT) {
                        loaded = (insn.cst as Type).className
                    } else if (insn is MethodInsnNode && insn.owner.startsWith("org/koin/") && !insn.owner.startsWith("org/koin/core/parameter/") && insn.name.removeSuffix("\$default") in ASKS) {
                        loaded?.let { asked += node.name.substringBefore('$').replace('/', '.') to it }
                        loaded = null
                    }
                }
            }
        }
        return asked
    }

    private companion object {
        val ASKS = setOf("get", "getOrNull", "resolveViewModel")

        /** A lazy the screen declares and never reads: an abstract type no module can define. */
        val NEVER_READ = setOf("com.zenvalio.features.account.AccountFragment" to "app.sharedsaved.SharedArgsViewModel")
    }
}
