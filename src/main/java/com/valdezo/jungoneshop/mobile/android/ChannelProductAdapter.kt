/*
 * Fills recycler rows for channel product items through BaseQuickAdapter, showing a rounded
 * product image, an optional discount rate, a price formatted for the locale, and a name.
 * onCreateViewHolder creates a fresh binding for each holder and onBindViewHolder fills it, using
 * the same image and number helpers as the channel info list.
 */
package com.valdezo.jungoneshop.mobile.android

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valdezo.jungoneshop.mobile.android.databinding.ItemChannelProductBinding
import java.text.NumberFormat

class ChannelProductAdapter: BaseQuickAdapter<ChannelProductData, ChannelProductAdapter.ViewHolder>() {
  class ViewHolder(parent: ViewGroup, val binding: ItemChannelProductBinding =
      ItemChannelProductBinding.inflate(LayoutInflater.from(parent.context), null, false)
  ): RecyclerView.ViewHolder(binding.root)

  override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
    return ViewHolder(parent)
  }

  /**
   * Uses the digit grouping of the adapter's configuration locale, so 39000 becomes "39,000".
   */
  private fun formatNumber(input: Long): String? {
    val myLocale = context.resources.configuration.locale
    val numberFormat = NumberFormat.getNumberInstance(myLocale)
    return numberFormat.format(input)
  }

  /**
   * Crops to the center of the view, then rounds every corner by one radius that has already been
   * converted with dpToPx.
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

  override fun onBindViewHolder(holder: ViewHolder, position: Int, item: ChannelProductData?) {
    // A null item leaves the row untouched.
    val model = item ?: return

    loadRoundImage(context, model.productImageUrl, context.dpToPx(16f), holder.binding.itemChannelProductImageView)

    // No discount, zero or missing, leaves the label empty, also on a reused row.
    if ((model.discountRate?.toInt() ?: 0) > 0) {
      holder.binding.itemChannelProductDiscountRateTextView.text = "${model.discountRate}%"
    } else {
      holder.binding.itemChannelProductDiscountRateTextView.text = ""
    }
    // price is a Long, so 39000 appears as "39,000원", with the suffix added after formatting.
    holder.binding.itemChannelProductPriceTextView.text = "${formatNumber(model.price)}원"
    holder.binding.itemChannelProductNameTextView.text = model.name
  }

}
