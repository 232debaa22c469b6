/*
 * Holds id, job_id and uid strings, and is Java Serializable.
 */
package com.melrono.love.bean

import java.io.Serializable

data class Collect(
    val id: String,
    val job_id: String,
    val uid: String
) : Serializable
