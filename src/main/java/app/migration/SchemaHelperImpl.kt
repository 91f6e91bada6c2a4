package app.migration

import androidx.room.migration.AutoMigrationSpec

/**
 * The step Migration1To2 runs once every table is rebuilt; there is nothing more to do after it.
 */
class SchemaHelperImpl : AutoMigrationSpec
