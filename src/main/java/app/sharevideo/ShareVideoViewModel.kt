/*
 * Keeps the user's video options in LiveData and, on request, combines them with the shared args
 * to build the URL inputs or to start a download. The args are not passed in; they are reached
 * through NavArgsViewModel using navArgsId, the same scope qualifier and the factory class that
 * the dialog used to store them.
 */
package app.sharevideo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.download.DownloadState
import app.downloader.Downloader
import app.liststate.NavArgsViewModel
import di.shareCreateVideoScope
import app.video.VideoPageOrientation
import app.videooptions.UrlTransformer
import kotlinx.coroutines.flow.Flow
import share.preview.ShareVideoPreviewInitialArgs

class ShareVideoViewModel(
    navArgsId: String,
    private val sharedVideoFileDownloaderRepository: Downloader,
) : NavArgsViewModel(
    navArgsId = navArgsId,
    scopeQualifier = shareCreateVideoScope,
    viewModelClass = ShareVideoViewModelFactory::class,
) {
    /**
     * A getter, so the args are fetched and cast again on every use.
     */
    private val settingsArgs get() = getViewModel() as ShareVideoSettingsArgs

    /**
     * Starts with default options and is only ever set to non-null values, so the !! reads below
     * hold.
     */
    private val optionsState: MutableLiveData<ShareVideoSettingsOptions>
            = MutableLiveData(ShareVideoSettingsOptions())

    private val options: LiveData<ShareVideoSettingsOptions>
            = optionsState

    /**
     * Builds the URL inputs from the options at call time and hands them to the downloader, whose
     * flow reports progress, completion or failure.
     */
    suspend fun download(): Flow<DownloadState> {
        val item = settingsArgs
        val preview3 = optionsState.value!!
        val preview2 = item.buildVideoOptions(preview3)
        return sharedVideoFileDownloaderRepository.download(
            urlTransformer = preview2,
        )
    }

    fun videoFileFor(
        videoFileName: String,
    ): ShareVideoPreviewInitialArgs {
        return settingsArgs.createDownloadRequest(videoFileName)
    }

    fun getVideoOptions(): UrlTransformer {
        val preview = optionsState.value!!
        return settingsArgs.buildVideoOptions(preview)
    }

    /**
     * A null argument keeps the current value; for example, updateOptions(isHideLogoEnabled =
     * true) copies the other three flags and the orientation and changes only the logo flag. It
     * sets LiveData.value, so it must be called on the main thread.
     */
    fun updateOptions(
        isHideFootprintsEnabled: Boolean? = null,
        isPreloadMapEnabled: Boolean? = null,
        isHideIntroEnabled: Boolean? = null,
        isHideLogoEnabled: Boolean? = null,
        selectedVideoPageOrientation: VideoPageOrientation? = null,
    ) {
        val currentOptions: ShareVideoSettingsOptions = optionsState.value ?: ShareVideoSettingsOptions()
        val preview4: Boolean = isHideFootprintsEnabled ?: currentOptions.isHideFootprintsEnabled
        val preview3: Boolean = isPreloadMapEnabled ?: currentOptions.isPreloadMapEnabled
        val preview2: Boolean = isHideIntroEnabled ?: currentOptions.isHideIntroEnabled
        val preview: Boolean = isHideLogoEnabled ?: currentOptions.isHideLogoEnabled
        val preview0: VideoPageOrientation = selectedVideoPageOrientation
                ?: currentOptions.selectedVideoPageOrientation

        val updatedOptions = ShareVideoSettingsOptions(
            isHideFootprintsEnabled = preview4,
            isPreloadMapEnabled = preview3,
            isHideIntroEnabled = preview2,
            isHideLogoEnabled = preview,
            selectedVideoPageOrientation = preview0,
        )

        optionsState.value = updatedOptions
    }
}
