/*
 * Builds framework-backed open helpers by copying the supplied configuration into a
 * FrameworkSqliteOpenHelper, passing useNoBackup and allowDataLoss as its backup-directory and
 * data-loss-on-recovery flags.
 */
package sqlite

import sqliteapi.SqliteOpenHelper

class FrameworkSqliteOpenHelperFactory : SqliteOpenHelper.SqliteOpenHelperFactory {
    override fun create(configuration: SqliteOpenHelper.SqliteOpenHelperConfiguration): SqliteOpenHelper {
        return FrameworkSqliteOpenHelper(
            context = configuration.context,
            name = configuration.name,
            callback = configuration.callback,
            useNoBackupDirectory = configuration.useNoBackup,
            allowDataLossOnRecovery = configuration.allowDataLoss,
        )
    }

}
