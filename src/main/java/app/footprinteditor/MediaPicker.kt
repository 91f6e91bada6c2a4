/*
 * Presents a bottom sheet of attachment sources for the footprint being edited and starts the
 * matching system picker or the camera. inflateContent must run before show so the sheet has its
 * grid and click listeners. Each launcher first dismisses the sheet, then checks a footprint count
 * against a limit, then any runtime permissions, and only then calls startActivityForResult with
 * its own request code. A failed check shows a dialog, snackbar or permission request and returns;
 * results arrive at the fragment.
 */
package app.footprinteditor

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.common.Optional
import app.dialog.WideBottomSheetDialog
import app.exif.countGpxImages
import app.exif.countImages
import app.exif.countPdfImages
import app.exif.countPhotoImages
import app.exif.countVideoImages
import app.ui.binding.ProfileGridBinding
import com.zenvalio.R
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class MediaPicker(private val fragment: NewEditFootprintFragment) {

    /**
     * Built on first access with the fragment's context; inflateContent fills it, and show and
     * dismiss reuse the same instance.
     */
    private val bottomSheet by lazy { WideBottomSheetDialog(fragment.requireContext()) }
    fun inflateContent(layoutInflater: LayoutInflater) {
        val binding = ProfileGridBinding.inflate(layoutInflater)
        bindClickListeners(binding)
        bottomSheet.setContentView(binding.root)

        // The format arguments are fixed literals, independent of the maxFootprints and maxMaps
        // values the launchers check.
        binding.captionTwo.text =
            fragment.requireContext().resources.getString(R.string.subtitle_images, 1)
        binding.captionOne.text =
            fragment.requireContext().resources.getString(R.string.subtitle_images, 5)
        binding.captionThree.text =
            fragment.requireContext().resources.getString(R.string.subtitle_images, 20)
        binding.captionFour.text =
            fragment.requireContext().resources.getString(R.string.subtitle_images, 2)
    }
    /**
     * Binding names do not follow the action: avatarFour alone opens images; nameFive and
     * avatarSix open the camera; avatarFive and nameFour open video; avatarThree and nameThree
     * open PDF; avatarTwo and nameTwo open documents; avatarOne and nameOne open files.
     */
    private fun bindClickListeners(binding: ProfileGridBinding) {
        binding.avatarFour.setOnClickListener { onImageTap(it) }
        binding.nameFive.setOnClickListener { onCameraCardTap(it) }
        binding.avatarSix.setOnClickListener { onCameraTap(it) }
        binding.avatarFive.setOnClickListener { onVideoCardTap(it) }
        binding.nameFour.setOnClickListener { onVideoTap(it) }
        binding.avatarThree.setOnClickListener { onPdfTap(it) }
        binding.nameThree.setOnClickListener { onPdfCardTap(it) }
        binding.avatarTwo.setOnClickListener { onDocumentTap(it) }
        binding.nameTwo.setOnClickListener { onDocumentCardTap(it) }
        binding.avatarOne.setOnClickListener { onFileTap(it) }
        binding.nameOne.setOnClickListener { onFileCardTap(it) }

    }

    /**
     * The tap handlers ignore their view, and each pair forwards to the same launcher.
     */
    private fun onImageTap(view: View) {
        launchImagePicker()
    }

    private fun onFileTap(view: View) {
        launchFilePicker()
    }

    private fun onFileCardTap(view: View) {
        launchFilePicker()
    }


    private fun onCameraTap(view: View) {
        launchCamera()
    }

    private fun onCameraCardTap(view: View) {
        launchCamera()
    }

    private fun onVideoCardTap(view: View) {
        launchVideoPicker()
    }

    private fun onVideoTap(view: View) {
        launchVideoPicker()
    }

    private fun onPdfTap(view: View) {
        launchPdfPicker()
    }

    private fun onPdfCardTap(view: View) {
        launchPdfPicker()
    }

    private fun onDocumentTap(view: View) {
        launchDocumentPicker()
    }

    private fun onDocumentCardTap(view: View) {
        launchDocumentPicker()
    }

    /**
     * For every activity that resolves base, it adds a copy of base pinned to that activity's
     * package, in the order queryIntentActivities returns them.
     */
    private fun addResolvingIntents(intents: MutableList<Intent>, base: Intent) {
        val pm = fragment.requireActivity().packageManager
        val resolveInfos = pm.queryIntentActivities(base, 0)

        resolveInfos.forEach { resInfo ->
            val packageName = resInfo.activityInfo.packageName
            val unpackaged = Intent(base)
            unpackaged.setPackage(packageName)
            intents.add(unpackaged)
        }
    }

    /**
     * With two resolving apps A and B, the chooser targets the A copy and lists the A and B copies
     * as initial intents. With none, it returns null, and the callers' !! then throws
     * NullPointerException.
     */
    private fun createChooserIntent(
        mimeType: String,
        allowMultiple: Boolean,
        localOnly: Boolean
    ): Intent? {
        val base = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = mimeType
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
            putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly)
        }
        val unpackagedIntents = mutableListOf<Intent>()

        addResolvingIntents(unpackagedIntents, base)

        return if (unpackagedIntents.isNotEmpty()) {
            Intent.createChooser(unpackagedIntents.first(), null).putExtra(
                Intent.EXTRA_INITIAL_INTENTS, unpackagedIntents.toTypedArray()
            )
        } else {
            null
        }
    }

    /**
     * An empty list counts as granted; otherwise the result is true only if every listed
     * permission is currently granted.
     */
    private fun hasAllPermissions(permissions: List<String>): Boolean {
        if (permissions.isEmpty()) {
            return true
        }
        val requiredPermissions = permissions.toList()
        return requiredPermissions.all {
            ContextCompat.checkSelfPermission(
                fragment.requireContext(),
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun launchDocumentPicker() {
        val fragment = fragment
        dismiss()
        // Any existing GPX entry blocks the picker with a snackbar, so a footprint holds at most
        // one such document through this path.
        if (countGpxImages(fragment.appBarProvider.footprintState.footprint) > 0) {
            fragment.coreUtil.showSnackbar(
                fragment.getString(R.string.one_document_limit),
                0
            )
            return
        } else {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            fragment.startActivityForResult(intent, 107)
        }

    }

    private fun launchPdfPicker() {
        val fragment = fragment
        dismiss()
        // userInfo must be non-null. With maxMaps 3 and three PDFs already attached, the limit
        // dialog shows and no picker opens.
        if (countPdfImages(fragment.appBarProvider.footprintState.footprint) >= fragment.appBarProvider.userInfo!!.maxMaps) {
            fragment.createInfoDialog()
                .show(fragment.getString(R.string.pdf_reached_limit_summary))
            dismiss()
            return
        } else {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                putExtra("multi-pick", true)
                addCategory(Intent.CATEGORY_OPENABLE)
            }
            fragment.startActivityForResult(intent, 108)
        }
    }

    private fun launchVideoPicker() {
        val fragment = fragment
        dismiss()
        // Premium users may hold two videos and others one; for example, a non-premium footprint
        // with one video is refused.
        val videoLimit = if (fragment.appBarProvider.userInfo!!.premium) 2 else 1
        if (countVideoImages(fragment.appBarProvider.footprintState.footprint) >= videoLimit) {
            val info = fragment.createInfoDialog()
            info.show(fragment.getString(R.string.limit_one_video))
            return
        }


        try {
            var intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            if (intent.resolveActivity(fragment.requireActivity().packageManager) == null ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
            ) {
                intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "video/*"
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.putExtra("multi-pick", true)
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false)
            fragment.startActivityForResult(intent, 105)
        } catch (e: ActivityNotFoundException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            val intent = createChooserIntent("video/*", false, false)
            fragment.startActivityForResult(intent!!, 105)
        }
    }
    fun show() {
        // Focus is cleared only if some view in the activity holds it.
        val view = fragment.requireActivity().currentFocus
        if (view != null) {
            view.clearFocus()
        }
        bottomSheet.show()

    }

    /**
     * Each launcher calls this first, so the sheet closes even when a limit or permission check
     * stops the launch.
     */
    fun dismiss() {
        bottomSheet.dismiss()
    }
    fun launchFilePicker() {
        val fragment = fragment
        dismiss()

        // 33 is TIRAMISU. From there, all three media permissions must be granted; if any is
        // missing, all three are requested and no picker opens on this call.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    Manifest.permission.ACCESS_MEDIA_LOCATION
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    fragment.requireContext(), Manifest.permission.READ_MEDIA_IMAGES
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    fragment.requireContext(), Manifest.permission.READ_MEDIA_VIDEO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                fragment.permissionsController.requestMultiplePermissions(
                    Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.ACCESS_MEDIA_LOCATION
                )
                return
            }
        } else {

            // On API 29 to 32 both permissions are required; below 29 no permission check runs
            // before the chooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !hasAllPermissions(
                    listOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_MEDIA_LOCATION
                    )
                )
            ) {
                fragment.permissionsController.requestMultiplePermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_MEDIA_LOCATION
                )
                return
            }
        }


        // File picking has no count limit here; the chooser allows multiple selection of any MIME
        // type and returns results under request code 106.
        val intent = createChooserIntent("*/*", true, false)
        fragment.startActivityForResult(intent!!, 106)
    }
    fun launchImagePicker() {
        val fragment = fragment
        dismiss()
        // Images are limited by countPhotoImages, while the camera path counts with countImages.
        // Both compare against maxFootprints.
        val imageLimit = countPhotoImages(fragment.appBarProvider.footprintState.footprint)
        val maxImages = fragment.appBarProvider.userInfo!!.maxFootprints
        if (imageLimit >= maxImages) {
            val info = fragment.createInfoDialog()
            info.show(fragment.getString(R.string.reached_image_limit_summary))
            return
        }


        // The list depends on the API level: API 30 gives READ_EXTERNAL_STORAGE and
        // ACCESS_MEDIA_LOCATION, and API 34 gives READ_MEDIA_IMAGES, READ_MEDIA_VIDEO and
        // ACCESS_MEDIA_LOCATION.
        val permissions = mutableListOf<String>()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION)
        }

        if (!hasAllPermissions(permissions)) {
            // The full list is passed, not only the missing permissions, and the picker is not
            // opened on this call.
            fragment.permissionsController.requestLocationPermissions(*permissions.toTypedArray())
            return
        }

        var intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Same choice as the video path, except that the GET_CONTENT fallback also adds
        // CATEGORY_OPENABLE.
        if (intent.resolveActivity(fragment.requireActivity().packageManager) == null ||
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        ) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.putExtra("multi-pick", true)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false)
        fragment.startActivityForResult(intent, 101)
    }
    @SuppressLint("SimpleDateFormat")
    fun launchCamera(checkPermissions: Boolean = true) {
        val fragment = fragment
        dismiss()
        val packageManager = fragment.requireActivity().packageManager
        // Without any camera, it returns silently, with the sheet already dismissed.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return
        }
        val imageLimit = countImages(fragment.appBarProvider.footprintState.footprint)
        val maxImages = fragment.appBarProvider.userInfo!!.maxFootprints
        if (imageLimit >= maxImages) {
            val info = fragment.createInfoDialog()
            info.show(fragment.getString(R.string.reached_image_limit_summary))
            return
        }
        // Passing false skips the permission check entirely and goes straight to creating the file
        // and starting capture.
        if (checkPermissions) {
            val permissions = mutableListOf<String>()
            permissions.add(Manifest.permission.CAMERA)

            // WRITE_EXTERNAL_STORAGE is added only on API 29 to 32, and ACCESS_MEDIA_LOCATION on
            // API 29 and above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION)
            }
            if (!hasAllPermissions(permissions)) {
                // Unlike the pickers, the missing permissions are not passed on;
                // launchCameraPermission is called with no arguments.
                fragment.permissionsController.launchCameraPermission()
                return
            }
        }
        // The pattern gives day, month and two-digit year, then time on a 24-hour clock.
        val timeStamp = SimpleDateFormat("ddMMyy-HHmmss").format(Date())
        // The name has one-second resolution, so two captures in the same second give the same
        // file.
        val imageFileName = "ExampleApp_$timeStamp.jpg"
        val storageDir = File(fragment.requireActivity().cacheDir, "pictures")
        // The return value of mkdirs is ignored; an existing directory is fine.
        storageDir.mkdirs()
        val image = File(storageDir, imageFileName)
        image.deleteOnExit()


        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile needs a FileProvider for this authority whose configured paths cover
            // the pictures folder in the cache directory, or it throws IllegalArgumentException.
            FileProvider.getUriForFile(fragment.requireContext(), "com.zenvalio.fileprovider", image)
        } else {
            Uri.fromFile(image)
        }
        // The name and URI are stored in footprint state before the camera starts, because the
        // capture intent itself carries only the URI.
        fragment.appBarProvider.updateFootprint(outputFileName = Optional.of(imageFileName), outputFileUri = Optional.of(uri))
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // Assigning flags replaces any previous flags, so only the read grant is set on the
            // intent.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        }
        fragment.startActivityForResult(intent, 102)
    }

}
