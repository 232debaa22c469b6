/*
 * Serializable wrapper holding an ArrayList of TaskListBean entries.
 */
package com.melrono.love.bean

import java.io.Serializable

class TaskListRootBean(
    val list: ArrayList<TaskListBean>
) : Serializable
