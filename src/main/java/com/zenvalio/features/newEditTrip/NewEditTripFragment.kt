/*
 * Builds the screen that creates a new trip or edits an existing one: name, description, start and
 * end dates, privacy, cover image, and links to sharing, trip settings and invites. Edits go into
 * the view model through applyTripEdits, and the views are filled back from
 * viewModel.getState().trip. onCreate loads the state, onCreateView inflates the binding and runs
 * the setup steps in a fixed order, and onSaveClick sends the trip through storage.editTrip or
 * storage.createTrip. The reply arrives in onEvent, which shows its message as an error, or in
 * onNotification, which hides the saving dialog and then either opens the created trip or returns
 * the trip as a fragment result. A picked image is re-encoded into a cache file that is stored as
 * the trip's preview file.
 */
package com.zenvalio.features.newEditTrip

import app.ui.actionbar.ActionBarHelper
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.TextViewCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import app.ui.fragments.BaseFragment
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.FileUtils
import com.zenvalio.core.util.SnackbarFactory
import com.zenvalio.core.util.isNotEmpty
import com.zenvalio.core.util.hideKeyboard
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.features.webView.WebViewLauncher
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.common.Optional as OptionalValue
import app.data.repository.DatabaseManager
import app.ui.binding.ProfileEditBinding
import app.ui.binding.QuadImageBinding
import app.dialog.CancelableProgressDialogFragment
import app.dialog.WideBottomSheetDialog
import navargs.NewEditTripFragmentArgs
import app.navigation.ResultListener
import net.gotev.uploadservice.observer.request.GlobalRequestObserver
import org.koin.androidx.viewmodel.ext.android.viewModel as koinViewModel
import org.koin.core.parameter.parametersOf
import share.ShareTripScreen
import app.trip.edit.NewEditTripSharedViewModel
import app.trip.edit.NewEditTripViewModel
import tripsettings.TripSettingsScreen
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.util.Calendar
import java.util.Date

/**
 * binding and bottomSheetPrivacy are lateinit and are assigned in onCreateView, so every click
 * handler that reads them can only run after that.
 */
class NewEditTripFragment : BaseFragment(true) {
    private lateinit var binding: ProfileEditBinding
    private var snackbar: Snackbar? = null
    /**
     * Non-null only between showSavingProgress and hideSavingProgress.
     */
    private var savingDialog: CancelableProgressDialogFragment? = null
    /**
     * Created in onCreate and unregistered in onDestroy; unregisterRequestObserver checks
     * isInitialized because onDestroy can run without this having been assigned.
     */
    private lateinit var globalRequestObserver: GlobalRequestObserver
    private lateinit var bottomSheetPrivacy: BottomSheetDialog

