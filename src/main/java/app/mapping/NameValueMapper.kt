/*
 * Copies id and name from a MapResponse into a MapModel.
 */
package app.mapping

import app.footprint.model.FootprintResponse.MapResponse
import app.footprint.model2.FootprintModel.MapModel

class NameValueMapper {

    fun map(from: MapResponse): MapModel {

        return from.run { MapModel(id = id, name = name) }
    }
}
