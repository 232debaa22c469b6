/*
 * Serializable holder of a job id and name, a wx string and an is_show_wx Int.
 */
package com.melrono.love.bean

import java.io.Serializable

class JobDetailBean(
                    val job_id: String,
                    val job_name: String,
                    var wx: String,
                    var is_show_wx: Int
):Serializable
