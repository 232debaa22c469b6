/*
 * Serializable list entry linking an id, a job_id and a list_order string to its full TaskBean.
 */
package com.melrono.love.bean

import java.io.Serializable

class TaskListBean(
    var type: String,
    val id: String,
    val job_id: String,
    val list_order: String,
    val job: TaskBean
) : Serializable
