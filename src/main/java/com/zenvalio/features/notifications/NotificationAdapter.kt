/*
 * Shows notifications from a cursor as cards in a RecyclerView list and passes taps back through
 * the listener. onBindViewHolder moves the cursor to the row, wraps it in a Notification and hands
 * it to the holder's bind. bind fills text, background, indicators, the kind icon and word, and
 * the picture badges. The click listeners are set once per holder and read the notification that
 * the last bind stored, so a recycled holder always reports its current row.
 */
package com.zenvalio.features.notifications

import app.follow.ui.CursorBaseAdapter
import android.content.res.ColorStateList
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenvalio.core.datamodel.Notification
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.setVisible
import com.google.android.material.imageview.ShapeableImageView
import app.ui.binding.OverlayCardBinding
import com.bumptech.glide.request.RequestOptions
import org.json.JSONArray

class NotificationAdapter(
    private val callbacks: NotificationListener,
) : CursorBaseAdapter() {

    /**
     * Receives row taps, badge-image taps and long presses, each with the bound notification.
     */
    interface NotificationListener {
        fun onNotificationClick(notification: Notification)
        fun onActionClick(notification: Notification)
        fun onNotificationLongClick(notification: Notification)
    }

    inner class NotificationViewHolder(
        private val binding: OverlayCardBinding,
    ) : ViewHolderBase(binding.root) {
        /**
         * Set by bind before anything else, so the listeners from init act on the current row. It
         * stays null until the first bind.
         */
        private var notification: Notification? = null

        init {
            itemView.setOnClickListener {
                notification?.let { callbacks.onNotificationClick(it) }
            }
            // With no bound notification this returns false, so the long press is left unconsumed.
            itemView.setOnLongClickListener {
                notification?.let {
                    callbacks.onNotificationLongClick(it)
                    true
                } ?: false
            }
        }

        fun bind(newsItem: Notification): OverlayCardBinding {
            notification = newsItem
            binding.captionText.text = Html.fromHtml(newsItem.text)
            // Tapping the badge image dims the frame to 0.5, so a recycled holder must reset the
            // alpha here.
            binding.contentFrame.alpha = 1.0F

            binding.contentFrame.setBackgroundResource(
                if (newsItem.isNew) {
                    R.drawable.drawable_lake
                } else {
                    R.drawable.red_button
                }
            )

            val activatedIndicator = binding.activatedIndicator
            // The indicator shows for new or sticky items. Only sticky items show the badge image
            // below.
            activatedIndicator.setVisible(newsItem.isNew || newsItem.isSticky)

            val titleText = binding.titleText
            // The date goes into the title view, which is hidden when there is no date.
            titleText.setVisible(newsItem.date != null)
            titleText.text = newsItem.date

            val badgeImage = binding.badgeImage
            badgeImage.setVisible(newsItem.isSticky)
            // The frame is dimmed at once, before the listener handles the action, as a visual
            // mark of the tap.
            badgeImage.setOnClickListener {
                binding.contentFrame.alpha = 0.5F
                callbacks.onActionClick(newsItem)
            }
            val iconImage = binding.iconImage
            // The icon shows the news's kind (it takes no taps of its own), with the kind's word below it.
            val kindWord = binding.root.findViewById<TextView>(R.id.news_kind_word)
            (iconImage.parent as View).setVisible(newsItem.icon != null)
            // The icon and word are looked up by name at runtime. An unknown `icon` value makes
            // `getIdentifier` return 0 rather than throw.
            if (newsItem.icon != null) {
                iconImage.setImageResource(
                    iconImage.resources.getIdentifier(
                        "ic_news_icon_${newsItem.icon}", "drawable", iconImage.context.packageName
                    )
                )
                val word = iconImage.resources.getIdentifier("news_kind_${newsItem.icon}", "string", iconImage.context.packageName)
                // A missing string resource clears the word instead of leaving the previous row's
                // text.
                kindWord.text = if (word != 0) iconImage.resources.getString(word) else null
            }

            loadImages(newsItem)

            return binding
        }

        /**
         * `pictureUrl` must be a JSON array string of URLs. Any exception, including a failed cast
         * of a badge child, stops the loop, and every slot is then hidden.
         */
        private fun loadImages(notification: Notification) {
            try {
                val context = binding.root.context
                val jsonArray = JSONArray(notification.pictureUrl)
                // Two dp in pixels for this screen; at a density of 3.0 this gives 6 px.
                val strokeWidth =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2.0f,
                        context.resources.displayMetrics,
                    )
                val picturesCount = jsonArray.length()
                for (index in 0 until binding.badgeFrame.childCount) {
                    val materialImageView = binding.badgeFrame.getChildAt(index) as ShapeableImageView

                    // Which badge slots are used depends on how many pictures there are
                    val url = when {
                        picturesCount == 1 && index == 0 -> jsonArray.getString(0)
                        picturesCount == 2 && index == 1 -> jsonArray.getString(1)
                        picturesCount == 2 && index == 3 -> jsonArray.getString(0)
                        picturesCount == 3 && index > 0 -> jsonArray.getString(3 - index)
                        else -> null
                    }
                    materialImageView.setVisible(url != null)
                    if (url != null) {
                        materialImageView.strokeWidth = strokeWidth
                        // The ring colour follows isNew, like the background chosen in bind.
                        materialImageView.strokeColor =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    if (notification.isNew) R.color.finnland_mint
                                    else R.color.dark
                                )
                            )

                        // The same colour resource stands in while loading, on a load error, and
                        // when the url is null.
                        Glide
                            .with(context)
                            .load(url)
                            .apply(
                                RequestOptions()
                                    .error(R.color.ic_launcher_background)
                                    .fallback(R.color.ic_launcher_background)
                                    .placeholder(R.color.ic_launcher_background)
                            )
                            .into(materialImageView)
                    }
                }
            } catch (e: Exception) {
                // Malformed picture data hides every badge slot
                for (index in 0 until binding.badgeFrame.childCount) {
                    binding.badgeFrame.getChildAt(index).setVisible(false)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // When moveCursorTo returns null, the holder keeps whatever it last showed.
        moveCursorTo(position)?.run {
            (holder as NotificationViewHolder).bind(Notification(this))
        }
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
        NotificationViewHolder(
            OverlayCardBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
        )

}
