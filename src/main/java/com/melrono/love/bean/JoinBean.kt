package com.melrono.love.bean

/**
 * The join record of a demand; no field is read.
 */
class JoinBean
