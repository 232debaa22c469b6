/*
 * Data class carrying a job's id, name and price as strings, plus a mutable tag list.
 */
package com.melrono.love.bean

data class Job(
    val job_id: String,
    val job_name: String,
    val job_price: String,
    var tags: ArrayList<String>
)
