/*
 * Creates an index on the workspec table's period_start_time column, skipped when it already
 * exists.
 */
package androidx.work.impl

object o_2 : x1.c_2(7, 8) {
    override fun b(db: C1.f_2) {
        db.u(
            """
    CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `workspec`(`period_start_time`)
    """
        )
    }
}
