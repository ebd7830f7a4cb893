/*
 * Pairs an item's original grid index with its target index.
 */
package com.elrerel.multiple.view.gridview

data class Position(val originalPosition: Int, val targetPosition: Int)
