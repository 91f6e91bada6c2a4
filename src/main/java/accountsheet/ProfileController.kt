/*
 * Connects the profile screen's list callbacks to navigation, follow and unfollow API calls, and a
 * profile picture upload flow. Three listener objects are exposed, and each reads the current user
 * from the view model's account state at the moment it is called, so that state must be loaded
 * before any callback fires. Picking an image goes from the avatar menu to a picker: on API 33 and
 * above it goes through a cropper before upload, and below that it goes straight to upload. The
 * activity result launchers are registered while the controller is constructed, so it has to be
 * built before the fragment reaches STARTED, or registration throws.
 */
package accountsheet

import app.account.map.AccountBottomTab
import app.account.map.AccountMapViewModel
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.FileUtils
import com.zenvalio.core.util.SnackbarHelper
import com.zenvalio.core.util.setupPositiveButton
import com.zenvalio.core.util.smoothScrollTo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.ui.binding.RecyclerFrameBinding
import app.dialog.ItemPickerDialogFragment
import app.navigation.MainNavigator
import app.api2.ZenvaLioApi
import app.trip.list.FooterViewHolder
import app.trip.list.ProfileViewHolder
import app.trip.list.TripViewHolder
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

internal class ProfileController(
    private val fragment: Fragment,
    private val binding: RecyclerFrameBinding,
    private val viewModel: AccountMapViewModel,
    private val networkManager: ZenvaLioApi,
    private val messageDisplayer: SnackbarHelper,
    private val navigationService: MainNavigator,
    private val layoutManager: () -> RecyclerView.LayoutManager?,
    private val getTripsCount: () -> Int,
) {
    /** The user the profile shows now: each load of the account replaces it. */
    private val user: UserInfo get() = viewModel.accountStateLiveData.value!!.user

    /**
     * Handles taps on trip rows; the trip field has a private setter, so only a long press can set
     * it.
     */
    val tripListener: TripViewHolder.TripListener = object : TripViewHolder.TripListener {
        override var trip: Map? = null
            private set

        override fun onEditTrip(trip: Map) {
            navigationService.openTripSummary(user, trip)
        }

        override fun onLongPressTrip(trip: Map) {
            this.trip = trip
        }

        // With one user in the list it only scrolls back to the top; with more it opens the user
        // list and scrolls to the top when that list calls back.
        override fun onUserImagesClick(users: List<UserInfo>) {
            if (users.size == 1) {
                scrollToTop()
            } else {
                navigationService.openUserList(users, userId = user.id) {
                    scrollToTop()
                }
            }
        }

        fun scrollToTop() {
            // Looks the RecyclerView up by id on each call instead of using the binding field.
            binding.root.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
        }
    }

    /**
     * Its three launchers are property initializers, so they are registered as soon as this object
     * is created along with the controller.
     */
    val actionListener: ProfileViewHolder.ProfileActionListener = object : ProfileViewHolder.ProfileActionListener {
        // Serves the pre-33 ACTION_PICK path: a cancelled or failed result, or a result with no
        // data URI, is ignored, and a picked image is uploaded without cropping.
        private val pickerLauncher =
            fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode != Activity.RESULT_OK) {
                    return@registerForActivityResult
                }

                result.data?.data?.let { uri ->
                    uploadUserImage(uri)
                }
            }
        // Serves the API 33+ photo picker: a null URI means the user backed out, and a picked URI
        // opens the cropper.
        private val cropLauncher =
            fragment.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                if (uri != null) {
                    // Asks for an oval crop locked to 1:1 with rotation but no flipping, and caps
                    // the result at 640 px wide.
                    val cropOptions = CropImageOptions().apply {
                        guidelines = CropImageView.Guidelines.OFF
                        borderCornerThickness = 0.0f
                        borderLineThickness = 1.0f
                        cropShape = CropImageView.CropShape.OVAL
                        fixAspectRatio = true
                        aspectRatioX = 1
                        aspectRatioY = 1
                        toolbarColor = ContextCompat.getColor(fragment.requireContext(), R.color.colorPrimary)
                        toolbarTitleColor = ContextCompat.getColor(fragment.requireContext(), R.color.colorStandard)
                        activityTitle = fragment.getString(R.string.CoverPhoto)
                        activityBackgroundColor = ContextCompat.getColor(fragment.requireContext(), R.color.colorPrimaryDark)
                        activityMenuIconColor = ContextCompat.getColor(fragment.requireContext(), R.color.colorStandard)
                        cropMenuCropButtonIcon = 2131231234
                        cropMenuCropButtonTitle = fragment.getString(R.string.Done)
                        toolbarBackButtonColor = ContextCompat.getColor(fragment.requireContext(), R.color.colorStandard)
                        allowRotation = true
                        allowFlipping = false
                        canChangeCropWindow = true
                        multiTouchEnabled = false
                        maxCropResultWidth = 640
                    }
                    // cropResultLauncher is declared below, but this lambda only runs on a picker
                    // result, after every initializer of the object has run, so the field is set
                    // by then.
                    cropResultLauncher.launch(
                        CropImageContractOptions(
                            uri,
                            cropOptions,
                        ),
                    )
                }
            }
        // Only a successful crop with a content URI is uploaded; a cancelled crop does nothing.
        private val cropResultLauncher =
            fragment.registerForActivityResult(CropImageContract()) { result ->
                if (result.isSuccessful) {
                    result.uriContent?.let { uploadUserImage(it) }
                }
            }

        override fun setAtTop(top: Boolean) {
        }

        override fun onFollowersClick() {
            showStatistics()
        }

        override fun onFollowingClick() {
            navigationService.openUserSettings(user)
        }

        // Without a network it shows the generic error and changes no state.
        override fun onFollowClick() {
            if (networkManager.isNetworkAvailable()) {
                // 1 and 2 ask before unfollowing or cancelling the request, 3 follows right away
                when (user.followingState) {
                    1, 2 -> {
                        val alertDialogBuilder = AlertDialog.Builder(fragment.requireContext())
                        alertDialogBuilder.setMessage(fragment.getString(if (user.followingState == 2) R.string.CancelRequestForName else R.string.UnfollowName, user.name))
                        // The lambda reads user again when tapped, so it sends the following state
                        // current at that moment.
                        alertDialogBuilder.setPositiveButton(fragment.getString(R.string.Unfollow)) { di, _ ->
                            di.dismiss()
                            networkManager.unfollowUser(user.id, user.followingState, arrayOf(ZenvaLioContentProvider.SESSION_URI))
                        }
                        alertDialogBuilder.setNegativeButton(fragment.getString(R.string.Cancel)) { di, _ ->
                            di.dismiss()
                        }
                        val alertDialog = alertDialogBuilder.create()
                        alertDialog.setupPositiveButton(fragment.requireContext())
                        alertDialog.show()
                    }
                    3 -> {
                        // followRequested is set before the request is sent and no callback is
                        // passed, so the flag does not follow the result of the call.
                        viewModel.updateAccountState { it.copy(followRequested = true) }
                        networkManager.followUserWithCallback(user.id, arrayOf(ZenvaLioContentProvider.SESSION_URI), null)
                    }
                    else -> {
                    }
                }
            } else {
                messageDisplayer.showGenericError()
            }
        }

        override fun onMenuClick() {
            // A null URL compares as not true, so both null and blank URLs skip sharing.
            if (user.userProfileUrl?.isNotBlank() == true) {
                val shareProfileIntent = Intent(Intent.ACTION_SEND)
                shareProfileIntent.type = "text/plain"
                val profileUrl: String = user.userProfileUrl
                shareProfileIntent.putExtra(Intent.EXTRA_TITLE, fragment.getString(R.string.ProfileShareTitle))
                shareProfileIntent.putExtra(Intent.EXTRA_TEXT, profileUrl)
                fragment.startActivity(Intent.createChooser(shareProfileIntent, fragment.getString(R.string.ShareProfileVia)))
            }
        }

        override fun onBackClick() {
            showStatistics()
        }

        override fun onNewTripClick() {
            openSettings()
        }

        override fun onPhotosClick() {
            navigationService.openFollowers(user)
        }

        override fun onHeaderClick() {
            // With no trips there is no row after the header to scroll to.
            if (getTripsCount() == 0) {
                return
            }
            try {
                // Scrolls to adapter position 1, the row after the first; any exception is
                // reported to Crashlytics and the tap does nothing more.
                layoutManager()?.smoothScrollTo(binding.recyclerView, 1, binding.root.top)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        override fun onTripsClick() {
            openSettings()
        }

        override fun onEditClick() {
            openTravelbook()
        }

        override fun onWebsiteClick(url: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            fragment.requireContext().startActivity(intent)
        }

        private fun showStatistics() {
            // copy keeps every other profile state field and changes only tab, minimized and
            // state.
            viewModel.updateProfileState {
                it.copy(
                    tab = AccountBottomTab.STATISTICS,
                    minimized = true,
                    state = 6,
                )
            }
        }

        private fun openSettings() {
            navigationService.openFilteredList(user)
        }

        private fun openTravelbook() {
            navigationService.openWebView("https://travel-app.example/travelbook", withTitle = true)
        }

        override fun onDrawerClick() {
            refresh()
        }

        override fun onReloadClick() {
            viewModel.requestAccountRefresh(forceRefresh = true)
        }

        override fun onSettingsClick() {
            openTravelbook()
        }

        override fun onMessageClick() {
            navigationService.openDirectChat(user, true)
        }

        override fun onMoreClick() {
            // Builds the page address from user.id and opens it with the BucketList title.
            navigationService.openWebView("https://travel-app.example/" + user.id + "/bucket-list", R.string.BucketList, true, true)
        }

        override fun onAvatarClick() {
            showImageMenu()
        }

        private fun showImageMenu() {
            // Only the account owner can change the image; for other profiles the avatar tap does
            // nothing.
            if (!user.isAccountOwner()) {
                return
            }
            val menuDialog = ItemPickerDialogFragment.newInstance(null, null, R.array.profile_image_menu, R.array.profile_image_menu_icons, 0)
            menuDialog.setListener(object : ItemPickerDialogFragment.ItemSelectedListener {
                override fun onItemSelected(resourceId: Int, which: Int) {
                    // Only the first menu item starts a pick; any other choice closes the menu
                    // with no effect.
                    if (which == 0) {
                        if (Build.VERSION.SDK_INT >= 33) {
                            cropLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        } else {
                            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false)
                            pickerLauncher.launch(intent)
                        }
                    }
                }
            })
            menuDialog.show(fragment.childFragmentManager, "user_image_menu")
        }

        private fun uploadUserImage(uri: Uri) {
            // Shows the loader first; the write-failure branch below clears it.
            viewModel.updateAccountState { it.copy(showUserImageLoader = true) }
            var `is`: ExifInterface? = null
            val file: File
            try {
                // The resized JPEG goes to a temp file in the cache dir; if that file cannot be
                // made, the original URI string is uploaded as it is.
                file = File.createTempFile("userImage", ".jpg", fragment.requireContext().getCacheDir())
                file.deleteOnExit()
            } catch (e: IOException) {
                networkManager.uploadProfilePicture(uri.toString())
                return
            }
            try {
                // EXIF is read from the source before decoding because the re-encoded JPEG carries
                // none; any failure leaves it null and the upload goes on without it.
                `is` = fragment.requireContext().contentResolver.openInputStream(uri)?.use { ExifInterface(it) }
            } catch (e: Exception) {
            }
            try {
                // If decoding the source fails with IOException, the original URI string is
                // uploaded instead.
                val bitmap = MediaStore.Images.Media.getBitmap(fragment.requireContext().contentResolver, uri)
                // Memory and disk caches are bypassed, so each pick is decoded fresh. Worked
                // example: a 1280x960 source is scaled by max(640/1280, 640/960) to 853x640, then
                // centerCrop trims the width to 640x640.
                Glide.with(fragment).asBitmap().load(bitmap).skipMemoryCache(true).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.NONE).override(640, 640).centerCrop().into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // A recycled bitmap cannot be compressed, so the callback stops and
                        // nothing is uploaded.
                        if (resource.isRecycled()) {
                            return
                        }
                        val out: BufferedOutputStream
                        try {
                            // Opened with append false, so the temp file is overwritten.
                            out = BufferedOutputStream(FileOutputStream(file, false))
                            resource.compress(Bitmap.CompressFormat.JPEG, 75, out)
                            out.close()
                        } catch (e: IOException) {
                            // If writing fails, nothing is uploaded, the uploading flag is cleared
                            // and an error is shown.
                            viewModel.updateAccountState { it.copy(showUserImageLoader = false) }
                            messageDisplayer.showGenericError()
                            return
                        }
                        try {
                            // Hands the source ExifInterface and one opened on the written file to
                            // FileUtils.copy; an IOException is ignored so the upload still runs.
                            `is`?.let { FileUtils.copy(it, ExifInterface(file)) }
                        } catch (e: IOException) {
                        }

                        try {
                            // Uploads the local file path string, while the fallbacks above pass a
                            // URI string to the same method.
                            networkManager.uploadProfilePicture(file.toString())
                        } catch (e: FileNotFoundException) {
                        }
                    }

                    // The bitmap is used only inside onResourceReady and is never kept, so there
                    // is nothing to release here.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            } catch (e: IOException) {
                networkManager.uploadProfilePicture(uri.toString())
            }
        }
    }

    /**
     * A footer tap takes the same path as onDrawerClick.
     */
    val refreshListener: FooterViewHolder.FooterListener = object : FooterViewHolder.FooterListener {
        override fun onFooterClick() {
            refresh()
        }
    }

    private fun refresh() {
        // Opens the places tool and hands it a callback that forces an account reload, so the
        // profile reloads only when that screen calls back.
        navigationService.openPlacesTool { viewModel.requestAccountRefresh(forceRefresh = true) }
    }
}
