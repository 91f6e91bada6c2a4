package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.viewmodel2.ScopedViewModelFactory
import kotlin.reflect.KClass

fun buildKey(qualifier: if_.a_2?, key: String?, name: String?): String? {
    return key ?: qualifier?.let {
        val post = if (name == null) "" else "_$name"
        "${qualifier.value}$post"
    }
}

fun <T : ViewModel> createViewModel(
        vmClass: KClass<T>,
        viewModelStore: ViewModelStore,
        key: String? = null,
        extras: CreationExtras,
        qualifier: if_.a_2? = null,
        scope: kf.a_2,
        parametersFactory: (() -> Any)? = null
): T {
    val javaClass = vmClass.java
    val factory = ScopedViewModelFactory(vmClass, scope, qualifier, parametersFactory)
    val provider = ViewModelProvider(viewModelStore, factory, extras)

    return buildKey(qualifier, key, javaClass.canonicalName)?.let {
        provider.get(it, javaClass)
    } ?: provider.get(javaClass)
}
