/*
 * Serializable pair of a tab id and its display text, used to build pager tabs.
 */
package com.melrono.love.ui.activity.my

import java.io.Serializable

class TabTypeBean(var id: String, var content: String) : Serializable {
}
