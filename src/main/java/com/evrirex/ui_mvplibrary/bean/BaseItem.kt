package com.evrirex.ui_mvplibrary.bean

/**
 * One list row: the data it shows and the view type that picks its layout; action is a free code
 * the caller may attach. T is out, so an item of a subtype can stand for an item of its supertype.
 */
open class BaseItem<out T>(val data: T, val itemType: Int, val action: Int) {
    /**
     * Rows without an action get 0, so real action codes should be non-zero.
     */
    constructor(data: T, itemType: Int) : this(data, itemType, 0)
}
