package com.melrono.love.utils

import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationGrid

/**
 * Equal spacing (px) between grid cells, and around them when includeEdge is true; the spacing
 * itself is ItemDecorationGrid's.
 */
class GridSpacingItemDecoration(spanCount: Int, spacing: Int, includeEdge: Boolean) :
    ItemDecorationGrid(spanCount, spacing, includeEdge)
