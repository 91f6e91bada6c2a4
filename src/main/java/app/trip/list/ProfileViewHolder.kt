/*
 * Binds one account's profile header: name, bio, homebase, website, avatar, cover, follow
 * controls, counters and the trip-list empty or loading state. Instances come only from create,
 * which inflates the binding. The init block sets up the pager and routes every click to
 * ProfileActionListener. bind then takes an AccountViewState and runs a fixed series of update
 * steps, each writing its own views. avatarUrl and coverUrl hold the last requested image URLs, so
 * rebinding with unchanged URLs starts no new Glide request, while a failed load resets them so
 * the next bind tries again.
 */
package app.trip.list

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.viewpager.widget.ViewPager
import app.account.map.AccountViewState
import app.ui.binding.TripDetailBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.zenvalio.R
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.applyReadMore
import com.zenvalio.core.util.isNotEmpty
import com.zenvalio.core.util.isTablet
import com.zenvalio.core.util.setVisible
import com.zenvalio.core.util.takeWrapperTaps
import com.zenvalio.core.util.unboxOrFalse
import com.zenvalio.ui.view.ViewPagerAdapter
import kotlinx.coroutines.isActive

/**
 * The constructor is private, so callers must go through the companion create, which inflates a
 * TripDetailBinding for the parent.
 */
