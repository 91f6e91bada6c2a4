/*
 * Immutable loading state of one attachment, identified by index; all flags default to false.
 */
package com.zenvalio.datamodel

data class PreloadItemAssets(val attachmentIndex:Int,val isLoading:Boolean = false, val isDisplayed:Boolean = false, val isError:Boolean = false)
