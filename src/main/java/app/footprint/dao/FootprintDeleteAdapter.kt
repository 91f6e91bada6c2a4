/*
 * Deletes a footprint row matched by footprint_id; bind reads only the entity's id, so every other
 * field of the entity is ignored.
 */
package app.footprint.dao

import androidx.sqlite.SQLiteStatement
import footprint.entity.FootprintEntity

class FootprintDeleteAdapter internal constructor() : androidx.room.EntityDeleteOrUpdateAdapter<FootprintEntity>() {
    protected override fun createQuery(): String =
            "DELETE FROM `footprints` WHERE `footprint_id` = ?"

    override fun bind(statement: SQLiteStatement, entity: FootprintEntity) {
        statement.bindText(1, entity.footprintId)
    }
}
