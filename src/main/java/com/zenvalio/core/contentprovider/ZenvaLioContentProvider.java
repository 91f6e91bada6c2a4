/*
 * Exposes a local SQLite database through Android's ContentProvider interface: a static UriMatcher
 * turns each content URI into a numeric code, and each operation turns that code into a table
 * name, a join, or a filter built from the URI's last path segment. insert and bulkInsert stamp
 * updated_on and pass every row through insertOrUpdate, which for some codes falls back to this
 * provider's own update when the insert is ignored on a conflict. query builds a
 * SQLiteQueryBuilder, or one raw query for the inbox, and registers the cursor for change
 * notification on the requested URI. The DatabaseHelper is created in onCreate, and insert,
 * bulkInsert, update, delete and query each take the writable database from it.
 */
package com.zenvalio.core.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.zenvalio.core.datamodel.DirectMessage;

import app.data.repository.DatabaseHelper;

import java.util.Objects;

import java.util.Calendar;
import java.util.regex.Matcher;

/**
 * Maps content URIs of com.zenvalio.contentprovider to SQLite tables. Codes with the same
 * number share a table, and inserts upsert through insertOrUpdate.
 */
public class ZenvaLioContentProvider extends ContentProvider {
    public static final Uri TRACKER_URI = Uri.parse("content://com.zenvalio.contentprovider/tracker");
    public static final Uri SESSION_URI = Uri.parse("content://com.zenvalio.contentprovider/session");
    public static final Uri MAPS_URI = Uri.parse("content://com.zenvalio.contentprovider/maps");
    /**
     * Matches only with a numeric segment appended, as maps_increment/3; that number is added to
     * um_footprints_online by update.
     */
    public static final Uri MAPS_INCREMENT_URI = Uri.parse("content://com.zenvalio.contentprovider/maps_increment");
    public static final Uri MAPS_DECREMENT_URI = Uri.parse("content://com.zenvalio.contentprovider/maps_decrement");
    public static final Uri FOOTPRINTS_URI = Uri.parse("content://com.zenvalio.contentprovider/footprints");
    /**
     * Resolves to code 55 only with a user id segment appended; that id selects the user's offline
     * footprints in query.
     */
    public static final Uri FOOTPRINTS_FEED_URI = Uri.parse("content://com.zenvalio.contentprovider/footprints/feed");
    public static final Uri FOOTPRINTS_MAPS_URI = Uri.parse("content://com.zenvalio.contentprovider/footprints/maps");
    public static final Uri FOOTPRINTS_PROFILE_URI = Uri.parse("content://com.zenvalio.contentprovider/footprints/profile");
    public static final Uri SUGGESTED_USERS_URI = Uri.parse("content://com.zenvalio.contentprovider/suggested_users");
    public static final Uri LIKES_URI = Uri.parse("content://com.zenvalio.contentprovider/likes");
    public static final Uri SEEN_URI = Uri.parse("content://com.zenvalio.contentprovider/seen");
    public static final Uri PHOTOS_URI = Uri.parse("content://com.zenvalio.contentprovider/photos");
    public static final Uri FOOTPRINT_COORDINATES_URI = Uri.parse("content://com.zenvalio.contentprovider/footprint_coordinates");
    public static final Uri FOLLOWING_URI = Uri.parse("content://com.zenvalio.contentprovider/_following");
    public static final Uri CONTACTS_URI = Uri.parse("content://com.zenvalio.contentprovider/contacts");
    public static final Uri FOLLOWERS_URI = Uri.parse("content://com.zenvalio.contentprovider/followers");
    public static final Uri COMMENTS_URI = Uri.parse("content://com.zenvalio.contentprovider/comments");
    public static final Uri NEWS_URI = Uri.parse("content://com.zenvalio.contentprovider/news");
    public static final Uri DIRECT_MESSAGES_URI = Uri.parse("content://com.zenvalio.contentprovider/direct_messages");
    public static final Uri DIRECT_MESSAGES_INBOX_URI = Uri.parse("content://com.zenvalio.contentprovider/direct_messages/inbox");
    public static final Uri DIRECT_MESSAGES_CHAT_URI = Uri.parse("content://com.zenvalio.contentprovider/direct_messages/chat");

