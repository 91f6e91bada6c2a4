/*
 * Adds a non-null integer column run_in_foreground to workspec, with existing rows set to 0.
 */
package androidx.work.impl

object p_2 : x1.c_2(8, 9) {
    override fun b(db: C1.f_2) {
        db.u("ALTER TABLE workspec ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0")
    }
}
