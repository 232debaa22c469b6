/*
 * Concrete BaseItem that forwards data, type and an optional action to BaseItem.
 */
package com.evrirex.ui_mvplibrary.bean

class CommonItem <out T> : BaseItem<T> {
    constructor(data: T, type: Int) : super(data, type)
    constructor(data: T, type: Int, action: Int) : super(data, type, action)
}
