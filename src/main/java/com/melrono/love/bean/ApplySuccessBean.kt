package com.melrono.love.bean

/**
 * Answer of api/member/apply for jobs that show a WeChat id; wx is null when there is none.
 */
data class ApplySuccessBean(val wx: String?)
