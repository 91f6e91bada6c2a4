package app.mapping

import app.footprint.model.FootprintResponse.MapResponse
import app.footprint.model2.FootprintModel.MapModel

class NameValueMapper {

    fun map(from: MapResponse): MapModel {

        // The response id becomes mapStyleId, and its name becomes mapPointGoingId.
        return from.run { MapModel(mapStyleId = id, mapPointGoingId = name) }
    }
}
