package com.melrono.love.bean

/**
 * Answer of api/member/check_member_auth; no field is read.
 */
class CheckUserAuthBean
