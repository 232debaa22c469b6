/*
 * Pairs a list of demand items with a list of banners.
 */
package com.melrono.love.bean

import java.util.ArrayList

data class DemandBean(val banner: ArrayList<BannerBean>, val list: ArrayList<DemandItemBean>)
