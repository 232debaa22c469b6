/*
 * Binds each BannerBean to the banner's image holder and loads its image with Glide.
 */
package com.melrono.love.ui

import com.bumptech.glide.Glide
import com.melrono.love.R
import com.melrono.love.bean.BannerBean
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/**
 * Banner slides: one image each, the placeholder when a slide has no image.
 */
class ImageAdapter(datas: List<BannerBean>) : BannerImageAdapter<BannerBean>(datas) {

    override fun onBindView(holder: BannerImageHolder, data: BannerBean, position: Int, size: Int) {
        // A null or empty image sets the placeholder directly, without starting a Glide load. With
        // a url, the placeholder shows while the load runs.
        if (data.image.isNullOrEmpty()) {
            holder.imageView.setImageResource(R.drawable.libs_icon_img_error)
        } else {
            Glide.with(holder.itemView).load(data.image).placeholder(R.drawable.libs_icon_img_error).into(holder.imageView)
        }
    }
}
