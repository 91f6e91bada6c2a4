/*
 * Keeps one value of type T in memory and saves it as JSON in the shared saved data store, under a
 * key built from the optional uniqueKey and the concrete class name. onSave writes the current
 * value on the IO dispatcher. When nothing is in memory, getArgs reads it back. Each instance
 * registers with a SharedViewModelRegistry when built. clear, called from onCleared, deletes the
 * saved row and unregisters. The repository and registry come from Koin's GlobalContext, so Koin
 * must be started before any subclass is created.
 */
package com.zenvalio.app.sharedViewModel

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.zenvalio.datamodel.ImageMetaData
import com.zenvalio.datamodel.imageMetaData.ImageMetaDataGsonDeserializer
import com.zenvalio.datamodel.imageMetaData.ImageMetaDataGsonSerializer
import com.zenvalio.datamodel.imageMetaData.UriTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.koin.core.context.GlobalContext

abstract class BaseSharedViewModel<T>(
    application: Application,
    private val sharedType: Class<T>,
    private val uniqueKey: String? = null
) : AndroidViewModel(application), OnSaveDataViewModelInterface {
    private val sharedSavedDataRepository: SharedSavedDataRepository = GlobalContext.get().get<SharedSavedDataRepository>()
    /**
     * null means the value has not been set yet or loaded from storage.
     */
    private val argsStateFlow = MutableStateFlow<T?>(null)
    /**
     * Registers a serializer and a deserializer for ImageMetaData and an adapter for Uri, so args
     * holding these types survive the JSON round trip.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(
            ImageMetaData::class.java,
            ImageMetaDataGsonSerializer()
        )
        .registerTypeAdapter(
            ImageMetaData::class.java,
            ImageMetaDataGsonDeserializer()
        )
        .registerTypeAdapter(
            Uri::class.java,
            UriTypeAdapter()
        ) // Register Uri adapter
        .create()

    /**
     * sharedKey and the registry are getters with no backing field, so they work here even though
     * they are declared below this block.
     */
    init {
        // Register this ViewModel instance in the registry
        sharedViewModelsRegistry.registerViewModel(sharedKey, this)
    }

    private fun loadFromDatabase(): T? {
        // Blocks the calling thread until the IO read finishes; a missing row gives null.
        val json = runBlocking {
            withContext(Dispatchers.IO) {
                sharedSavedDataRepository.getDataByKey(sharedKey)
            }
        }
        return json?.let { gson.fromJson(json.data, sharedType) }
    }

    private val sharedKey: String
        get() {
            val uniqueKey = uniqueKey ?: ""
            // For example, uniqueKey null on class com.x.FooVm gives
            // "shared_args_key__com.x.FooVm", and "a" gives "shared_args_key_a_com.x.FooVm".
            // Instances of the same class with equal uniqueKey share one row.
            return ARGS_KEY + "_" + uniqueKey + "_" + this::class.java.name
        }

    private val sharedViewModelsRegistry: SharedViewModelRegistry
        get() = GlobalContext.get().get<SharedViewModelRegistry>()

    override fun clear() {
        // Uses a new scope rather than viewModelScope, which is already cancelled during
        // onCleared. Unregistering does not wait for the delete.
        CoroutineScope(Dispatchers.IO).launch {
            sharedSavedDataRepository.deleteDataByKey(sharedKey)
        }

        // Unregister this ViewModel instance from the registry
        sharedViewModelsRegistry.unregisterViewModel(sharedKey)
    }

    /**
     * Loads from storage only when memory holds nothing. It throws IllegalStateException if
     * neither has a value.
     */
    fun getArgs(): T {
        if (argsStateFlow.value == null) {
            val args = loadFromDatabase()
            if (args != null) {
                updateArgsData(args)
            }
        }

        return argsStateFlow.value
            ?: throw IllegalStateException("Args ($uniqueKey) not initialized")
    }

    override fun onCleared() {
        super.onCleared()
        // Delete the saved data and unregister from the registry
        clear()
    }

    override fun onSave() {
        // Save the gson string to the database
        val jsonData = gson.toJson(argsStateFlow.value!!)
        val dataEntity = SharedSavedDataEntity(
            key = sharedKey,
            data = jsonData
        )

        viewModelScope.launch(Dispatchers.IO) {
            // Save the data
            sharedSavedDataRepository.insertData(dataEntity)
        }
    }

    fun updateArgsData(argsData: T) {
        // Changes only the in-memory value; storage is updated only by the next onSave.
        argsStateFlow.value = argsData
    }

    companion object {
        private const val ARGS_KEY = "shared_args_key"
    }
}