public class ProfileViewHolder private constructor(
  binding: TripDetailBinding,
  interactionListener: ProfileActionListener,
) : ViewHolderBase(binding.root) {
  private val binding: TripDetailBinding

  private val listener: ProfileActionListener

  /**
   * Last avatar URL handed to Glide. updateAvatar compares it with the state's URL to skip repeat
   * loads, and clearAvatarUrl sets it to null after a failed load so the next bind requests it
   * again.
   */
  private var avatarUrl: String? = null

  /**
   * Last cover URL (the user's mapIcon) handed to Glide. It works like avatarUrl, is compared in
   * updateCover and is reset by clearCoverUrl on failure.
   */
  private var coverUrl: String? = null

  /**
   * Set in bind and cleared by resetDebounce 150 ms later. While it is true, bind posts no further
   * reset.
   */
  private var debounceActive: Boolean = false

  init {
    this.binding = binding
    this.listener = interactionListener
    val pager: ViewPager = binding.pager
    val context: Context = pager.getContext()
    // The adapter receives 5 and the fraction 1/itemsOnScreen, so 0.25 on a phone and 0.2 (1/5) on
    // a tablet.
    val itemsOnScreen: Int = if (context.isTablet()) 5 else 4
    pager.setAdapter(ViewPagerAdapter(5, 1f.div(itemsOnScreen)))
    // ViewPager keeps this many pages alive on each side of the selected page, which holds all
    // five pages in memory.
    pager.setOffscreenPageLimit(5)
    val pageMarginPx: Int = pager.getResources().getDimensionPixelSize(R.dimen.margin_m)
    // Equal left and right padding of margin_m with no top or bottom padding. Adding to 0 leaves
    // the dimension unchanged.
    pager.setPadding(0.plus(pageMarginPx), 0, 0.plus(pageMarginPx), 0)
    pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      public override fun onPageScrollStateChanged(position: Int) {
      }

      public override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int,
      ) {
      }

      // Uses the constructor parameter, which is the same object stored in listener. It reports
      // true only for page 0 and false for every other page.
      public override fun onPageSelected(position: Int) {
        val atTop: Boolean = position == 0
        interactionListener.setAtTop(atTop)
      }
    })

    binding.frameThree.setOnClickListener {
      it.handleBackClick()
    }
    binding.sectionFive.setOnClickListener {
      it.handleHeaderClick()
    }
    binding.buttonFollow.setOnClickListener {
      it.handleFollowClick()
    }
    binding.buttonSendMessage.setOnClickListener {
      it.handleMessageClick()
    }
    binding.buttonMenu.setOnClickListener {
      it.handleMenuClick()
    }
    binding.buttonMenu.takeWrapperTaps()
    binding.iconOne.setOnClickListener {
      it.handleEditClick()
    }
    binding.iconOne.takeWrapperTaps()
    binding.frameIcon.setOnClickListener {
      it.handleSettingsClick()
    }
    binding.primaryButton.setOnClickListener {
      it.handleDrawerClick()
    }
    binding.newTripButtonTop.setOnClickListener {
      it.handleNewTripClick()
    }
    binding.secondaryButton.setOnClickListener {
      it.handleTripsClick()
    }
    binding.userImageButton.setOnClickListener {
      it.handleAvatarClick()
    }
    binding.userImageButton.takeWrapperTaps()
    // The photo view and the image button both end up in onAvatarClick.
    binding.photoView.setOnClickListener {
      it.handleAvatarOverlayClick()
    }
    binding.sectionTwo.setOnClickListener {
      it.handleFollowersClick()
    }
    binding.sectionFour.setOnClickListener {
      it.handleFollowingClick()
    }
    binding.sectionThree.setOnClickListener {
      it.handlePhotosClick()
    }
    binding.sectionOne.setOnClickListener {
      it.handleMoreClick()
    }
    binding.reloadImageButton.setOnClickListener {
      it.handleReloadClick()
    }
  }

  private fun View.handleFollowClick() {
    listener.onFollowClick()
  }

  private fun View.handleMessageClick() {
    listener.onMessageClick()
  }

  private fun View.handleMenuClick() {
    listener.onMenuClick()
  }

  private fun View.handleEditClick() {
    listener.onEditClick()
  }

  private fun View.handleSettingsClick() {
    listener.onSettingsClick()
  }

  private fun View.handleDrawerClick() {
    listener.onDrawerClick()
  }

  /**
   * Starts a high-priority Glide bitmap request. With an imageView, Glide draws into it and
   * onCallback is never called. Without one, a CustomTarget passes the bitmap to onCallback.
   * onDataReady runs from the request listener, and onFailed runs on any load failure. A
   * placeholder of 0 means no placeholder, error or fallback image.
   */
  private fun loadImage(
    url: String?,
    onFailed: () -> Unit,
    placeholder: Int = 0,
    imageView: ImageView? = null,
    onCallback: ((Bitmap) -> Unit)? = null,
    onDataReady: ((Bitmap, DataSource) -> Unit)? = null,
  ) {
    var downloader: RequestBuilder<Bitmap> = Glide
        .with(context)
        .asBitmap()
        .priority(Priority.HIGH)
        .load(url)
    // The same drawable serves as placeholder, error image and fallback. Because Glide shows the
    // fallback for a null model, a null url displays the placeholder.
    downloader = if (placeholder != 0) {
      var options: RequestOptions = RequestOptions()
      options = options.placeholder(placeholder)
      options = options.error(placeholder)
      options = options.fallback(placeholder)
      downloader.apply(options)
    } else {
      downloader
    }

    // Both callbacks return false, so Glide still carries out its normal handling of the target:
    // it shows the error drawable on failure and delivers the resource on success.
    val requestBuilder: RequestBuilder<Bitmap> = downloader.listener(object : RequestListener<Bitmap> {
      public override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean,
      ): Boolean {
        onFailed()
        return false
      }

      public override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
      ): Boolean {
        onDataReady?.invoke(resource, dataSource)
        return false
      }
    })

    // Both branches use the same requestBuilder, so the listener callbacks fire in either case.
    if (imageView != null) {
      requestBuilder.into(imageView)
    } else {
      requestBuilder.into(object : CustomTarget<Bitmap>() {
        public override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
          onCallback?.invoke(resource)
        }

        public override fun onLoadCleared(placeholder: Drawable?) {
        }
      })
    }
  }

  /**
   * Owners get the menu group and the new-trip button. Every other viewer gets only the
   * send-message button.
   */
  private fun updateActionButtons(user: UserInfo) {
    binding.buttonSendMessage.setVisible(!user.isAccountOwner)
    // The buttons with their words below them.
    (binding.buttonMenu.parent as View).setVisible(user.isAccountOwner)
    binding.newTripButtonTop.setVisible(user.isAccountOwner)
  }

  /**
   * For the account owner both states are forced to 7, which hides the button and returns before
   * the setVisible(true) at the end. Otherwise the followingState value chooses the style. States
   * 2 and 1 share the share_profile background and active text colour but differ in label. State 3
   * uses follow_profile with accent_dark. Any other value only enables the button and keeps
   * whatever background and text an earlier bind set.
   */
  private fun updateFollowButton(user: UserInfo) {
    val myFollowing: Int = if (user.isAccountOwner) 7 else user.followerState
    val following: Int = if (user.isAccountOwner) 7 else user.followingState
    when (following) {
      7 -> {
        binding.buttonFollow.setVisible(false)
        return
      }
      2 -> {
        binding.buttonFollow.setBackgroundResource(R.drawable.share_profile)
        binding.buttonFollow.setTextColor(ContextCompat.getColor(context, R.color.button_text_active))
        binding.buttonFollow.setEnabled(true)
        val followingRes: Int = R.string.follow_request_sent
        binding.buttonFollow.setText(followingRes)
      }
      1 -> {
        binding.buttonFollow.setBackgroundResource(R.drawable.share_profile)
        binding.buttonFollow.setTextColor(ContextCompat.getColor(context, R.color.button_text_active))
        binding.buttonFollow.setEnabled(true)
        val followingRes: Int = R.string.follow_button_label_pending
        binding.buttonFollow.setText(followingRes)
      }
      3 -> {
        binding.buttonFollow.setBackgroundResource(R.drawable.follow_profile)
        binding.buttonFollow.setTextColor(ContextCompat.getColor(context, R.color.accent_dark))
        binding.buttonFollow.setEnabled(true)
        // The label depends on followerState. For example, followingState 3 with followerState 1
        // shows follow_button_label_back, while followingState 3 with followerState 0 shows
        // follow_button_label.
        val followingRes: Int = if (myFollowing == 1) R
            .string
            .follow_button_label_back else R.string.follow_button_label
        binding.buttonFollow.setText(followingRes)
      }
      else -> {
        binding.buttonFollow.setEnabled(true)
      }
    }
    binding.buttonFollow.setVisible(true)
  }

  private fun updateFollowRequests(user: UserInfo) {
    // Only the owner sees a count, and a null followRequests counts as 0. At 0 the indicator is
    // hidden, though its text is still set to "0".
    val requests: Int = if (user.isAccountOwner) user.followRequests ?: 0 else 0
    binding.followRequestsIndicator.setVisible(requests > 0)
    binding.followRequestsIndicator.setText(requests.toString())
  }

  /**
   * A null or empty count string shows "-". For countries the missing marker is -1, so 0 is
   * displayed as "0".
   */
  private fun updateDetails(user: UserInfo) {
    val followingCount: String? = user.followingTotal
    binding.sectionFourText.setText(if (followingCount != null && followingCount.length != 0) followingCount else "-")
    val followerCount: String? = user.followersTotal
    binding.sectionThreeText.setText(if (followerCount != null && followerCount.length != 0) followerCount else "-")
    val countries: Int = user.countries
    binding.sectionTwoText.setText(if (countries == -1) "-" else countries.toString())
    val statsTrips: String? = user.statsTrips
    binding.sectionFiveText.setText(if (statsTrips != null && statsTrips.length != 0) statsTrips else "-")
    val statsFlights: String? = user.statsBookmarks
    binding.sectionOneText.setText(if (statsFlights != null && statsFlights.length != 0) statsFlights else "-")
  }

  /**
   * When page one is not displayed, the three trip-list containers are hidden. For the owner, only
   * the empty view matters, and it appears once the initial load has completed. For other users
   * the checks run in priority order: a request in progress shows the loader, then a missing
   * connection shows the reload button, and otherwise the explanatory empty message appears.
   */
  private fun updateTripList(viewState: AccountViewState, pageOneDisplayed: Boolean) {
    val user: UserInfo = viewState.user
    if (pageOneDisplayed) {
      if ((user.isAccountOwner)) {
        binding.tripListEmpty.setVisible(viewState.initialLoadComplete)
        binding.tripListEmptyOthers.setVisible(false)
        binding.loaderAndReloadButtonContainer.setVisible(false)
      } else {
        if ((viewState.requestInProgress)) {
          binding.tripListEmptyOthers.setVisible(false)
          binding.loaderAndReloadButtonContainer.setVisible(true)
          binding.progressBar.setVisible(true)
          binding.reloadImageButton.setVisible(false)
        } else {
          if ((viewState.showNoConnectionView)) {
            binding.loaderAndReloadButtonContainer.setVisible(true)
            binding.tripListEmptyOthers.setVisible(false)
            binding.tripListEmpty.setVisible(false)
            binding.progressBar.setVisible(false)
            binding.reloadImageButton.setVisible(true)
          } else {
            binding.loaderAndReloadButtonContainer.setVisible(false)
            binding.tripListEmptyOthers.setVisible(true)
            binding.tripListEmpty.setVisible(false)
            val label: TextView = binding.tripListEmptyOthers.findViewById(R.id.empty_explorer_label)
            label.setTextAppearance(R.style.list_row_1)
            val icon: ImageView = binding.tripListEmptyOthers.findViewById(R.id.loading_graphic)
            // Zero countries together with followingState 1 selects the short explorers text with
            // no icon. Every other combination shows the no-shared-trips text with the icon.
            if (user.countries == 0 && user.followingState == 1) {
              label.setText(R.string.profile_empty_explorers)
              icon.setVisible(false)
            } else {
              label.setText(R.string.profile_no_shared_trips)
              icon.setVisible(true)
              // With a null firstName the loading_label view is not touched, so it keeps the text
              // and visibility of any earlier bind.
              if ((user.firstName != null)) {
                // The plural form is chosen by countries and formatted with firstName and
                // countries. With countries 3, for example, the quantity-3 form is filled in with
                // the name and 3.
                val plural: String = label.getResources().getQuantityString(R.plurals.profile_no_shared_trips_stats, user.countries, user.firstName, user.countries)
                val builder: StringBuilder = StringBuilder()
                builder.append(plural)
                // The explorers line is added only when followingState is not 1. The newline goes
                // in only if the plural text is non-empty, so an empty plural never leaves a
                // leading blank line.
                if (user.followingState != 1) {
                  if (plural.length > 0) {
                    builder.append("\n")
                  }
                  val explorers: String = label.getResources().getString(R.string.profile_no_shared_trips_explorers)
                  builder.append(explorers)
                }
                val detail: TextView = binding.tripListEmptyOthers.findViewById(R.id.loading_label)
                detail.setText(builder.toString())
                detail.setVisible(true)
              }
            }
          }
        }
      }
    } else {
      binding.loaderAndReloadButtonContainer.setVisible(false)
      binding.tripListEmpty.setVisible(false)
      binding.tripListEmptyOthers.setVisible(false)
    }
  }

  /**
   * Fills in bio, homebase and website and returns the displayed site text, or null when there is
   * no website. bind does not use the return value.
   */
  private fun updateBioAndWebsite(user: UserInfo): String? {
    val bio: String? = user.bio
    if (bio == null || bio.length == 0) {
      // An empty or missing bio is set to a single space instead of an empty string, and the
      // read-more treatment applies only to a real bio.
      binding.drawerUserBio.setText(" ")
    } else {
      binding.drawerUserBio.setText(user.bio)
      val readMoreRes: Int = R.string.profile_read_more
      val textColor: Int = ContextCompat.getColor(context, R.color.text_default_dark)
      binding.drawerUserBio.applyReadMore(2, context.getString(readMoreRes), textColor, 1f)
    }
    val websiteVisible: Boolean = user.website.isNotEmpty()
    binding.drawerUserWebsite.setVisible(websiteVisible)
    val homebaseVisible: Boolean = user.homebase.isNotEmpty()
    binding.drawerUserHomebase.setVisible(homebaseVisible)
    // A homebase with exactly one "|" is split into two parts. The first part is drawn 5 px larger
    // than the view's text size, followed by two spaces and then the second part. For example,
    // "Lyon|FR" becomes "Lyon" in the larger size, then two spaces, then "FR". Any other number of
    // parts, such as "A|B|C", is shown unchanged with its pipes.
    val parts: List<String> = (user.homebase ?: "").split("|")
    val builder: SpannableStringBuilder = SpannableStringBuilder()
    val locationText: String = if (parts.size == 2) {
      builder.append(parts.get(0))
      // The false argument makes AbsoluteSizeSpan interpret the size as pixels, not
      // density-independent units.
      val sizeSpan: AbsoluteSizeSpan = AbsoluteSizeSpan(binding.drawerUserHomebase.getTextSize().toInt().plus(5), false)
      val start: Int = 0
      val end: Int = parts.get(0).length
      val dataString: Int = 33
      builder.setSpan(sizeSpan, start, end, dataString)
      builder.append("  ")
      parts.get(1)
    } else {
      user.homebase ?: ""
    }
    builder.append(locationText)
    binding.drawerUserHomebase.setText(builder)
    val websiteUrl: String? = user.website
    // The visible text is host, then path, then "?query" when a query exists. Scheme and fragment
    // are dropped, but a click passes the original websiteUrl unchanged to onWebsiteClick.
    val siteName: String? = if (websiteUrl != null) {
      val uri: Uri = Uri.parse(websiteUrl)
      val siteQuery: String = uri.query ?: ""
      val siteOptions: String = if (siteQuery.length > 0) "?$siteQuery" else ""
      val dataHost: String? = uri.host ?: ""
      val dataPath: String? = uri.path
      val siteHost: String = "$dataHost$dataPath$siteOptions"
      binding.drawerUserWebsite.setText(siteHost)
      binding.drawerUserWebsite.setOnClickListener {
        it.handleWebsiteClick(websiteUrl)
      }
      siteHost
    } else {
      null
    }

    return siteName
  }

  private fun View.handleWebsiteClick(url: String) {
    listener.onWebsiteClick(url)
  }

  /**
   * Requests a new cover only when mapIcon differs from the last requested value. The bitmap goes
   * to onCoverLoaded and not into a view, and a failure resets coverUrl so the next bind retries.
   */
  private fun updateCover(user: UserInfo) {
    if (coverUrl != user.mapIcon) {
      coverUrl = user.mapIcon
      loadImage(user.mapIcon,
          { clearCoverUrl() },
          onCallback = { bitmap ->
        onCoverLoaded(bitmap)
      })
    }
  }

  private fun clearCoverUrl() {
    coverUrl = null
  }

  private fun onCoverLoaded(bitmap: Bitmap) {
  }

  /**
   * For verified users the name gets a non-breaking space and then a normal space. The ImageSpan
   * covers that last normal space, so the icon replaces it and the non-breaking space ties the
   * icon to the name. A null name passes null to setText, which clears the label.
   */
  private fun updateName(user: UserInfo) {
    val name: SpannableStringBuilder? = if (user.name != null) {
      val content: SpannableStringBuilder = SpannableStringBuilder(user.name)
      if ((user.verified.unboxOrFalse())) {
        content.append("\u00A0")
      }
      if ((user.verified.unboxOrFalse())) {
        content.append(" ")
      }
      val verticalShiftPixels: Int = TypedValue.applyDimension(1, 2f, resources.displayMetrics).toInt()
      if ((user.verified.unboxOrFalse())) {
        val icon: Drawable? = ContextCompat.getDrawable(context, R.drawable.progress_todo)
        if (icon != null) {
          // The bounds begin at the computed pixel offset, not at 0, and keep the drawable's
          // intrinsic width and height.
          icon.setBounds(verticalShiftPixels, 0, verticalShiftPixels.plus(icon.intrinsicWidth), icon.intrinsicHeight)
          // ALIGN_CENTER exists only from API 29 (Q) onward, so older releases fall back to
          // baseline alignment.
          val alignment: Int = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            DynamicDrawableSpan.ALIGN_CENTER
          } else {
            DynamicDrawableSpan.ALIGN_BASELINE
          }

          val start: Int = content.length.minus(1)
          val end: Int = content.length
          val dataString: Int = 18
          content.setSpan(ImageSpan(icon, alignment), start, end, dataString)
        }
      }
      content
    } else {
      null
    }

    binding.labelThree.setText(name)
  }

  /**
   * The large picture URL is preferred over the ms URL. The image goes straight into photoView,
   * with avatar_placeholder shown while loading, on error or for a null URL. The upload button's
   * wrapper and the loader follow owner status and viewState.
   */
  private fun updateAvatar(viewState: AccountViewState, lifecycleScope: LifecycleCoroutineScope) {
    val user: UserInfo = viewState.user
    (binding.userImageButton.parent as View).setVisible(user.isAccountOwner)
    binding.userImageLoader.setVisible(viewState.showUserImageLoader)
    val image: String? = user.pictureLUrl ?: user.pictureMsUrl
    if (avatarUrl != image) {
      avatarUrl = image
      loadImage(user.pictureLUrl ?: user.pictureMsUrl,
          { clearAvatarUrl() },
          placeholder = R.drawable.avatar_placeholder,
          imageView = binding.photoView,
          onDataReady = { bitmap, dataSource ->
        onAvatarLoaded(lifecycleScope, image, bitmap, dataSource)
      })
    }
  }

  private fun clearAvatarUrl() {
    avatarUrl = null
  }

  private fun onAvatarLoaded(
    lifecycleScope: LifecycleCoroutineScope,
    image: String?,
    bitmap: Bitmap,
    dataSource: DataSource,
  ) {
    // The URL is recorded again only while the scope is active and the bitmap has not been
    // recycled.
    if (lifecycleScope.coroutineContext.isActive && !bitmap.isRecycled) {
      avatarUrl = image
    }
  }

  private fun resetDebounce() {
    debounceActive = false
  }

  /**
   * Runs every update step on the given state. It must be called on the main thread because it
   * changes views and posts to the main looper. pageOneDisplayed affects only the trip-list
   * section, and lifecycleScope is used only by the avatar load callback.
   */
  public fun bind(viewState: AccountViewState, lifecycleScope: LifecycleCoroutineScope, pageOneDisplayed: Boolean) {
    updateName(viewState.user)
    updateBioAndWebsite(viewState.user)
    // The flag is armed only for network-loaded data of a user with countries, and only when it is
    // not already set, so at most one reset is pending at any time.
    if ((viewState.dataLoadedFromNetwork && viewState.user.hasCountries() && !debounceActive)) {
      debounceActive = true
      // The flag is cleared again after a short delay.
      val mainHandler: Handler = Handler(Looper.getMainLooper())
      mainHandler.postDelayed({
        resetDebounce()
      }, 150)
    }

    updateAvatar(viewState, lifecycleScope)
    updateCover(viewState.user)
    updateActionButtons(viewState.user)
    updateFollowButton(viewState.user)
    updateDetails(viewState.user)
    updateFollowRequests(viewState.user)
    updateTripList(viewState, pageOneDisplayed)
  }

  private fun View.handlePhotosClick() {
    listener.onPhotosClick()
  }

  private fun View.handleMoreClick() {
    listener.onMoreClick()
  }

  private fun View.handleReloadClick() {
    listener.onReloadClick()
  }

  private fun View.handleBackClick() {
    listener.onBackClick()
  }

  private fun View.handleHeaderClick() {
    listener.onHeaderClick()
  }

  private fun View.handleNewTripClick() {
    listener.onNewTripClick()
  }

  private fun View.handleTripsClick() {
    listener.onTripsClick()
  }

  private fun View.handleAvatarClick() {
    listener.onAvatarClick()
  }

  /**
   * Uses the same listener callback as the avatar button.
   */
  private fun View.handleAvatarOverlayClick() {
    listener.onAvatarClick()
  }

  private fun View.handleFollowersClick() {
    listener.onFollowersClick()
  }

  private fun View.handleFollowingClick() {
    listener.onFollowingClick()
  }

  /**
   * Receives all user actions from the header. setAtTop comes from pager page changes and the
   * other methods come from taps. onWebsiteClick gets the website URL as stored on the user, not
   * the shortened text that is displayed.
   */
  public interface ProfileActionListener {
    public abstract fun onBackClick()

    public abstract fun onHeaderClick()

    public abstract fun onEditClick()

    public abstract fun onSettingsClick()

    public abstract fun onDrawerClick()

    public abstract fun onAvatarClick()

    public abstract fun onMenuClick()

    public abstract fun onMessageClick()

    public abstract fun onNewTripClick()

    public abstract fun onTripsClick()

    public abstract fun onFollowClick()

    public abstract fun onFollowersClick()

    public abstract fun onFollowingClick()

    public abstract fun onPhotosClick()

    public abstract fun onMoreClick()

    public abstract fun onReloadClick()

    public abstract fun onWebsiteClick(url: String)

    public abstract fun setAtTop(atTop: Boolean)
  }

  public companion object {
    /**
     * The view is inflated without being attached to parent. The parent only provides layout
     * parameters for the root.
     */
    public fun create(parent: ViewGroup, interactionListener: ProfileActionListener):
        ProfileViewHolder {
      val inflater: LayoutInflater = LayoutInflater.from(parent.context)
      val binding: TripDetailBinding = TripDetailBinding.inflate(inflater, parent, false)
      return ProfileViewHolder(binding, interactionListener)
    }
  }
}
