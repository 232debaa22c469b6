package com.melrono.love.bean

/**
 * Article body as HTML.
 */
data class ArticleDetailBean(val content: String)
