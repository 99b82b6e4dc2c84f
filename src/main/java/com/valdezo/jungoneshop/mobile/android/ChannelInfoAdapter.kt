/*
 * Fills recycler rows for channel info items through BaseQuickAdapter: each row gets a rounded
 * main image, a "new" marker, a title, an optional subtitle and description block, and an optional
 * product block. onCreateViewHolder creates a fresh binding for each holder, and onBindViewHolder
 * fills it, calling loadRoundImage for both images and formatNumber for the price. Each optional
 * section has its visibility set in both branches, so a recycled row never keeps a section from
 * the item it showed before.
 */
package com.valdezo.jungoneshop.mobile.android

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valdezo.jungoneshop.mobile.android.databinding.ItemChannelInfoBinding
import java.text.NumberFormat

class ChannelInfoAdapter: BaseQuickAdapter<ChannelInfoData, ChannelInfoAdapter.ViewHolder>() {
  /**
   * The default binding is inflated with no parent and attachToRoot false, so the parent argument
   * only supplies the context.
   */
  class ViewHolder(parent: ViewGroup, val binding: ItemChannelInfoBinding =
      ItemChannelInfoBinding.inflate(LayoutInflater.from(parent.context), null, false)
  ): RecyclerView.ViewHolder(binding.root)

  override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
    return ViewHolder(parent)
  }

  /**
   * Groups digits using the adapter's current configuration locale, so 12500 becomes "12,500"
   * under a Korean or English locale.
   */
  private fun formatNumber(input: Long): String? {
    val myLocale = context.resources.configuration.locale
    val numberFormat = NumberFormat.getNumberInstance(myLocale)
    return numberFormat.format(input)
  }

  /**
   * Center-crops the image to the view, then rounds all four corners by the same radius, which
   * callers pass through context.dpToPx.
   */
  private fun loadRoundImage(context: Context, url: String, radius: Float, imageView: ImageView) {
    Glide.with(context)
        .load(url)
        .apply(RequestOptions().centerCrop())
        .transform(
            CenterCrop(),
            GranularRoundedCorners(radius, radius, radius, radius)
        )
        .into(imageView)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int, item: ChannelInfoData?) {
    // A null item returns before any change and leaves the row as it was last bound.
    val model = item ?: return

    loadRoundImage(context, model.imageUrl, context.dpToPx(16f), holder.binding.itemChannelInfoImageView)

    holder.binding.itemChannelInfoNewView.visibility = if (model.isNew) View.VISIBLE else View.GONE
    holder.binding.itemChannelInfoTitleTextView.text = model.title

    // Subtitle and description are written only when the block is shown, so a hidden block may
    // still hold text from an earlier item.
    if(!model.hasExtra) {
      holder.binding.itemChannelInfoExtraLayout.visibility = View.GONE
    } else {
      holder.binding.itemChannelInfoExtraLayout.visibility = View.VISIBLE
      holder.binding.itemChannelInfoSubtitleTextView.text = model.subtitle
      holder.binding.itemChannelInfoDescriptionTextView.text = model.description
    }

    // The product section is only shown when name, image and price are all present
    if(!TextUtils.isEmpty(model.productName) && !TextUtils.isEmpty(model.productImageUrl) && !TextUtils.isEmpty(model.productPrice)) {
      holder.binding.itemChannelInfoProductNameTextView.text = model.productName
      loadRoundImage(context, model.productImageUrl, context.dpToPx(8f), holder.binding.itemChannelInfoProductImageImageView)
      // productPrice is parsed with toLong, so it must hold a whole number: "12500" shows as
      // "12,500원".
      holder.binding.itemChannelInfoProductPriceTextView.text = "${formatNumber(model.productPrice.toLong())}원"
      holder.binding.itemChannelInfoProductLayout.visibility = View.VISIBLE
    } else {
      holder.binding.itemChannelInfoProductLayout.visibility = View.GONE
    }
  }
}
