/*
 * Implements NotificationDao on Room with three statement adapters for the notifications table.
 * One inserts or replaces a row, one deletes by newsId, and one updates every column of the row
 * matched by newsId. Each adapter pairs a SQL string with a bind method that fills its
 * placeholders from a NotificationEntity. Nullable text fields become SQL NULL, booleans become 0
 * or 1, and numeric fields are bound as longs.
 */
package app.notifications

import app.ids.IdConverter
import app.time.DateConverter
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteStatement
import app.geo2.ListConverter
import app.notification.data.NotificationEntity
import kotlin.reflect.KClass

@Suppress("ClassName", "LocalVariableName")
public class NotificationDaoImpl(
  database: RoomDatabase,
) : NotificationDao {
  private val __db: RoomDatabase

  private val __converters: DateConverter = DateConverter()

  private val __dateConverters: ListConverter = ListConverter()

  private val __typeConverters: IdConverter = IdConverter()

  /**
   * An insert that clashes with an existing row's unique key deletes that row and writes this one
   * in its place.
   */
  private val __insertAdapterOfNotificationEntity: EntityInsertAdapter<NotificationEntity>
  private val __deleteAdapterOfNotificationEntity: EntityDeleteOrUpdateAdapter<NotificationEntity>
  private val __updateAdapterOfNotificationEntity: EntityDeleteOrUpdateAdapter<NotificationEntity>
  init {
    this.__db = database
    this.__insertAdapterOfNotificationEntity = object : EntityInsertAdapter<NotificationEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `notifications` (`newsId`,`date`,`text`,`icon`,`is_new`,`sticky`,`picture_type`,`picture_url`,`link_trip_id`,`link_footprint_id`,`link_attachment_id`,`updated_on`,`link_user_id`,`link_type`,`link_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are bound by position, so the indexes here must follow the column order in
      // createQuery: newsId is 1 and link_url is 15.
      protected override fun bind(statement: SQLiteStatement, entity: NotificationEntity) {
        // newsId is non-null, so it is bound as text without a null check.
        statement.bindText(1, entity.newsId)
        val _tmpDate: String? = entity.date
        if (_tmpDate == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpDate)
        }
        val _tmpText: String? = entity.text
        if (_tmpText == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpText)
        }
        val _tmpIcon: String? = entity.icon
        if (_tmpIcon == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpIcon)
        }
        // Booleans are stored as integers: isNew true binds 1 and false binds 0.
        val _tmp: Int = if (entity.isNew) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmp_1: Int = if (entity.sticky) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        val _tmpPictureType: String? = entity.pictureType
        if (_tmpPictureType == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPictureType)
        }
        val _tmpPictureUrl: String? = entity.pictureUrl
        if (_tmpPictureUrl == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPictureUrl)
        }
        val _tmpLinkTripId: String? = entity.linkTripId
        if (_tmpLinkTripId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLinkTripId)
        }
        val _tmpLinkFootprintId: String? = entity.linkFootprintId
        if (_tmpLinkFootprintId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLinkFootprintId)
        }
        val _tmpLinkAttachmentId: String? = entity.linkAttachmentId
        if (_tmpLinkAttachmentId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpLinkAttachmentId)
        }
        // updatedOn is bound directly as a long, with no null branch.
        statement.bindLong(12, entity.updatedOn)
        val _tmpLinkUserId: String? = entity.linkUserId
        if (_tmpLinkUserId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpLinkUserId)
        }
        // linkType is an Int widened to a long for binding.
        statement.bindLong(14, entity.linkType.toLong())
        val _tmpLinkUrl: String? = entity.linkUrl
        if (_tmpLinkUrl == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpLinkUrl)
        }
      }
    }
    // Only the newsId key is bound, so any other field values of the entity do not affect which
    // row is deleted.
    this.__deleteAdapterOfNotificationEntity = object :
        EntityDeleteOrUpdateAdapter<NotificationEntity>() {
      protected override fun createQuery(): String =
          "DELETE FROM `notifications` WHERE `newsId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: NotificationEntity) {
        statement.bindText(1, entity.newsId)
      }
    }
    // With OR ABORT, a constraint violation stops this statement and reverts its changes, instead
    // of replacing rows as the insert does.
    this.__updateAdapterOfNotificationEntity = object :
        EntityDeleteOrUpdateAdapter<NotificationEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `notifications` SET `newsId` = ?,`date` = ?,`text` = ?,`icon` = ?,`is_new` = ?,`sticky` = ?,`picture_type` = ?,`picture_url` = ?,`link_trip_id` = ?,`link_footprint_id` = ?,`link_attachment_id` = ?,`updated_on` = ?,`link_user_id` = ?,`link_type` = ?,`link_url` = ? WHERE `newsId` = ?"

      // Binds the same 15 columns in the same order as the insert, and then adds the key for the
      // WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: NotificationEntity) {
        statement.bindText(1, entity.newsId)
        val _tmpDate: String? = entity.date
        if (_tmpDate == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpDate)
        }
        val _tmpText: String? = entity.text
        if (_tmpText == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpText)
        }
        val _tmpIcon: String? = entity.icon
        if (_tmpIcon == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpIcon)
        }
        val _tmp: Int = if (entity.isNew) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmp_1: Int = if (entity.sticky) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        val _tmpPictureType: String? = entity.pictureType
        if (_tmpPictureType == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPictureType)
        }
        val _tmpPictureUrl: String? = entity.pictureUrl
        if (_tmpPictureUrl == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPictureUrl)
        }
        val _tmpLinkTripId: String? = entity.linkTripId
        if (_tmpLinkTripId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLinkTripId)
        }
        val _tmpLinkFootprintId: String? = entity.linkFootprintId
        if (_tmpLinkFootprintId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLinkFootprintId)
        }
        val _tmpLinkAttachmentId: String? = entity.linkAttachmentId
        if (_tmpLinkAttachmentId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpLinkAttachmentId)
        }
        statement.bindLong(12, entity.updatedOn)
        val _tmpLinkUserId: String? = entity.linkUserId
        if (_tmpLinkUserId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpLinkUserId)
        }
        statement.bindLong(14, entity.linkType.toLong())
        val _tmpLinkUrl: String? = entity.linkUrl
        if (_tmpLinkUrl == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpLinkUrl)
        }
        // The 16th placeholder is the WHERE key. Because it is the same newsId written to column
        // 1, an update never changes a row's key.
        statement.bindText(16, entity.newsId)
      }
    }
  }

  public companion object {
    /**
     * The empty list means no converter classes are declared for this DAO.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