    /**
     * Registered in a property initializer, so registration happens when the fragment is
     * constructed, before it is created, which registerForActivityResult requires. A null uri from
     * a cancelled pick is dropped in onImagePicked.
     */
    private val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri -> onImagePicked(uri) }

    /**
     * The navigation args' args are passed to Koin as the view model's parameter; the delegate is
     * lazy, so the args are first read when onCreate touches viewModel.
     */
    val viewModel: NewEditTripViewModel by koinViewModel {
        parametersOf(navArgs<NewEditTripFragmentArgs>().value.args)
    }

    /**
     * The same view model also serves BaseFragment as its app bar provider.
     */
    override val appBarProvider: NewEditTripViewModel get() = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        globalRequestObserver = GlobalRequestObserver(requireActivity().application, storage)
        // The form is loaded here, before onCreateView, because populateForm and updateTripImage
        // read the view model's state.
        viewModel.initializeOnce()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // setupActionBar must run before populateForm, which dereferences the app bar configurator with
        // !!. The views above are inflated before any setup reads binding.
        binding = ProfileEditBinding.inflate(layoutInflater)

        setupActionBar()
        populateForm()
        setupClickListeners()
        updateTripImage()
        setupPrivacySheet()

        return binding.root
    }

    private fun setupActionBar() {
        // getViewModel() must return a NewEditTripSharedArgs here and in populateForm and
        // onResume, or the cast throws; its isTripNewlyCreated flag picks the new or edit title.
        val actionBar = viewModel.mergeAppBarConfigurator(ActionBarHelper(mainActivity, binding.toolbar.appBarLayout))
        val titleRes =
            if ((viewModel.getViewModel() as NewEditTripSharedViewModel.NewEditTripSharedArgs).isTripNewlyCreated) {
                R.string.screen_title_trip_new
            } else {
                R.string.screen_title_trip_edit
            }

        actionBar.applyActionBarConfig(
            title = resources.getString(titleRes),
            onNavigationClick = { onBackClick() },
        )
    }

    private fun onBackClick() {
        // Back navigation is ignored while a save request is running, so the screen stays until
        // onEvent or onNotification reports the result.
        if (!viewModel.getState().isRequestInProcess) {
            navigator.navigateBack()
        }
    }

    private fun setupClickListeners() {
        binding.saveButton.setOnClickListener { onSaveClick(it) }
        binding.startDateButton.setOnClickListener { onStartDateClick(it) }
        binding.endDateButton.setOnClickListener { onEndDateClick(it) }
        binding.privacyButton.setOnClickListener { onPrivacyClick(it) }
        binding.shareButton.setOnClickListener { onShareClick(it) }
        // The button with its word beside it.
        (binding.tripSettingsButton.parent as View).setOnClickListener { onSharingClick(it) }
        binding.inviteButton.setOnClickListener { onInviteClick(it) }
        // The trip image and the add-photo button both open the same image picker.
        binding.tripImage.setOnClickListener { onPhotoClick(it) }
        binding.addPhotoButton.setOnClickListener { onPhotoAreaClick(it) }
        binding.removeImageButton.setOnClickListener { onResetImageClick(it) }
    }

    /**
     * A new trip hides editOnlyLayout, keeps the save button's drawable and labels it to start the
     * adventure; an existing trip hides newOnlyLayout and strips the drawables. A null or empty
     * end date shows the placeholder instead of a date.
     */
    private fun populateForm() {
        val isNew = (viewModel.getViewModel() as NewEditTripSharedViewModel.NewEditTripSharedArgs).isTripNewlyCreated

        if (isNew) {
            viewModel.appBarConfigurator!!.setTitle(resources.getString(R.string.screen_title_trip_new))
            binding.editOnlyLayout.visibility = View.GONE

            // The stroke color can only be applied once the composition has loaded, so it is
            // attached from the load listener.
            binding.animationView.addLottieOnCompositionLoadedListener { composition ->
                applyAnimationColor(composition)
            }

            binding.saveButton.setText(R.string.button_start_adventure)
        } else {
            viewModel.appBarConfigurator!!.setTitle(resources.getString(R.string.screen_title_trip_edit))

            binding.saveButton.setText(R.string.button_save)
            binding.saveButton.setCompoundDrawables(null, null, null, null)
            binding.newOnlyLayout.visibility = View.GONE
        }

        // Populate form data
        binding.tripNameInput.setText(viewModel.getState().trip.name)
        binding.descriptionInput.setText(viewModel.getState().trip.description)

        // formatDate gives an empty string when the stored start date is null or cannot be parsed.
        binding.startDateText.text = formatDate(viewModel.getState().trip.startDate)

        if (!viewModel.getState().trip.endDate.isNullOrEmpty()) {
            binding.endDateText.text = formatDate(viewModel.getState().trip.endDate)
            binding.endDatePlaceholder.visibility = View.GONE
            binding.endDateText.visibility = View.VISIBLE
        } else {
            binding.endDatePlaceholder.visibility = View.VISIBLE
            binding.endDateText.visibility = View.GONE
        }

        updatePrivacyLabel()
    }

    private fun updatePrivacyLabel() {
        // TextUtils.equals accepts null, so a null or unknown privacy value falls through to the
        // public label.
        binding.privacyButton.text =
            getString(
                when {
                    TextUtils.equals(
                        viewModel.getState().trip.privacy,
                        "followers",
                    ) -> R.string.privacy_label_followers
                    TextUtils.equals(
                        viewModel.getState().trip.privacy,
                        "close_friends",
                    ) -> R.string.privacy_label_close_friends
                    TextUtils.equals(
                        viewModel.getState().trip.privacy,
                        "private",
                    ) -> R.string.privacy_label_private
                    else -> R.string.privacy_label_public
                },
            )
        TextViewCompat.setTextAppearance(binding.privacyButton, R.style.TextAppearance_OneGeo_Body01_Bold_Blue)
    }

    private fun applyAnimationColor(composition: LottieComposition) {
        // KeyPath("**") matches every element of the animation, so all strokes take the color from
        // resolveAnimationColor.
        binding.animationView.addValueCallback(
            KeyPath("**"),
            LottieProperty.STROKE_COLOR,
        ) { resolveAnimationColor(it) }
    }

    /**
     * Returns the same color for every frame, whatever frameInfo holds.
     */
    private fun resolveAnimationColor(frameInfo: LottieFrameInfo<Int>): Int = ContextCompat.getColor(requireContext(), R.color.onegeo_black)

    /**
     * The stored string is parsed with the view model's date format, then shown in the device
     * locale's MEDIUM style, which for US English is an abbreviated month, day and year. Null or
     * unparseable input gives an empty string.
     */
    private fun formatDate(dateString: String?): String {
        if (dateString == null) return ""
        val date = parseDate(dateString) ?: return ""
        return DateFormat
            .getDateInstance(DateFormat.MEDIUM)
            .format(date)
    }

    fun showErrorRes(stringResource: Int) {
        showError(getString(stringResource))
    }

    fun showError(message: String) {
        showDialog(null, message, "OK")
    }

    fun showDialog(
        title: String?,
        message: String,
        button: String,
    ) {
        // Anything thrown while building or showing the dialog is caught, so a call after the
        // fragment has lost its context shows nothing instead of crashing.
        try {
            val alert = AlertDialog.Builder(requireContext()).create()
            if (title != null) {
                alert.setTitle(title)
            }
            alert.setMessage(message)
            alert.setButton(
                DialogInterface.BUTTON_POSITIVE,
                button,
            ) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            // The button is styled in the show listener because AlertDialog.getButton returns null
            // until the dialog has been shown.
            alert.setOnShowListener { dialog: DialogInterface -> styleAlertButton(alert, dialog) }
            alert.show()
        } catch (_: Exception) {
        }
    }

    private fun styleAlertButton(
        alertDialog: AlertDialog,
        dialog: DialogInterface,
    ) {
        val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setTypeface(positiveButton.typeface, Typeface.BOLD)
    }

    /**
     * The picker opens on the stored start date, or on today when no date is stored or it cannot
     * be parsed.
     */
    private fun onStartDateClick(view: View) {
        mainActivity.hideKeyboard()
        val calendar = Calendar.getInstance()

        if (viewModel.getState().trip.startDate != null) {
            val existingDate = parseDate(viewModel.getState().trip.startDate)
            if (existingDate != null) {
                calendar.time = existingDate
            }
        }

        // No OnDateSetListener is passed; both custom buttons below send their result to
        // onStartDateSet, which tells them apart by the which argument.
        val startDatePickerDialog =
            DatePickerDialog(
                requireActivity(),
                R.style.DatepickerDialogTheme,
                null,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH],
            )

        val listener = DialogInterface.OnClickListener { _, which -> onStartDateSet(startDatePickerDialog, which) }

        startDatePickerDialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getString(R.string.button_confirm),
            listener,
        )
        startDatePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getString(R.string.button_cancel),
            listener,
        )
        startDatePickerDialog.setOnShowListener { dialog: DialogInterface ->
            val positiveButton = startDatePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setTypeface(positiveButton.typeface, Typeface.BOLD)
        }
        startDatePickerDialog.show()
    }

    private fun onStartDateSet(
        startDatePickerDialog: DatePickerDialog,
        which: Int,
    ) {
        // The negative button is cancel here, so only the positive button changes the start date.
        if (which != DialogInterface.BUTTON_POSITIVE) return

        val datePicker = startDatePickerDialog.datePicker
        // Calendar.getInstance starts at the current time; only year, month and day are replaced.
        // DatePicker and Calendar both count months from zero, so the month is copied as is.
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = datePicker.year
        calendar[Calendar.MONTH] = datePicker.month
        calendar[Calendar.DAY_OF_MONTH] = datePicker.dayOfMonth

        viewModel.applyTripEdits(startDate = viewModel.formatDate(calendar))

        // The label is rebuilt from the state instead of from the calendar, so it shows exactly
        // what applyTripEdits stored.
        binding.startDateText.text = formatDate(viewModel.getState().trip.startDate)
    }

    /**
     * Works like onStartDateClick, except that the negative button is labelled clear and removes
     * the end date instead of cancelling.
     */
    private fun onEndDateClick(button: View) {
        requireActivity().hideKeyboard()
        val calendar = Calendar.getInstance()

        if (viewModel.getState().trip.endDate != null) {
            val existingDate = parseDate(viewModel.getState().trip.endDate)
            if (existingDate != null) {
                calendar.time = existingDate
            }
        }

        val endDatePickerDialog =
            DatePickerDialog(
                requireActivity(),
                R.style.DatepickerDialogTheme,
                null,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH],
            )

        val listener = DialogInterface.OnClickListener { _, which -> onEndDateSet(endDatePickerDialog, which) }

        endDatePickerDialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getString(R.string.button_confirm),
            listener,
        )
        endDatePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getString(R.string.button_clear),
            listener,
        )
        endDatePickerDialog.setOnShowListener { dialog: DialogInterface ->
            val positiveButton = endDatePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setTypeface(positiveButton.typeface, Typeface.BOLD)
        }
        endDatePickerDialog.show()
    }

    private fun onEndDateSet(
        endDatePickerDialog: DatePickerDialog,
        which: Int,
    ) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            val datePicker = endDatePickerDialog.datePicker
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = datePicker.year
            calendar[Calendar.MONTH] = datePicker.month
            calendar[Calendar.DAY_OF_MONTH] = datePicker.dayOfMonth

            // The end date is wrapped in OptionalValue.of here, while the clear branch passes
            // OptionalValue.empty().
            viewModel.applyTripEdits(endDate = OptionalValue.of(viewModel.formatDate(calendar)))

            binding.endDateText.text = formatDate(viewModel.getState().trip.endDate)
            binding.endDatePlaceholder.visibility = View.GONE
            binding.endDateText.visibility = View.VISIBLE
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            viewModel.applyTripEdits(endDate = OptionalValue.empty())
            // endDateText keeps its old text while hidden; the next positive choice overwrites it
            // before it is shown again.
            binding.endDatePlaceholder.visibility = View.VISIBLE
            binding.endDateText.visibility = View.GONE
        }
    }

    /**
     * The sheet opens fully expanded, and skipCollapsed with isHideable lets a downward drag hide
     * it without stopping at a collapsed state.
     */
    private fun onPrivacyClick(view: View) {
        val behavior = bottomSheetPrivacy.behavior
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
        behavior.isHideable = true

        // Icons are refreshed from the current privacy each time before the sheet shows. The help
        // view is looked up in the sheet's content set in setupPrivacySheet, and its listener is
        // set again on every open.
        updatePrivacyIcons()
        bottomSheetPrivacy.findViewById<View>(R.id.privacy_help)!!.setOnClickListener {
            onPrivacyHelpClick(it)
        }
        bottomSheetPrivacy.show()
    }

    private fun onPrivacyHelpClick(view: View) {
        // The help page opens in the browser and the sheet is dismissed after it.
        openPrivacyHelp()
        bottomSheetPrivacy.dismiss()
    }

    private fun onShareClick(view: View) {
        navigator.navigate(ShareTripScreen.TripCardActions(viewModel.getState().trip.id))
    }

    private fun onSharingClick(view: View) {
        openSharingSheet()
    }

    private fun onInviteClick(view: View) {
        openInvitePage()
    }

    private fun onPhotoClick(view: View) {
        launchImagePicker()
    }

    private fun onPhotoAreaClick(view: View) {
        launchImagePicker()
    }

    private fun onResetImageClick(view: View) {
        resetTripImage()
    }

    private fun launchImagePicker() {
        val mediaRequest =
            PickVisualMediaRequest
                .Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                .build()
        imagePickerLauncher.launch(mediaRequest)
    }

    private fun onImagePicked(uri: Uri?) {
        if (uri != null) {
            saveTripImage(uri)
        }
    }

    /**
     * The settings screen receives the trip and its current route, count-days, comments and
     * privacy values; its answer comes back through the ResultListener under key "1124" and is
     * applied in onTripSettingsResult.
     */
    private fun openSharingSheet() {
        val target =
            TripSettingsScreen.SettingsTarget(
                viewModel.getState().trip,
                viewModel.getState().trip.route,
                viewModel.getState().trip.countDays,
                viewModel.getState().trip.commentsDisabled,
                viewModel.getState().trip.id,
                viewModel.getState().trip.privacy,
            )

        val listener =
            ResultListener("1124") { requestKey, result ->
                onTripSettingsResult(requestKey, result)
            }
        navigator.navigateForResult(target, listener)
    }

    private fun onTripSettingsResult(
        requestKey: String,
        result: Bundle,
    ) {
        // Bundle.getBoolean returns false for a missing key, so a result without one of these keys
        // sets that setting to false.
        viewModel.applyTripEdits(
            route = result.getBoolean("com.zenvalio.map.EXTRA_ROUTE"),
            countDays = result.getBoolean("com.zenvalio.map.EXTRA_COUNT_DAYS"),
            commentsDisabled = result.getBoolean("com.zenvalio.map.EXTRA_COMMENTS_DISABLED"),
        )
    }

    private fun openInvitePage() {
        // The trip id goes into the page path; the page opens in the in-app web view, titled with
        // the invite button's text.
        val url =
            "https://app.example/account/trips/${viewModel.getState().trip.id}/invite"
        val data = WebViewLauncher.AdditionalWebViewData.create(title = getString(R.string.button_invite_friends))
        WebViewLauncher(mainActivity, url).openInWebView(data)
    }

    private fun openPrivacyHelp() {
        WebViewLauncher(mainActivity, "https://support.app.example/hc/articles/360013804994/").openInBrowser(coreUtil)
    }

    /**
     * Only one permission snackbar is kept: a shown one is dismissed before it is replaced.
     * LENGTH_INDEFINITE keeps the new one on screen until it is dismissed, and its action opens
     * the app settings.
     */
    private fun showPermissionSnackbar(stringId: Int) {
        if (this.snackbar != null && snackbar!!.isShown) {
            snackbar!!.dismiss()
        }

        snackbar =
            SnackbarFactory.makeSnackbar(
                requireContext(),
                0,
                binding.snackbarContainer,
                getString(stringId),
                Snackbar.LENGTH_INDEFINITE,
            )
        snackbar!!.setAction(R.string.button_settings) { onClick: View -> this.openAppSettings(onClick) }
        snackbar!!.show()
    }

    /**
     * A "package:" URI with this app's package name makes the system open this app's details page.
     */
    private fun openAppSettings(view: View) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    /**
     * Steps: grant read access to the URI, swap in a new cache file as the preview, read the
     * source EXIF, decode the bitmap, scale it with Glide, write it as JPEG, copy the EXIF, check
     * the size and show it. An IOException in the file or decode steps, or a failure while
     * writing, calls resetTripImage, which drops the preview and redraws the image.
     */
    private fun saveTripImage(imageUri: Uri) {
        try {
            requireActivity().grantUriPermission(
                requireActivity().packageName,
                imageUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION,
            )
        } catch (_: SecurityException) {
        }

        try {
            val cacheDir = requireActivity().cacheDir
            // The previous preview file is deleted first, so picking several times in a row leaves
            // only the newest file in the cache.
            if (viewModel.getState().trip.file != null && viewModel.getState().trip.file.exists()) {
                viewModel.getState().trip.file.delete()
            }

            // createTempFile inserts random characters between prefix and suffix, so each pick
            // gets a fresh name; the "tripImage" prefix alone already meets its three-character
            // minimum.
            val newFile =
                File.createTempFile(
                    "tripImage${viewModel.getState().trip.id}",
                    ".jpg",
                    cacheDir,
                )
            // The file is stored in the trip before anything is written to it, and every later
            // step reaches it through getState().trip.file.
            viewModel.applyTripEdits(previewFile = OptionalValue.of(newFile))
            // deleteOnExit only removes the file when the JVM exits normally; the reset and
            // replace paths do not rely on it.
            viewModel.getState().trip.file.deleteOnExit()
        } catch (e: IOException) {
            resetTripImage()
            return
        }

        // Exif data of the picked image, copied onto the re-encoded file later
        val sourceExif: ExifInterface? =
            try {
                val inputStream = requireActivity().contentResolver.openInputStream(imageUri)
                inputStream?.use { ExifInterface(it) }
            } catch (e: Exception) {
                null
            }

        try {
            // getBitmap decodes the whole picked image into memory; an IOException here is caught
            // at the end and resets the image.
            val imageBitmap =
                MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, imageUri)

            // override(3500, 3500) with centerInside scales the bitmap down to fit inside 3500 by
            // 3500 while keeping its aspect ratio, so 7000 by 4000 becomes 3500 by 2000; Glide's
            // centerInside does not enlarge smaller images. Both caches are skipped, so the
            // one-off bitmap is not kept by Glide.
            val target =
                Glide
                    .with(this)
                    .asBitmap()
                    .load(imageBitmap)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(3500, 3500)
                    .centerInside()

            target.into(
                object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?,
                    ) {
                        // A recycled bitmap cannot be compressed; this returns without resetting
                        // the image.
                        if (resource.isRecycled) return

                        try {
                            // false opens the file for overwrite, so the file holds only this
                            // encoding.
                            val out = BufferedOutputStream(FileOutputStream(viewModel.getState().trip.file, false))
                            // Quality 80 on the 0 to 100 JPEG scale.
                            resource.compress(Bitmap.CompressFormat.JPEG, 80, out)
                            out.close()

                            try {
                                if (sourceExif != null) {
                                    val targetExif = ExifInterface(viewModel.getState().trip.file)
                                    // An IOException while copying the tags loses only the
                                    // metadata; the written image is kept.
                                    FileUtils.copyExif(sourceExif, targetExif)
                                }
                            } catch (e: IOException) {
                            }

                            // The length is divided by 1024 in integer arithmetic, so any file
                            // under 1024 bytes counts as zero: an 800 byte file gives 0, is logged
                            // to Crashlytics, the image is reset and a snackbar is shown.
                            if (Integer.parseInt(
                                    java.lang.String.valueOf(
                                        viewModel.getState().trip.file.length() / 1024,
                                    ),
                                ) ==
                                    0
                            ) {
                                FirebaseCrashlytics.getInstance().recordException(
                                    Exception("TripImage Filesize zero"),
                                )
                                resetTripImage()
                                coreUtil.showSnackbar(getString(R.string.feature_profile_trip_image_header_size), 0)
                                return
                            }
                            // On success the image is loaded from the written file and the remove
                            // button is shown; the return skips the resetTripImage call below.
                            Glide
                                .with(requireContext())
                                .load(viewModel.getState().trip.file)
                                .into(binding.tripImage)
                            binding.removeImageButton.visibility = View.VISIBLE
                            return
                        } catch (e: FileNotFoundException) {
                        } catch (e: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                        resetTripImage()
                    }

                    // Nothing to release here, because this target hands the bitmap to no view and
                    // keeps no reference to it.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                },
            )
        } catch (e: IOException) {
            resetTripImage()
        }
    }

    private fun setSaveEnabled(b: Boolean) {
        binding.saveButton.isEnabled = b
    }

    /**
     * Clears the preview file and redraws the image from the stored picture or the placeholder.
     */
    private fun resetTripImage() {
        viewModel.clearPreviewFile()
        updateTripImage()
    }

    /**
     * Order: ignore taps while a request runs, check the network, copy the trimmed inputs into the
     * state, check the name, show the progress, set the default privacy, then send the request.
     */
    private fun onSaveClick(view: View) {
        if (viewModel.getState().isRequestInProcess) return

        if (!storage.isNetworkAvailable()) {
            coreUtil.showSnackbar(getString(R.string.error_no_internet_connection), 0)
            return
        }

        // The predicate removes spaces and control characters from both ends, so "  Rome\n"
        // becomes "Rome" and a name of only spaces becomes empty.
        val nameUpdate = binding.tripNameInput.text.toString().trim { it <= ' ' }
        val descriptionUpdate = binding.descriptionInput.text.toString().trim { it <= ' ' }
        viewModel.applyTripEdits(
            name = nameUpdate,
            description = descriptionUpdate,
        )

        // The check runs on the trimmed value stored in the state, so a name made only of spaces
        // is rejected here.
        if (TextUtils.isEmpty(viewModel.getState().trip.name)) {
            showErrorRes(R.string.feature_profile_trip_name_missing)
            return
        }

        showSavingProgress()
        viewModel.setDefaultPrivacy(viewModel.getState().trip.privacy)

        // A trip with an id is edited, one without an id is created; the reply comes back through
        // onEvent or onNotification.
        if (viewModel.getState().trip.id != null) {
            storage.editTrip(viewModel.getState().trip)
        } else {
            storage.createTrip(viewModel.getState().trip)
        }
    }

    /**
     * Setting isRequestInProgress blocks back navigation and repeated saves until
     * hideSavingProgress clears it.
     */
    private fun showSavingProgress() {
        viewModel.updateTrip(isRequestInProgress = true)
        setSaveEnabled(false)
        requireActivity().hideKeyboard()

        savingDialog =
            CancelableProgressDialogFragment.newInstance(
                -1,
                resources.getString(R.string.feature_profile_trip_saving_trip),
            )
        savingDialog!!.show(childFragmentManager, "dialog")
    }

    private fun hideSavingProgress() {
        // Returns early while the fragment is being removed or is detached, before any view or the
        // child fragment manager is touched.
        if (isRemoving || isDetached) return

        viewModel.updateTrip(isRequestInProgress = false)
        setSaveEnabled(true)
        if (savingDialog != null) {
            // dismissAllowingStateLoss does not throw when the dialog is dismissed after the state
            // has been saved.
            savingDialog!!.dismissAllowingStateLoss()
            savingDialog = null
        }
    }

    override fun onResume() {
        super.onResume()

        // Logs a screen_view on every resume, naming the screen "trip/new" or "trip/edit" from the
        // same flag used for the title.
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        val params = Bundle()
        params.putString(
            FirebaseAnalytics.Param.SCREEN_NAME,
            "trip/" + (if ((viewModel.getViewModel() as NewEditTripSharedViewModel.NewEditTripSharedArgs).isTripNewlyCreated) "new" else "edit"),
        )
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "NewEditTripActivity")
        mFirebaseAnalytics.logEvent("screen_view", params)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both the API client and the upload observer are released here, so neither calls
        // back into a destroyed fragment.
        storage.releaseResources()
        unregisterRequestObserver()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 2 is handled. grantResults is empty when the request was interrupted,
        // which is treated as a denial and shows the snackbar that leads to settings.
        if (requestCode == 2) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchImagePicker()
            } else {
                showPermissionSnackbar(R.string.error_permission_denied_photos)
            }
        }
    }

    private fun unregisterRequestObserver() {
        if (this::globalRequestObserver.isInitialized) {
            // Exceptions from unregister are ignored so that onDestroy always completes.
            try {
                globalRequestObserver.unregister()
            } catch (e: Exception) {
            }
        }
    }

    override fun onEvent(
        requestType: Int,
        metaData: Bundle,
        message: String,
    ) {
        // Every event hides the saving progress and shows its message in the error dialog.
        hideSavingProgress()
        showError(message)
    }

    override fun onNotification(
        requestType: Int,
        metaData: Bundle,
    ) {
        // For every request type a per-user preference, keyed with the logged-in user's id, is
        // reset to 0 before the type is checked; types other than 50 and 220 do nothing else.
        PreferenceManager
            .getDefaultSharedPreferences(requireContext())
            .edit()
            .putLong(
                "com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + DatabaseManager.getInstance().loggedUserId,
                0L,
            ).apply()

        when (requestType) {
            // For request type 50 the returned map, when present, replaces the form trip. Without
            // one, the local form trip is passed to the new-trip steps, which open above the editor.
            50 -> {
                hideSavingProgress()

                val trip = metaData.getParcelable<Map>("com.zenvalio.app.EXTRA_MAP")

                if (trip != null) {
                    viewModel.updateTrip(trip = trip)
                }
                navigator.openCreatedTrip(viewModel.getState().trip)
            }

            // Request type 220 hands the state's trip back to the previous screen and closes this
            // one.
            220 -> {
                hideSavingProgress()
                returnTripResult(viewModel.getState().trip)
            }
        }
    }

    private fun returnTripResult(trip: Map?) {
        // The trip goes into the bundle under the map extra key and the result is set under key
        // "110"; a null trip is passed on as null.
        setFragmentResult("110", bundleOf("com.zenvalio.app.EXTRA_MAP" to trip))
        navigator.navigateBack()
    }

    /**
     * DateFormat.parse throws ParseException when the start of the string cannot be parsed; that
     * is turned into null, which callers treat as no date.
     */
    private fun parseDate(dateString: String): Date? {
        return try {
            viewModel.getDateFormat().parse(dateString)
        } catch (_: ParseException) {
            null
        }
    }

    private fun setupPrivacySheet() {
        // The sheet is built anew each time the view is created and reused for every later privacy
        // click.
        bottomSheetPrivacy = WideBottomSheetDialog(requireContext())
        val bottomSheetBinding = QuadImageBinding.inflate(layoutInflater)

        // Each frame sets one privacy value: frame1 close_friends, frame2 followers, frame3
        // private and frame4 public, matching the frameN_circle icons in updatePrivacyIcons.
        bottomSheetBinding.frame3.setOnClickListener { onPrivateClick(it) }
        bottomSheetBinding.frame2.setOnClickListener { onFollowersClick(it) }
        bottomSheetBinding.frame1.setOnClickListener { onCloseFriendsClick(it) }
        bottomSheetBinding.frame4.setOnClickListener { onPublicClick(it) }

        bottomSheetPrivacy.setContentView(bottomSheetBinding.root)
    }

    private fun onPrivateClick(button: View) {
        setPrivatePrivacy()
    }

    private fun onFollowersClick(button: View) {
        setFollowersPrivacy()
    }

    private fun onCloseFriendsClick(button: View) {
        setCloseFriendsPrivacy()
    }

    private fun onPublicClick(button: View) {
        setPublicPrivacy()
    }

    /**
     * The model changes first, because the icons and the label both read
     * viewModel.getState().trip.privacy.
     */
    private fun setPrivatePrivacy() {
        viewModel.applyTripEdits(privacy = "private")
        updatePrivacyIcons()
        updatePrivacyLabel()
        dismissPrivacySheetLater()
    }

    private fun setFollowersPrivacy() {
        viewModel.applyTripEdits(privacy = "followers")
        updatePrivacyIcons()
        updatePrivacyLabel()
        dismissPrivacySheetLater()
    }

    private fun setCloseFriendsPrivacy() {
        viewModel.applyTripEdits(privacy = "close_friends")
        updatePrivacyIcons()
        updatePrivacyLabel()
        dismissPrivacySheetLater()
    }

    private fun setPublicPrivacy() {
        viewModel.applyTripEdits(privacy = "public")
        updatePrivacyIcons()
        updatePrivacyLabel()
        dismissPrivacySheetLater()
    }

    /**
     * At most one icon is checked: the one whose value equals the stored privacy. A null or other
     * value leaves all four unchecked, while updatePrivacyLabel shows the public label for it.
     */
    private fun updatePrivacyIcons() {
        val on = ContextCompat.getDrawable(requireContext(), R.drawable.ic_check_circle_24dp)
        val off =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_radio_button_unchecked_onegeo_silver_24dp,
            )

        // A NullPointerException from a missing circle view is caught, so icons set before it stay
        // changed and the rest are left as they were.
        try {
            (bottomSheetPrivacy.findViewById<View>(R.id.frame4_circle) as ImageView).setImageDrawable(
                if (TextUtils.equals(
                        viewModel.getState().trip.privacy,
                        "public",
                    )
                ) {
                    on
                } else {
                    off
                },
            )

            (bottomSheetPrivacy.findViewById<View>(R.id.frame2_circle) as ImageView).setImageDrawable(
                if (TextUtils.equals(
                        viewModel.getState().trip.privacy,
                        "followers",
                    )
                ) {
                    on
                } else {
                    off
                },
            )

            (bottomSheetPrivacy.findViewById<View>(R.id.frame1_circle) as ImageView).setImageDrawable(
                if (TextUtils.equals(
                        viewModel.getState().trip.privacy,
                        "close_friends",
                    )
                ) {
                    on
                } else {
                    off
                },
            )

            (bottomSheetPrivacy.findViewById<View>(R.id.frame3_circle) as ImageView).setImageDrawable(
                if (TextUtils.equals(
                        viewModel.getState().trip.privacy,
                        "private",
                    )
                ) {
                    on
                } else {
                    off
                },
            )
        } catch (ex: NullPointerException) {
        }
    }

    private fun dismissPrivacySheetLater() {
        // The 300 ms delay leaves the new check visible before the sheet closes. The posted task
        // is never cancelled, so dismissPrivacySheet checks that the fragment is still active.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ this.dismissPrivacySheet() }, 300)
    }

    private fun dismissPrivacySheet() {
        if (!isFragmentActive()) {
            return
        }
        bottomSheetPrivacy.dismiss()
    }

    /**
     * A preview file takes precedence over the stored picture, and the placeholder is used when
     * neither exists. The remove button shows only for a preview file, because resetTripImage only
     * clears the preview.
     */
    private fun updateTripImage() {
        val hasNewImage = viewModel.hasPreviewFile()

        if (hasNewImage) {
            Glide
                .with(requireContext())
                .load(viewModel.getState().trip.file)
                .into(binding.tripImage)
            binding.removeImageButton.visibility = View.VISIBLE
        } else {
            if (viewModel.getState().trip.picture != null) {
                Glide
                    .with(requireContext())
                    .load(viewModel.getState().trip.picture)
                    .into(binding.tripImage)
            } else {
                binding.tripImage.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.empty_image),
                )
            }
            binding.removeImageButton.visibility = View.GONE
        }
    }

    companion object
}