    /**
     * A URI that matches no pattern gives NO_MATCH, and every switch below sends that to its
     * default branch, which throws IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Assigned in onCreate; each operation obtains the writable database through it.
     */
    private DatabaseHelper dbHelper;

    static {
        // The '#' wildcard accepts only digits and '*' accepts any single segment. Codes 56 and
        // 150 are registered both bare and with a segment, so one branch serves both forms and
        // checks the last segment itself.
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "tracker", 160);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "session", 10);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "maps", 20);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "maps_increment/#", 25);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "maps_decrement/#", 26);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "footprints/feed/*", 55);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "footprints/maps/*", 50);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "footprints/profile/*", 56);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "footprints/profile", 56);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "photos/*", 150);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "photos", 150);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "footprints", 30);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "suggested_users", 71);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "footprints/*", 60);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "comments", 80);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "comments/*", 81);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "likes", 90);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "seen", 91);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "news", 100);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "followers", 130);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "_following", 120);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "contacts", 120);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "footprint_coordinates", 140);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "direct_messages", 170);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "direct_messages/inbox", 171);
        URI_MATCHER.addURI("com.zenvalio.contentprovider", "direct_messages/chat/*", 172);
    }

    /**
     * Inserts cv into tableName and returns the new rowid. For codes 10, 20, 30 (online rows) and
     * 170 an ignored insert returns -1, and the row is then updated through this provider's
     * update(), matched on its API id column; in that case -1 is still what comes back. The
     * matching key is removed from cv so it is not rewritten, which means the caller's
     * ContentValues are changed.
     */
    public long insertOrUpdate(SQLiteDatabase database, Uri uri, int match, String tableName, ContentValues cv) {
        long _id;

        switch (match) {
            case 10:
                //user info
                _id = database.insertWithOnConflict(tableName, null,
                        cv, SQLiteDatabase.CONFLICT_IGNORE);

                if (_id == -1) {
                    // The id must be stored as a String, or this cast throws ClassCastException.
                    String ui_user_id = (String) cv.get("ui_user_id");
                    cv.remove("ui_user_id");
                    // Goes back through update() with the same URI, so it resolves to code 10 and
                    // the user_info table.
                    update(uri, cv, "ui_user_id=?", new String[]{ui_user_id});
                }
                break;
            case 20:
                //trip
                _id = database.insertWithOnConflict(tableName, null,
                        cv, SQLiteDatabase.CONFLICT_IGNORE);

                if (_id == -1) {
                    String um_id_api = (String) cv.get("um_id_api");
                    cv.remove("um_id_api");
                    update(uri, cv, "um_id_api=?", new String[]{um_id_api});
                }
                break;
            case 30:
                //footprints
                int fp_offline = (int) cv.get("fp_offline");
                if (fp_offline == 1) {
                    _id = database.insertWithOnConflict(tableName, null,
                            cv, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    _id = database.insertWithOnConflict(tableName, null,
                            cv, SQLiteDatabase.CONFLICT_IGNORE);

                    if (_id == -1) {
                        String fp_id_api = cv.getAsString("fp_id_api");
                        cv.remove("fp_id_api");
                        cv.remove("fp_offline");
                        // The match also requires the same fp_offline value, turned into text, so
                        // an online row (0) only ever updates a row whose stored fp_offline is
                        // "0". Code 30 in update uses CONFLICT_REPLACE.
                        update(uri, cv, "fp_id_api = ? AND fp_offline = ?", new String[]{fp_id_api, fp_offline + ""});
                    }
                }
                break;
            case 170:
                //direct_messages
                _id = database.insertWithOnConflict(tableName, null,
                        cv, SQLiteDatabase.CONFLICT_IGNORE);

                if (_id == -1) {
                    // Concatenating with "" turns a numeric id into its text, so 42 becomes "42"
                    // for the selection argument.
                    String dm_id_api = cv.get("dm_id_api") + "";
                    cv.remove("dm_id_api");

                    // dm_unread must be present as a Boolean. When it is true it is removed, so
                    // the existing row keeps its stored unread flag; a false value is written
                    // through.
                    if ((boolean) cv.get("dm_unread") == true) {
                        cv.remove("dm_unread");
                    }

                    update(uri, cv, "dm_id_api=?", new String[]{dm_id_api});
                }
                break;
            default:
                //all other tables
                _id = database.insertWithOnConflict(tableName, null,
                        cv, SQLiteDatabase.CONFLICT_REPLACE);
                break;
        }

        return _id;
    }

    /**
     * Accepts fewer codes than insert: tracker (160) and the item URIs are rejected. All rows are
     * written in one transaction, so an exception from any row rolls back the rows written before
     * it.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The switch below either assigns a real table or throws, so the empty value is never
        // used.
        String tableName = "";
        // Read once, so rows that receive a shared stamp all get the same value.
        Calendar now = Calendar.getInstance();
        long nowMilliseconds = now.getTimeInMillis();
        long updatedOn;

        int match = URI_MATCHER.match(uri);

        switch (match) {
            case 10:
                //user info

                tableName = "user_info";
                break;
            case 20:
                //trip

                tableName = "user_maps";
                break;
            case 30:
                //footprints

                tableName = "footprints";
                break;
            case 56:
                //profile footprints

                tableName = "profile_footprints";
                break;
            case 71:
                //suggested users

                tableName = "suggested_users";
                break;
            case 80:
                //comments

                tableName = "comments";
                break;
            case 90:
                //likes

                tableName = "likes";
                break;
            case 100:
                //news

                tableName = "news";
                break;
            case 120:
            case 130:
            case 131:
                //followers, _following, contacts

                tableName = "follow_users";
                break;
            case 140:
                //footprint coordinates

                tableName = "user_coordinates";
                break;
            case 150:
                //trip photos

                tableName = "trip_photos";
                break;
            case 170:
                //direct_messages

                tableName = "direct_messages";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The transaction wraps the loop so that one commit covers every row rather than one
        // commit per insert.
        db.beginTransaction();
        int written = 0;
        ContentValues cv;
        try {

        for (int i = 0; i < values.length; i++) {
            cv = values[i];
            if (cv != null) {
                // updated_on is left alone if the caller set it, and is never added for profile
                // footprints (56) or direct messages (170).
                if (!cv.containsKey("updated_on") && match != 56 && match != 170) {
                    // rows of these tables each get their own updated_on value
                    if (match == 20 || match == 140 || match == 150) {
                        // With now = 1000, three trip rows get 1001, 1002 and 1003, which keeps
                        // their order; rows of other tables all get 1000.
                        nowMilliseconds = nowMilliseconds + 1;
                    }
                    updatedOn = nowMilliseconds;
                    cv.put("updated_on", updatedOn);
                }
                // The returned rowid is ignored, so written counts every non-null row, whether it
                // was inserted, replaced or updated.
                insertOrUpdate(db, uri, match, tableName, cv);
                written++;
            }
        }
        // This is reached only if no exception escaped the loop; endTransaction in finally then
        // commits, and otherwise rolls back.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // This returns the number of rows written.
        return written;
    }

    /**
     * Resolves the table. For item URIs it builds a selection from the last path segment, which
     * sqlEscapeString quotes and escapes, so abc becomes 'abc'. Returns the number of rows
     * db.delete removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName;
        switch (match) {
            case 10:
                //user info
                tableName = "user_info";
                break;
            case 20:
                //trip
                tableName = "user_maps";
                break;
            case 30:
                //footprints
                tableName = "footprints";
                break;
            case 50:
                //footprints on the map
                tableName = "footprints";

                // For footprints/maps/7 this gives footprints.fp_map_id_api='7'; with a caller
                // selection x=1 it becomes footprints.fp_map_id_api='7' and (x=1).
                String footprintMapDeleteSelection = "footprints.fp_map_id_api=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());

                if (selection != null) {
                    footprintMapDeleteSelection = footprintMapDeleteSelection + " and (" + selection + ")";
                }

                selection = footprintMapDeleteSelection;
                break;
            case 56:
                //profile footprints

                tableName = "profile_footprints";

                // For the bare footprints/profile URI the last segment is "profile". That branch
                // clears the selection and arguments, and db.delete with a null where clause
                // removes every profile_footprints row.
                if (!Objects.equals(uri.getLastPathSegment(), "profile")) {
                    String profileFootprintsSelection = "profile_footprints.pf_u_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());

                    if (selection != null) {
                        profileFootprintsSelection = profileFootprintsSelection + "and " + selection;
                    }

                    selection = profileFootprintsSelection;
                } else {
                    selection = null;
                    selectionArgs = null;
                }
                break;
            case 60:
                //one footprint
                tableName = "footprints";

                String footprintDeleteSelection = "footprints.fp_id_api=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());

                if (selection != null) {
                    footprintDeleteSelection = footprintDeleteSelection + "and " + selection;
                }

                selection = footprintDeleteSelection;
                break;
            case 71:
                //suggested users
                tableName = "suggested_users";
                break;
            case 80:
                //comments
                tableName = "comments";
                break;
            case 81:
                //one comment
                tableName = "comments";

                String commentDeleteSelection = "c_id_api=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());

                if (selection != null) {
                    commentDeleteSelection = commentDeleteSelection + "and " + selection;
                }

                selection = commentDeleteSelection;
                break;
            case 90:
                //likes
                tableName = "likes";
                break;
            case 100:
                //news
                tableName = "news";
                break;
            case 120:
            case 130:
            case 131:
                //followers, _following, contacts

                tableName = "follow_users";
                break;
            case 140:
                //footprint coordinates
                tableName = "user_coordinates";
                break;
            case 150:
                //single trip's photos
                tableName = "trip_photos";

                // Comparing whole URI strings separates the bare photos URI from photos/<id>. For
                // an id, the caller's selection is replaced by the trip filter, not combined with
                // it.
                if (!uri.toString().equals(PHOTOS_URI.toString())) {
                    selection = "trip_photos.tp_map_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                }
                break;
            case 160:
                //tracker
                tableName = "tracker";
                break;
            case 170:
                //direct_messages
                tableName = "direct_messages";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return db.delete(tableName, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Stamps updated_on except for tracker and direct messages, resolves the table, and writes
     * through insertOrUpdate. The values passed in are changed by the stamp and by any fallback
     * update.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Calendar now = Calendar.getInstance();
        String tableName;

        if (!values.containsKey("updated_on") && match != 160 && match != 170) {
            values.put("updated_on", now.getTimeInMillis());
        }

        switch (match) {
            case 10:
                //user info
                tableName = "user_info";
                break;
            case 20:
                //trip
                tableName = "user_maps";
                break;
            case 30:
                //footprints
                tableName = "footprints";
                break;
            case 56:
                //profile footprints
                tableName = "profile_footprints";
                break;
            case 71:
                //suggested users
                tableName = "suggested_users";
                break;
            case 80:
                //comments
                tableName = "comments";
                break;
            case 90:
                //likes
                tableName = "likes";
                break;
            case 100:
                //news
                tableName = "news";
                break;
            case 120:
            case 130:
            case 131:
                //followers, _following, contacts

                tableName = "follow_users";
                break;
            case 140:
                //footprint coordinates
                tableName = "user_coordinates";
                break;
            case 150:
                //single trip's photos
                tableName = "trip_photos";
                break;
            case 160:
                //tracker
                tableName = "tracker";
                break;
            case 170:
                //direct_messages
                tableName = "direct_messages";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The rowid is -1 when the row already existed and was updated instead.
        long rowId = insertOrUpdate(db, uri, match, tableName, values);

        if (match == 170) {
            // Because the method returns the request URI rather than a row URI, the new direct
            // message's rowid is published through this static field.
            DirectMessage.lastInsertedId = rowId;
        }

        // The same URI that was passed in is returned; it carries no row id.
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Each later operation gets its database from this helper.
        dbHelper = new DatabaseHelper(getContext());
        return false;
    }

    /**
     * Builds the FROM clause and any URI-derived WHERE part per code. The caller's projection,
     * selection, arguments and sort order are then applied by the builder, except for the inbox,
     * which runs its own raw SQL and ignores them.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int match = URI_MATCHER.match(uri);
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (match) {
            // Trips are matched by the user's quoted id in um_users, so a user appears once per
            // trip that lists him, or once with null trip columns.
            case 10:
            // For id 12 the pattern is %"12"%, so the quotes keep 12 from matching inside "123" in
            // um_users.
            case 91:
                //user info; "seen" is the same join, notified when a follow state changes

                queryBuilder.setTables("user_info left outer join user_maps on user_maps.um_users LIKE '%\"' || user_info.ui_user_id || '\"%'");
                break;
            case 20:
                //trip

                queryBuilder.setTables("user_maps");
                break;
            case 30:
                //footprints

                queryBuilder.setTables("footprints");
                break;
            case 50:
                //footprints on the map

                queryBuilder.setTables("user_maps left outer join footprints on footprints.fp_map_id_api = user_maps.um_id_api AND footprints.fp_in_trip = 1");

                // The trip filter is in WHERE while fp_in_trip sits in the ON clause, so a trip
                // with no in-trip footprints still yields one row with null footprint columns.
                queryBuilder.appendWhere("user_maps.um_id_api = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));

                break;
            case 56:
                //profile footprints

                queryBuilder.setTables("profile_footprints JOIN footprints on profile_footprints.pf_fp_id = footprints.fp_id_api");

                // Unlike delete, the bare footprints/profile URI is not treated specially here:
                // its last segment "profile" becomes the filter value.
                queryBuilder.appendWhere("profile_footprints.pf_u_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case 60:
                //one footprint

                queryBuilder.setTables("footprints");

                queryBuilder.appendWhere("footprints.fp_id_api=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));

                break;
            case 55:
                //feed

                queryBuilder.setTables("footprints");

                // appendWhere wraps the appended text in parentheses before the builder ANDs the
                // caller's selection, so this OR stays grouped. Feed rows are those with
                // fp_in_feed set, plus the URI user's offline footprints.
                queryBuilder.appendWhere(
                        "footprints.fp_in_feed IS NOT NULL OR " +
                                //plus the offline footprints of the given user
                                "(footprints.fp_user_id_api=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()) + " AND " +
                                "footprints.fp_offline = 1" +
                                ")");
                break;
            case 71:
                //suggested users

                queryBuilder.setTables("user_info join suggested_users on user_info.ui_user_id = suggested_users.su_ui_id");
                break;
            case 80:
                //comments

                queryBuilder.setTables("comments AS c " +
                        "LEFT JOIN comments AS p " +
                        "ON p.c_id_api = c.c_parent " +
                        "LEFT OUTER JOIN user_info on " +
                        "user_info.ui_user_id = c.c_ui_id");
                break;
            case 90:
                //likes

                queryBuilder.setTables("user_info join likes on user_info.ui_user_id = likes.l_ui_id");
                break;
            case 100:
                //news

                queryBuilder.setTables("news left outer join user_info on user_info.ui_user_id = news.ns_link_ui_id");
                break;
            case 120:
            case 130:
            case 131:
                //followers, _following, contacts

                queryBuilder.setTables("user_info join follow_users on user_info.ui_user_id = follow_users.follow_user_id");
                break;
            case 140:
                //user coordinates

                queryBuilder.setTables("user_coordinates");
                break;
            case 150:
                //one trip's photos

                queryBuilder.setTables("trip_photos");

                if (!uri.toString().equals(PHOTOS_URI.toString())) {
                    queryBuilder.appendWhere("trip_photos.tp_map_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                }
                break;
            case 160:
                //tracker

                queryBuilder.setTables("tracker");
                break;
            // Each row's user-timestamp key is compared with the key built from that user's latest
            // timestamp. For user 5 with messages at 100 and 200 the subquery yields 5-200, so
            // only the 200 message is kept; two messages sharing the latest timestamp both appear.
            case 171:
                //direct_messages inbox: latest message per user

                cursor = db.rawQuery(
                        "SELECT " + TextUtils.join(",", DirectMessage.PROJECTION_WITH_USER) + " " +
                                "FROM direct_messages AS dm " +
                                "JOIN user_info ON user_info.ui_user_id = dm.dm_user " +
                                "WHERE (dm.dm_user || '-' || dm.dm_timestamp) " +
                                "IN (" +
                                "SELECT (dm2.dm_user || '-' || max(dm2.dm_timestamp)) " +
                                "FROM direct_messages AS dm2 GROUP BY dm2.dm_user " +
                                "ORDER BY dm2.dm_timestamp DESC) " +
                                "ORDER BY dm.dm_timestamp DESC",
                        null);
                break;
            case 172:
                //direct_messages chat

                queryBuilder.setTables("direct_messages");

                queryBuilder.appendWhere("direct_messages.dm_user=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Only the inbox branch has already produced a cursor; every other code runs the builder
        // here.
        if (cursor == null) {
            cursor = queryBuilder.query(db,
                    projection,
                    selection, selectionArgs,
                    null,
                    null,
                    sortOrder
            );
        }

        // make sure that potential listeners are getting notified
        if (cursor == null || cursor.isClosed())
            return null;
        else
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        // updated_on is stamped here as well, so a fallback update from insertOrUpdate re-stamps
        // it only when the row values lacked one.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Calendar now = Calendar.getInstance();
        String tableName;

        if (!values.containsKey("updated_on") && match != 170 && match != 160) {
            values.put("updated_on", now.getTimeInMillis());
        }

        switch (match) {
            case 10:
                //user info
                tableName = "user_info";
                break;
            case 20:
                //trip
                if (values.getAsLong("updated_on") == -1) {
                    values.remove("updated_on");
                }
                tableName = "user_maps";
                break;
            // Footprint updates use CONFLICT_REPLACE, so an update that collides with a unique
            // constraint deletes the conflicting row instead of failing.
            case 30:
                //insert or replace footprints
                return db.updateWithOnConflict("footprints", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
            // The URI's numeric segment is the amount. For code 26 it is negated, so
            // maps_decrement/2 runs um_footprints_online=um_footprints_online+-2. The
            // ContentValues, including the stamped updated_on, are not used here.
            case 25:
            case 26:
                // adds the last path segment (negated for decrement) to um_footprints_online
                String increment = null;
                switch (match) {
                    case 26: //decrement
                        // With no break, control falls through into the increment case, which
                        // keeps this negated value.
                        increment = "-" + uri.getLastPathSegment();
                    case 25: //increment
                        if (increment == null) {
                            increment = uri.getLastPathSegment();
                        }
                        // execSQL is called without bind arguments here, so each ? is replaced in
                        // order by the quoted argument; um_id_api=? with ["abc"] becomes
                        // um_id_api='abc'.
                        if (selectionArgs != null) {
                            for (String argument : selectionArgs) {
                                // quoteReplacement stops $ or backslash in an escaped value from
                                // being read as group references by replaceFirst.
                                selection = selection.replaceFirst("\\?",
                                        Matcher.quoteReplacement(DatabaseUtils.sqlEscapeString(String.valueOf(argument))));
                            }
                        }
                        db.execSQL("update user_maps set um_footprints_online=um_footprints_online+" + increment + " " +
                                "where " + selection);
                        // Reports 1 whatever the number of trips the statement changed.
                        return 1;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            case 80:
                //comments
                tableName = "comments";
                break;
            case 160:
                //tracker
                tableName = "tracker";
                break;
            case 170:
                //direct_messages
                tableName = "direct_messages";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Returns the number of rows changed. Codes with no branch above, such as likes or news,
        // throw in the default case instead.
        return db.update(tableName, values, selection, selectionArgs);
    }
}
