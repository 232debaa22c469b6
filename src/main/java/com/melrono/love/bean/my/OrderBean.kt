/*
 * Serializable order record tying a user id to a nested job.
 */
package com.melrono.love.bean.my

import java.io.Serializable

data class OrderBean(
    val create_time: String,
    val id:  String,
    val job: JobBean,
    val job_id:  String,
    val uid:  String,
    val type: String
):Serializable
