/*
 * Holds a Job object next to its job_id string and uid.
 */
package com.melrono.love.bean

data class CollectionBean(
        val id: String,
        val job: Job,
        val job_id: String,
        val uid: String
)
