/*
 * Holds a ViewModel's arguments of type T in memory and mirrors them as JSON rows keyed by argsKey
 * and the runtime class. Each instance registers itself in a SharedViewModelRegistry. saveArgs
 * writes the current value through SharedSavedDataRepository. Reading args loads and parses that
 * row when nothing is set in memory. Clearing, also triggered by onCleared, deletes the row and
 * drops the registration.
 */
package app.sharedsaved

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.footprint5.NewEditFootprintSpec
import app.footprint5.SharedArgsTypeAdapter
import app.map2.TripMapArgsAdapter
import app.map2.TripMapSharedViewModel
import attachmentpreview.AttachmentPreviewSharedArgs
import attachmentpreview.AttachmentPreviewSharedArgsSerializer
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.datamodel.imageMetaData.ImageMetaDataDeserializer
import com.zenvalio.core.datamodel.imageMetaData.ImageMetaDataListDeserializer
import com.zenvalio.core.datamodel.imageMetaData.ImageMetaDataSerializer
import com.zenvalio.core.datamodel.imageMetaData.UriTypeAdapter
import com.zenvalio.core.datamodel.imageMetaData.imageMetaDataListType
import com.zenvalio.features.comments.CommentsArgsFactory
import com.zenvalio.features.comments.CommentsSharedArgsAdapter
import com.zenvalio.features.footprintDetails.FootprintDetailsJsonAdapter
import com.zenvalio.features.footprintDetails.FootprintDetailsSharedArgsFactory
import com.zenvalio.features.imageGallery.ImageGallerySharedArgsFactory
import com.zenvalio.features.imageGallery.ImageGallerySharedArgsJsonAdapter
import com.zenvalio.features.singleFootprint.SingleFootprintJsonAdapter
import com.zenvalio.features.singleFootprint.SingleFootprintSharedViewModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.koin.mp.KoinPlatformTools

abstract class SharedArgsViewModel<T : Any>(
    application: Application,
    private val sharedType: Class<T>,
    private val argsKey: String?,
) : AndroidViewModel(application), SavableViewModel {
    /**
     * Resolved from the global Koin context during construction, so a repository binding must
     * exist before any subclass is created.
     */
    private val repository: SharedSavedDataRepository =
        KoinPlatformTools.defaultContext().get().get<SharedSavedDataRepository>()
    private val argsState = MutableStateFlow<T?>(null)
    /**
     * Returns the value given to setArgs, and loads the saved row only when none is held; that
     * load blocks the calling thread on a database read. It throws if both are absent, for example
     * before setArgs when no row was ever saved under this key.
     */
    override val args: T
        get() {
            if (argsState.value == null) {
                loadSavedArgs()?.let {
                    argsState.value = it
                }
            }
            "loaded args: ${argsState.value}"
            val ret = argsState.value
            return ret ?: throw IllegalStateException("Args (${argsKey}, ${sharedType}) not initialized")
        }
    private val gsonBuilder: GsonBuilder =
        GsonBuilder()
            .registerTypeAdapter(ImageMetaData::class.java, ImageMetaDataSerializer())
            .registerTypeAdapter(ImageMetaData::class.java, ImageMetaDataDeserializer())
            .registerTypeAdapter(imageMetaDataListType, ImageMetaDataListDeserializer())
            .registerTypeAdapter(Uri::class.java, UriTypeAdapter())
            .registerTypeAdapter(
                ImageGallerySharedArgsFactory.ImageGallerySharedArgs::class.java,
                ImageGallerySharedArgsJsonAdapter(),
            )

    // Handed to the shared-args adapters for the nested values
    private val appWideGson: Gson = gsonBuilder.create()
    /**
     * Built from the same builder after appWideGson was created, so only this instance knows the
     * shared-args adapters, while the adapters themselves get appWideGson for nested values.
     */
    private val gson: Gson =
        gsonBuilder
            .registerTypeAdapter(
                FootprintDetailsSharedArgsFactory.FootprintDetailsSharedArgs::class.java,
                FootprintDetailsJsonAdapter(appWideGson),
            )
            .registerTypeAdapter(CommentsArgsFactory.CommentsSharedArgs::class.java, CommentsSharedArgsAdapter(appWideGson))
            .registerTypeAdapter(AttachmentPreviewSharedArgs::class.java, AttachmentPreviewSharedArgsSerializer(appWideGson))
            .registerTypeAdapter(
                NewEditFootprintSpec.NewEditFootprintSharedArgs::class.java,
                SharedArgsTypeAdapter(appWideGson),
            )
            .registerTypeAdapter(
                SingleFootprintSharedViewModel.SingleFootprintSharedArgs::class.java,
                SingleFootprintJsonAdapter(appWideGson),
            )
            .registerTypeAdapter(TripMapSharedViewModel.TripMapSharedArgs::class.java, TripMapArgsAdapter(appWideGson))
            .create()

    /**
     * Property initializers above run before this block, so the registered instance already has
     * its repository and gson set.
     */
    init {
        val reg = provideStorage()
        reg.register(buildStorageKey(), this)
    }

    fun setArgs(args: T?) {
        argsState.value = args
    }

    /**
     * Does nothing while no args are held. The JSON is built on the calling thread and only the
     * write moves to IO; being in viewModelScope, the write is dropped if the ViewModel is cleared
     * first.
     */
    override fun saveArgs() {
        if (argsState.value == null) return
        val jsonString = gson.toJson(argsState.value!!)
        val entity = SharedSavedDataEntity(key = buildStorageKey(), data = jsonString)
        viewModelScope.launch(Dispatchers.IO) {
            repository.save(entity)
        }
    }

    /**
     * viewModelScope is already cancelled when onCleared runs, so the delete launches in its own
     * scope; unregistering happens at once, before the delete has finished.
     */
    open fun clearArgs() {
        CoroutineScope(Dispatchers.IO).launch {
            repository.delete(buildStorageKey())
        }
        provideStorage().unregister(buildStorageKey())
    }

    override fun onCleared() {
        super.onCleared()
        clearArgs()
    }

    /**
     * Returns null when no row exists for this key; a parsed Footprint also gets normalizeImages
     * with the same gson.
     */
    private fun loadSavedArgs(): T? {
        var entity: SharedSavedDataEntity? = null
        runBlocking {
            entity =
                withContext(Dispatchers.IO) {
                    repository.get(buildStorageKey())
                }
        }
        val parsedFootprint =
            entity?.let {
                gson.fromJson(it.data, sharedType)
            }
        if (parsedFootprint is Footprint) {
            parsedFootprint.normalizeImages(gson)
        }
        return parsedFootprint
    }

    /**
     * Because the runtime class name is part of the key, instances of one subclass with the same
     * argsKey share a row; a null argsKey gives e.g. shared_args_key__app.x.SomeViewModel, the
     * same as an empty one.
     */
    private fun buildStorageKey(): String = "shared_args_key_${argsKey ?: ""}_${javaClass.name}"

    private fun provideStorage(): SharedViewModelRegistry =
        KoinPlatformTools.defaultContext().get().get<SharedViewModelRegistry>()

    companion object
}
