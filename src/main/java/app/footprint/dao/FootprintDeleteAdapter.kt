package app.footprint.dao

import B1.d_2
import footprint.entity.FootprintEntity

/**
 * Removes one row per entity, matched by footprint_id. The constructor is internal, so only code
 * in this module can create it.
 */
class FootprintDeleteAdapter internal constructor() : t1.d_2<FootprintEntity>() {
    protected override fun b(): String =
            "DELETE FROM `footprints` WHERE `footprint_id` = ?"

    override fun a(statement: d_2, entity: FootprintEntity) {
        // This is the only placeholder. Which row is deleted depends on footprintId alone,
        // whatever the other fields hold.
        statement.o(1, entity.footprintId)
    }
}
