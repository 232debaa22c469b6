package com.melrono.love.bean

/**
 * Article page: the pinned article and the list.
 */
data class ArticleBean(val top: Top?, val list: ArrayList<ArticleListBean>?)
