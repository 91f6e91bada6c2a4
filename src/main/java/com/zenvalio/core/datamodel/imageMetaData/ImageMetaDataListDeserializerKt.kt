/*
 * Captures the runtime Type of List<ImageMetaData> through an anonymous TypeToken subclass, so the
 * element type survives erasure when a list adapter is registered or looked up.
 */
package com.zenvalio.core.datamodel.imageMetaData

import com.zenvalio.core.datamodel.ImageMetaData
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

val imageMetaDataListType: Type = object :
    TypeToken<List<ImageMetaData>?>() {}.type
