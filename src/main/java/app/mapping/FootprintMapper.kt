/*
 * Builds a FootprintSeenMetaEntity from a seen-page model, taking the footprint id from the
 * constructor rather than from the model.
 */
package app.mapping

import app.footprint.model2.FootprintSeenPageModel
import footprint.entity.FootprintSeenMetaEntity
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class FootprintMapper(private val footprintId: String) {

     fun map(from: FootprintSeenPageModel): FootprintSeenMetaEntity {

         // updatedOn is the current local date-time in the device's default time zone, not the
         // model's own updatedOn, so every call restamps it.
         return FootprintSeenMetaEntity(
             footprintId = footprintId,
             userListCount = from.userListCount,
             userPrivateCount = from.userPrivateCount,
             updatedOn = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
         )
    }
}
