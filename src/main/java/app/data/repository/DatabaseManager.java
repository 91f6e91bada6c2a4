/*
 * Mirrors server data into the app's content-provider tables (maps, footprints, users, direct
 * messages, follow lists, news, likes, comments, photo metadata, coordinates and tracker
 * waypoints) and keeps the login session in default shared preferences. Methods named ...Async
 * start a new Thread that runs a private worker. Workers usually build ContentValues, delete the
 * rows being replaced, bulk-insert the new ones, then call notifyChange so observers reload. The
 * shared instance needs a Context from init2 before use. Map writes are serialized on mapsLock and
 * news writes on notificationsLock. The cached currentUser, loggedUserId and accessToken mirror
 * preference keys, and logout clears them together with the tables.
 */
package app.data.repository;

import app.notify.NotificationHelper;
import app.notify.PushTokenStore;
import app.storage.SeenListStore;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider;
import com.zenvalio.core.datamodel.Comment;
import com.zenvalio.core.datamodel.DirectMessage;
import com.zenvalio.core.datamodel.FollowUser;
import com.zenvalio.core.datamodel.Footprint;
import com.zenvalio.core.datamodel.FootprintCoordinate;
import com.zenvalio.core.datamodel.ImageMetaData;
import com.zenvalio.core.datamodel.Like;
import com.zenvalio.core.datamodel.Map;
import com.zenvalio.core.datamodel.Notification;
import com.zenvalio.core.datamodel.UserInfo;
import com.zenvalio.core.datamodel.Waypoint;
import com.zenvalio.core.service.AttachmentProcessingService;
import com.zenvalio.core.util.AppPreferences;
import com.zenvalio.core.util.TempFileCleaner;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All session state lives on the single instance below; the private constructor keeps other code
 * from building a second copy of these cached fields.
 */
public class DatabaseManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but context stays
     * null until init2 runs.
     */
    public static final DatabaseManager instance = new DatabaseManager();
    /**
     * Holds the application context set by init2. It is public and mutable, and methods that skip
     * checkInitialized use it directly, so they throw NullPointerException if called before init2.
     */
    public Context context;
    /**
     * Cached logged-in user returned by getCurrentUser without a query; set by setLoggedInUser or
     * setCurrentUser and reset to null by logout.
     */
    private UserInfo currentUser = null;
    /**
     * In-memory copy of the logged user id preference, filled lazily by getLoggedUserId;
     * isLoggedUser reads only this field.
     */
    private String loggedUserId = null;
    /**
     * In-memory copy of the access-token preference; null means it has not been read yet or no
     * token is stored.
     */
    private String accessToken = null;
    /**
     * Serializes replaceNotifications, so the delete of stale news rows and the following bulk
     * insert from two threads cannot interleave.
     */
    private final Object notificationsLock = new Object();
    /**
     * Serializes upsertMaps, writeMapValues and deleteMapRow, because several worker threads may
     * write the maps table at once.
     */
    private final Object mapsLock = new Object();

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Stores the application context instead of the given one, so the singleton does not keep an
     * activity alive; call it once before any other method.
     */
    public void init2(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Guard used by most entry points: throws IllegalStateException while init2 has not run.
     * Methods that skip it fail later on the null context.
     */
    private void checkInitialized() {
        if (this.context == null)
            throw new IllegalStateException("init(Context) not called.");
    }

    /**
     * Returns at once; the insert runs on a new thread with no user id, so no rows are deleted and
     * the maps are only bulk-inserted. A missing init2 surfaces as an exception on that thread,
     * not in the caller.
     */
    public void upsertMapsAsync(final Map[] maps) {
        new Thread(() -> DatabaseManager.this.insertMaps(maps)).start();
    }

    private void insertMaps(final Map[] maps) {
        upsertMaps(maps, null, false);
    }

    /**
     * Writes maps in one bulkInsert while holding mapsLock. When userId is given it first deletes
     * that user's map rows whose API id is not in the new array, so the array becomes the user's
     * full list. Optional fields are put only when non-null, and includeUpdatedOn adds updated_on
     * = -1 to every row.
     */
    private void upsertMaps(Map[] maps, String userId, boolean includeUpdatedOn) {
        synchronized (mapsLock) {
            checkInitialized();
            if (maps != null) {
                ContentValues[] list;
                list = new ContentValues[maps.length];
                final Uri table = ZenvaLioContentProvider.MAPS_URI;
                StringBuilder sql = null;
                // The delete clause is built while the loop runs. The quoted '0' seeds the NOT IN
                // list so it stays valid for an empty array; for an array with ids 5 then 7 the
                // clause becomes um_user_id=? AND um_id_api NOT IN ('0', '7', '5').
                if (userId != null) {
                    sql = new StringBuilder();
                    sql.append("um_user_id")
                            .append("=?")
                            .append(" AND ")
                            .append("um_id_api")
                            .append(" NOT IN ('0'");
                }
                // Walks the array from last to first, so list[0] holds maps[length-1] and rows are
                // inserted in reverse array order.
                for (int i = 0; i < maps.length; i++) {
                    final ContentValues output = new ContentValues();
                    final Map map = maps[maps.length - i - 1];

                    if (userId != null) {
                        sql.append(", ");
                        // Each id is quoted and escaped by appendEscapedSQLString, matching the
                        // quoted '0' seed.
                        DatabaseUtils.appendEscapedSQLString(sql, String.valueOf(map.id));
                    }

                    output.put("um_id_api", map.id);
                    output.put("um_map_name", map.name);
                    if (map.description != null)
                        output.put("um_map_description", map.description);
                    if (map.descriptionDefault != null)
                        output.put("um_map_description_default", map.descriptionDefault);
                    if (map.dateRange != null)
                        output.put("um_map_date_range", map.dateRange);
                    if (map.sortDate != null)
                        output.put("um_map_sort_date", map.sortDate);
                    if (map.startDate != null)
                        output.put("um_map_start_date", map.startDate);
                    // An empty endDate is stored as SQL NULL, clearing the column, while a null
                    // endDate leaves the field out of the row.
                    if (map.endDate != null)
                        output.put("um_map_end_date", TextUtils.isEmpty(map.endDate) ? null : map.endDate);
                    if (map.privacy != null)
                        output.put("um_map_privacy", map.privacy);
                    if (map.archived != null)
                        output.put("um_map_archived", map.archived);
                    if (map.privateLinkSecret != null)
                        output.put("um_map_private_link_secret", map.privateLinkSecret);
                    if (map.categories != null)
                        output.put("um_map_categories", map.categories);
                    if (map.route != null)
                        output.put("um_map_route", map.route);
                    if (map.countDays != null)
                        output.put("um_map_count_days", map.countDays);
                    if (map.commentsDisabled != null)
                        output.put("um_map_comments_disabled", map.commentsDisabled);
                    if (map.current != null)
                        output.put("um_map_current", map.current);
                    if (map.bookmarked != null)
                        output.put("um_map_bookmarked", map.bookmarked);

                    if (map.statsFootprints != null)
                        output.put("um_map_stats_footprints", map.statsFootprints);
                    if (map.statsCountries != null)
                        output.put("um_map_stats_countries", map.statsCountries);
                    if (map.statsDays != null)
                        output.put("um_map_stats_days", map.statsDays);
                    if (map.statsPhotos != null)
                        output.put("um_map_stats_photos", map.statsPhotos);
                    if (map.statsVideos != null)
                        output.put("um_map_stats_videos", map.statsVideos);
                    if (map.statsDistance != null)
                        output.put("um_map_stats_distance", map.statsDistance);

                    // statsTransport is stored as its toString() text.
                    if (map.statsTransport != null)
                        output.put("um_map_stats_transport", map.statsTransport.toString());

                    if (map.statsDistanceUnit != null)
                        output.put("um_map_stats_distance_unit", map.statsDistanceUnit);
                    if (map.statsFlags != null)
                        output.put("um_map_stats_flags", map.statsFlags);
                    if (map.users != null)
                        output.put("um_users", map.users);
                    if (map.picture != null)
                        output.put("um_map_picture", map.picture);
                    if (map.categoryString != null)
                        output.put("um_map_category_string", map.categoryString);
                    if (map.statsLikes != null)
                        output.put("um_map_stats_likes", map.statsLikes);
                    if (map.statsCountryList != null)
                        output.put("um_map_stats_country_list", map.statsCountryList);
                    if (map.trackerDelayDays != null)
                        output.put("um_map_tracker_delay_days", map.trackerDelayDays);
                    if (map.trackerNoDelayCf != null)
                        output.put("um_map_tracker_no_delay_cf", map.trackerNoDelayCf);
                    // Stores sortOrder.value, not the object itself.
                    if (map.sortOrder != null)
                        output.put("um_footprints_sort_order", map.sortOrder.value);
                    // -1 is treated as unset and leaves um_footprints_online out of the row.
                    if (map.footprintsOnline != -1)
                        output.put("um_footprints_online", map.footprintsOnline);
                    // When requested, updated_on is forced to -1 for every map in this batch.
                    if (includeUpdatedOn)
                        output.put("updated_on", -1);

                    // um_user_id is always put, even when map.userId is null; the delete above
                    // matches on this column.
                    output.put("um_user_id", map.userId);

                    list[i] = output;
                }
                // Runs before the insert; rows whose ids appear in the new array survive the
                // delete and are written again by bulkInsert.
                if (userId != null) {
                    sql.append(")");
                    context.getContentResolver().delete(table, sql.toString(), new String[]{userId});
                }

                // An empty array inserts nothing but still notifies MAPS_URI, so observers see the
                // deletion above.
                if (maps.length > 0) {
                    context.getContentResolver().bulkInsert(table, list);
                } else {
                    context.getContentResolver().notifyChange(table, null);
                }
            }
        }
    }

    /**
     * Checks init2 on the caller's thread, then parses and stores on a new thread. deleteOthers
     * keeps only the conversations present in userMessages, clearAllButOneMessage prunes older
     * status-1 messages of a single conversation, and readMessageIds are marked read afterwards.
     */
    public void parseDirectMessagesAsync(final JSONArray userMessages, final boolean deleteOthers, final boolean clearAllButOneMessage, final String[] readMessageIds) {
        checkInitialized();

        new Thread(() -> DatabaseManager.this.parseDirectMessages(userMessages, deleteOthers, clearAllButOneMessage, readMessageIds)).start();
    }

    /**
     * Each element of userMessages is an object holding a user and its messages array. usersToKeep
     * is indexed like userMessages, so an element that is null, fails before its user is read, or
     * is handled while both flags are false leaves a null slot.
     */
    private void parseDirectMessages(final JSONArray userMessages, final boolean deleteOthers, final boolean clearAllButOneMessage, final String[] readMessageIds) {
        final List<DirectMessage> messages = new ArrayList<>();
        final String[] usersToKeep = new String[userMessages.length()];

        for (int i = 0; i < userMessages.length(); i++) {
            try {
                final JSONObject userMessageObject = userMessages.optJSONObject(i);
                if (userMessageObject == null) continue;
                final JSONObject userJSON = userMessageObject.getJSONObject("user");
                final UserInfo user = new UserInfo(userJSON);
                // The user id is recorded before the messages are read, so a conversation whose
                // messages fail to parse still counts as kept.
                if (deleteOthers || clearAllButOneMessage)
                    usersToKeep[i] = user.id;

                // The sender is upserted into the users table without maps before its messages are
                // stored.
                updateUser(user, null);
                JSONArray messagesJSON = userMessageObject.getJSONArray("messages");
                // A JSONException on any message ends this conversation; messages parsed before it
                // stay in the list and are still inserted.
                for (int j = 0; j < messagesJSON.length(); j++)
                    messages.add(new DirectMessage(messagesJSON.getJSONObject(j), user));
            } catch (final JSONException ignored) {

            }
        }

        // All conversations go into one bulkInsert; insertDirectMessages does not notify, which is
        // left to the single notifyChange at the end.
        insertDirectMessages(messages.toArray(new DirectMessage[0]));

        // An empty response never deletes, so an empty fetch keeps the stored conversations. Null
        // slots are filtered out, and when none remain the delete is skipped as well.
        if (deleteOthers && userMessages.length() > 0) {
            final List<String> keptUsers = new ArrayList<>();
            for (final String keptUser : usersToKeep)
                if (keptUser != null) keptUsers.add(keptUser);
            if (!keptUsers.isEmpty())
                context.getContentResolver().delete(ZenvaLioContentProvider.DIRECT_MESSAGES_URI,
                        "dm_user NOT IN (" + placeholders(keptUsers.size()) + ')',
                        keptUsers.toArray(new String[0])
                );
        }
        // Only when the response holds exactly one conversation with messages: that user's messages
        // with status 1 that are older than the last parsed message are removed.
        if (clearAllButOneMessage && userMessages.length() == 1 && !messages.isEmpty()) {
            // The cutoff is the timestamp of the last message parsed: with messages at 100, 200
            // and 300 the cutoff is 300, so status-1 rows of usersToKeep[0] before 300 are
            // removed.
            context.getContentResolver().delete(ZenvaLioContentProvider.DIRECT_MESSAGES_URI,
                    "dm_user = ? AND dm_timestamp < ? AND dm_status = ?",
                    new String[]{usersToKeep[0], "" + messages.get(messages.size() - 1).timestamp, "1"}
            );
        }

        // Runs after the insert, so ids of messages that arrived in this same response are found
        // and marked read.
        if (readMessageIds != null && readMessageIds.length > 0) {
            markMessagesReadByIds(readMessageIds);
        }

        // One notification covers the insert, both deletes and the read update above.
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.DIRECT_MESSAGES_URI, null);
    }

    /**
     * Checks init2 on the caller's thread and writes the list on a new thread.
     */
    public void replaceFollowersAsync(final FollowUser[] users, final String userId, final String type, final boolean deleteOldEntries) {
        checkInitialized();

        new Thread(() -> DatabaseManager.this.replaceFollowers(type, deleteOldEntries, userId, users)).start();
    }

    /**
     * Replaces one follow list of userId. type picks the table: followers, contacts, or, for any
     * other value including null, the following table. The same type string is stored in each row
     * and used in the delete, so rows of another type in the same table are untouched.
     */
    private void replaceFollowers(final String type, final boolean deleteOldEntries, final String userId, final FollowUser[] users) {
        final Uri table;

        if (TextUtils.equals(type, "followers")) {
            table = ZenvaLioContentProvider.FOLLOWERS_URI;
        } else if (TextUtils.equals(type, "contacts")) {
            table = ZenvaLioContentProvider.CONTACTS_URI;
        } else {
            table = ZenvaLioContentProvider.FOLLOWING_URI;
        }

        // Without deleteOldEntries the new rows are added to those already stored.
        if (deleteOldEntries) {
            context.getContentResolver().delete(table,
                    "type=? and user_id=?",
                    new String[]{type, userId}
            );
        }

        // An empty list still notifies, so observers see the list cleared by deleteOldEntries.
        if (users.length == 0) {
            context.getContentResolver().notifyChange(table,
                    null
            );
            return;
        }

        ContentValues[] values;
        values = new ContentValues[users.length];

        for (int i = 0; i < users.length; i++) {
            final FollowUser user = users[i];
            if (user == null) continue;

            final ContentValues output = new ContentValues();

            output.put("tagline", user.tagline);
            output.put("follow_user_id", user.userInfo.id);
            output.put("confirmed", user.confirmed);
            output.put("user_id", userId);
            output.put("type", type);

            values[i] = output;

            // These flags are nulled on the caller's object before insertUser, which skips null
            // fields, so verified, premium and muted are not written from a follow list.
            user.userInfo.blocked = null;
            user.userInfo.verified = null;
            user.userInfo.premium = null;
            user.userInfo.muted = null;

            // Users are inserted one by one; the follow rows go in a single bulkInsert after the
            // loop.
            insertUser(user.userInfo);
        }

        context.getContentResolver().bulkInsert(table, values);

        context.getContentResolver().notifyChange(table,
                null
        );
    }

    public void updateDirectMessageStatusAsync() {
        new Thread(this::updateDirectMessageStatus).start();
    }

    /**
     * Moves every message with status 2 to status 3 in one update; no change notification is sent.
     */
    private void updateDirectMessageStatus() {
        final ContentValues values = new ContentValues();

        values.put("dm_status", 3);

        context.getContentResolver().update(ZenvaLioContentProvider.DIRECT_MESSAGES_URI, values, "dm_status = ?", new String[]{"2"});
    }

    /**
     * Runs writeFootprints on a new thread for a map's footprints, linking them to userId's
     * profile when given; profileS3Key goes into the profileUserAppId slot and decides whether old
     * flags are cleared.
     */
    public void insertFootprintsWithTripAsync(final Footprint[] footprints, final String profileS3Key, final String mapId, final String userId, final String tripPosition) {
        new Thread(() -> DatabaseManager.this.insertFootprintsWithTrip(footprints, profileS3Key, mapId, userId, tripPosition)).start();
    }

    /**
     * Notifies the plain, feed and profile footprint URIs after the write.
     */
    private void insertFootprintsWithTrip(final Footprint[] footprints, final String s3Key, final String mapId, final String userId, final String tripPosition) {
        writeFootprints(footprints, s3Key, mapId, false, userId, tripPosition);

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_URI, null);
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_FEED_URI, null);
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_PROFILE_URI, null);
    }

    public void insertFootprintsInFeedAsync(final Footprint[] footprints, final String mapId) {
        new Thread(() -> DatabaseManager.this.insertFootprintsInFeed(footprints, mapId)).start();
    }

    /**
     * Passes mapId in the profileUserAppId slot and no map id, with isFeed set. Every footprint
     * gets a new fp_in_feed timestamp; when mapId is null earlier feed flags are cleared and stale
     * rows purged, when it is non-null both steps are skipped.
     */
    private void insertFootprintsInFeed(final Footprint[] footprints, final String mapId) {
        writeFootprints(footprints, mapId, null, true, null, null);

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_FEED_URI, null);
    }

    /**
     * Runs on a new thread through saveFootprint with no callback.
     */
    public void insertFootprintAsync(final Footprint footprint) {
        saveFootprint(footprint, null);
    }

    /**
     * Writes one footprint on the calling thread, then notifies footprints, feed and maps.
     */
    public void insertFootprintNow(final Footprint footprint) {
        writeFootprints(new Footprint[]{footprint}, null, null, false, null, null);

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_URI, null);
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_FEED_URI, null);
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.MAPS_URI, null);
    }

    /**
     * Runs a FootprintRunnable built from this instance, the footprint and the callback on a new
     * thread; the callback may be null.
     */
    public void saveFootprint(final Footprint footprint, final Callback2 callback) {
        new Thread(new FootprintRunnable(this, footprint, callback)).start();
    }

    /**
     * Static bridge into the private insertFootprintWithCallback for code that holds an instance
     * but cannot call private members.
     */
    public static void insertFootprintFor(DatabaseManager instance, Footprint footprint, Callback2 callback) {
        instance.insertFootprintWithCallback(footprint, callback);
    }

    /**
     * The write and all three notifications finish before the callback runs, so a callback that
     * reloads data finds the new row.
     */
    private void insertFootprintWithCallback(Footprint footprint, Callback2 callback) {
        writeFootprints(new Footprint[]{footprint}, null, null, false, null, null);

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_URI, null);
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_FEED_URI, null);
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.MAPS_URI, null);

        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Static bridge into the private markFootprintOnline.
     */
    public static void markFootprintOnlineFor(DatabaseManager instance, Footprint footprint, String footprintId, boolean spdyOnly, Callback2 callback) {
        instance.markFootprintOnline(footprint, footprintId, spdyOnly, callback);
    }

    /**
     * Calls updateFootprintOnline with false as its offline filter, so only rows with fp_offline =
     * 0 match, and with spdyOnly as its notify flag. Any exception is swallowed and the callback
     * is then not run.
     */
    private void markFootprintOnline(Footprint footprint, String footprintId, boolean spdyOnly, Callback2 callback) {
        try {
            updateFootprintOnline(footprint, footprintId, false, spdyOnly);
            if (callback != null) {
                callback.onComplete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * notifs must not be null. With deleteOldEntries and a non-empty array, rows whose ns_id_api
     * is not among the new ids are removed; for ids 12 and 40 the clause is ns_id_api NOT IN (-1,
     * 12, 40). With an empty array where stays null and every news row is deleted.
     */
    private void replaceNotifications(final Notification[] notifs, final boolean deleteOldEntries) {
        synchronized (notificationsLock) {
            if (deleteOldEntries) {
                String where = null;
                if (notifs.length > 0) {
                    final StringBuilder sql = new StringBuilder();
                    // -1 leads the list so each id can be appended after a comma; ids are appended
                    // as raw values from getNewsId.
                    sql.append("ns_id_api").append(" NOT IN (").append(-1);
                    for (final Notification notif : notifs) {
                        sql.append(", ").append(notif.getNewsId());
                    }
                    sql.append(")");
                    where = sql.toString();
                }
                context.getContentResolver().delete(ZenvaLioContentProvider.NEWS_URI, where, null);
            }

            // Returning skips the insert; insertNotifications still notifies NEWS_URI afterwards.
            if (notifs.length == 0) {
                return;
            }
            ContentValues[] values;
            values = new ContentValues[notifs.length];

            for (int i = 0; i < notifs.length; i++) {
                final Notification notif = notifs[i];

                if (notif == null) continue;

                final ContentValues output = new ContentValues();
                output.put("ns_date", notif.getDate());
                output.put("ns_icon", notif.getIcon());
                // Linked map, footprint and user are flattened to ids, plus the map name; absent
                // links become NULL columns.
                output.put("ns_link_map_id", notif.getMap() != null ? notif.getMap().id : null);
                output.put("ns_link_map_name", notif.getMap() != null ? notif.getMap().name : null);
                output.put("ns_link_footprint_id", notif.getFootprint() != null ? notif.getFootprint().localId : null);
                output.put("ns_link_attachment_id", notif.getAttachmentId());
                output.put("ns_link_type", notif.getLinkType());
                output.put("ns_link_url", notif.getLinkUrl());
                output.put("ns_link_ui_id", notif.getUserInfo() != null ? notif.getUserInfo().id : null);
                output.put("ns_picture_type", notif.getPictureType());
                output.put("ns_picture_url", notif.getPictureUrl());
                output.put("ns_new", notif.isNew());
                output.put("ns_sticky", notif.isSticky());
                output.put("ns_text", notif.getText());
                output.put("ns_id_api", notif.getNewsId());

                // The linked user is stored too, with verified, premium, muted and blocked nulled
                // on the caller's object first so insertUser leaves those columns out.
                if (notif.getUserInfo() != null) {
                    notif.getUserInfo().verified = null;
                    notif.getUserInfo().premium = null;
                    notif.getUserInfo().muted = null;
                    notif.getUserInfo().blocked = null;
                    insertUser(notif.getUserInfo());
                }

                values[i] = output;
            }
            // The batch is inserted while still holding the lock, so a concurrent replace cannot
            // delete between this delete and insert.
            context.getContentResolver().bulkInsert(ZenvaLioContentProvider.NEWS_URI, values);
        }
    }

    /**
     * Replaces the stored news with this array on a new thread, removing entries whose ids are not
     * in it.
     */
    public void saveNotifications(final Notification[] notifications) {
        replaceNotificationsAsync(notifications, true);
    }

    /**
     * Checks init2 on the caller's thread, then writes on a new thread.
     */
    public void replaceNotificationsAsync(final Notification[] notifications, final boolean deleteOldEntries) {
        checkInitialized();

        new Thread(() -> DatabaseManager.this.insertNotifications(notifications, deleteOldEntries)).start();
    }

    /**
     * The notification runs outside the lock, after replaceNotifications has finished.
     */
    private void insertNotifications(final Notification[] notifications, final boolean deleteOldEntries) {
        replaceNotifications(notifications, deleteOldEntries);

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.NEWS_URI, null);
    }

    public void insertImageMetaDataAsync(final ImageMetaData[] array, final String mapId) {
        checkInitialized();

        new Thread(() -> DatabaseManager.this.insertImageMetaData(mapId, array)).start();
    }

    /**
     * Replaces all photo metadata rows of one map, addressed as PHOTOS_URI/mapId. Each row keeps
     * the filename, the full metadata as JSON and the map id. The delete runs even for an empty
     * array, so an empty result clears the map's photos, and the uri is notified in every case.
     */
    private void insertImageMetaData(final String mapId, final ImageMetaData[] array) {
        final Uri uri = Uri.parse(ZenvaLioContentProvider.PHOTOS_URI + "/" + mapId);
        ContentValues[] list;
        list = new ContentValues[array.length];

        for (int i = 0; i < array.length; i++) {
            final ImageMetaData meta = array[i];
            final ContentValues output = new ContentValues();

            output.put("tp_filename", meta.filename);

            // An entry whose JSON cannot be built is left out of the batch.
            try {
                output.put("tp_json", meta.toJson().toString());
            } catch (JSONException e) {
                continue;
            }
            output.put("tp_map_id", mapId);

            list[i] = output;
        }

        context.getContentResolver().delete(uri, null, null);

        if (array.length > 0) {
            context.getContentResolver().bulkInsert(uri, list);
        }
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Runs updateMap and its notifications on a new thread.
     */
    public void updateMapAsync(final Map map) {
        new Thread(() -> DatabaseManager.this.notifyMapChanged(map)).start();
    }

    /**
     * Notifies the maps list, this map's footprint list at FOOTPRINTS_MAPS_URI/id, and the users
     * table.
     */
    private void notifyMapChanged(Map map) {
        updateMap(map);

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.MAPS_URI, null);
        context.getContentResolver().notifyChange(Uri.parse(ZenvaLioContentProvider.FOOTPRINTS_MAPS_URI + "/" + map.id), null);
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.SESSION_URI, null);
    }

    /**
     * Matches the row by API id; String.valueOf turns the id into text and sqlEscapeString quotes
     * it.
     */
    private void updateMap(Map map) {
        writeMapValues(map, "um_id_api = " + DatabaseUtils.sqlEscapeString(String.valueOf(map.id)));
    }

    /**
     * Builds a partial update under mapsLock: only non-null fields, and footprintsOnline other
     * than -1, are set, so fields absent from map keep their stored values. Unlike upsertMaps it
     * never sets um_user_id or updated_on, and a where that matches no row writes nothing.
     */
    private void writeMapValues(Map map, String where) {
        synchronized (mapsLock) {
            checkInitialized();
            final Uri table = ZenvaLioContentProvider.MAPS_URI;
            final ContentValues output = new ContentValues();

            if (map.id != null)
                output.put("um_id_api", map.id);
            if (map.name != null)
                output.put("um_map_name", map.name);
            if (map.description != null)
                output.put("um_map_description", map.description);
            if (map.descriptionDefault != null)
                output.put("um_map_description_default", map.descriptionDefault);
            if (map.dateRange != null)
                output.put("um_map_date_range", map.dateRange);
            if (map.sortDate != null)
                output.put("um_map_sort_date", map.sortDate);
            if (map.startDate != null)
                output.put("um_map_start_date", map.startDate);
            // An empty endDate clears the column; null leaves it unchanged.
            if (map.endDate != null)
                output.put("um_map_end_date", TextUtils.isEmpty(map.endDate) ? null : map.endDate);
            if (map.privacy != null)
                output.put("um_map_privacy", map.privacy);
            if (map.archived != null)
                output.put("um_map_archived", map.archived);
            if (map.privateLinkSecret != null)
                output.put("um_map_private_link_secret", map.privateLinkSecret);
            if (map.categories != null)
                output.put("um_map_categories", map.categories);
            if (map.route != null)
                output.put("um_map_route", map.route);
            if (map.countDays != null)
                output.put("um_map_count_days", map.countDays);
            if (map.commentsDisabled != null)
                output.put("um_map_comments_disabled", map.commentsDisabled);
            if (map.current != null)
                output.put("um_map_current", map.current);
            if (map.bookmarked != null)
                output.put("um_map_bookmarked", map.bookmarked);
            if (map.picture != null)
                output.put("um_map_picture", map.picture);
            if (map.categoryString != null)
                output.put("um_map_category_string", map.categoryString);
            if (map.statsLikes != null)
                output.put("um_map_stats_likes", map.statsLikes);
            if (map.statsCountryList != null)
                output.put("um_map_stats_country_list", map.statsCountryList);
            if (map.trackerDelayDays != null)
                output.put("um_map_tracker_delay_days", map.trackerDelayDays);
            if (map.trackerNoDelayCf != null)
                output.put("um_map_tracker_no_delay_cf", map.trackerNoDelayCf);
            if (map.sortOrder != null)
                output.put("um_footprints_sort_order", map.sortOrder.value);
            if (map.statsDays != null)
                output.put("um_map_stats_days", map.statsDays);
            if (map.statsPhotos != null)
                output.put("um_map_stats_photos", map.statsPhotos);
            if (map.statsVideos != null)
                output.put("um_map_stats_videos", map.statsVideos);
            if (map.statsCountries != null)
                output.put("um_map_stats_countries", map.statsCountries);
            if (map.statsFootprints != null)
                output.put("um_map_stats_footprints", map.statsFootprints);
            if (map.statsDistance != null)
                output.put("um_map_stats_distance", map.statsDistance);
            if (map.statsTransport != null)
                output.put("um_map_stats_transport", map.statsTransport.toString());
            if (map.statsDistanceUnit != null)
                output.put("um_map_stats_distance_unit", map.statsDistanceUnit);
            if (map.statsFlags != null)
                output.put("um_map_stats_flags", map.statsFlags);
            if (map.users != null)
                output.put("um_users", map.users);
            if (map.footprintsOnline != -1)
                output.put("um_footprints_online", map.footprintsOnline);

            // where is passed as a complete SQL fragment with no selection arguments.
            context.getContentResolver().update(table, output, where, null);
        }
    }

    /**
     * Inserts one map on a new thread without deleting other rows; notify decides whether the maps
     * list, its footprint list and the users table are told.
     */
    public void upsertMapAsync(final Map map, final boolean includeUpdatedOn, final boolean notify) {
        new Thread(() -> DatabaseManager.this.upsertMap(map, includeUpdatedOn, notify)).start();
    }

    private void upsertMap(Map map, boolean includeUpdatedOn, boolean notify) {
        upsertMaps(new Map[]{map}, null, includeUpdatedOn);

        if (notify) {
            context.getContentResolver().notifyChange(ZenvaLioContentProvider.MAPS_URI, null);
            context.getContentResolver().notifyChange(Uri.parse(ZenvaLioContentProvider.FOOTPRINTS_MAPS_URI + "/" + map.id), null);
            context.getContentResolver().notifyChange(ZenvaLioContentProvider.SESSION_URI, null);
        }
    }

    /**
     * Synchronous single insert that notifies DIRECT_MESSAGES_URI itself. dm_id_api is omitted
     * when idApi is null, and null Boolean flags are stored as false. The return value is read
     * from DirectMessage.lastInsertedId after the insert; this method does not assign it.
     */
    public long insertDirectMessage(DirectMessage message) {
        ContentValues values = new ContentValues();

        if (message.idApi != null)
            values.put("dm_id_api", message.idApi);
        values.put("dm_user", message.userInfo.id);
        values.put("dm_text", message.text);
        values.put("dm_timestamp", message.timestamp);
        values.put("dm_show_date", message.showDate != null && message.showDate);
        values.put("dm_self", message.self != null && message.self);
        values.put("dm_unread", message.unread != null && message.unread);
        values.put("dm_status", message.status);

        context.getContentResolver().insert(ZenvaLioContentProvider.DIRECT_MESSAGES_URI, values);

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.DIRECT_MESSAGES_URI, null);

        return DirectMessage.lastInsertedId;
    }

    /**
     * Batch form without notification, so callers notify once after related deletes. Unlike
     * insertDirectMessage it puts dm_id_api even when null.
     */
    private void insertDirectMessages(DirectMessage[] messages) {
        final ContentValues[] list = new ContentValues[messages.length];

        for (int i = 0; i < messages.length; i++) {
            DirectMessage message = messages[i];

            if (message == null) continue;

            ContentValues values = new ContentValues();

            values.put("dm_id_api", message.idApi);
            values.put("dm_user", message.userInfo.id);
            values.put("dm_text", message.text);
            values.put("dm_timestamp", message.timestamp);
            values.put("dm_show_date", message.showDate != null && message.showDate);
            values.put("dm_self", message.self != null && message.self);
            values.put("dm_unread", message.unread != null && message.unread);
            values.put("dm_status", message.status);

            list[i] = values;
        }

        context.getContentResolver().bulkInsert(ZenvaLioContentProvider.DIRECT_MESSAGES_URI, list);
    }

    // manage current user / authentication

    public UserInfo getCurrentUser() {
        // Returns the cached user when present. Otherwise it rebuilds the session from preferences
        // and the users table; any missing piece (user id, a user row with a name, an access
        // token) calls logout, which clears preferences, tables and caches, and returns null. A
        // timestamp of zero returns null without calling logout.
        if (currentUser != null) {
            return currentUser;
        }

        if (isLoggedOut()) {
            return null;
        }

        // Reads through getLoggedUserId so the cached field is filled for isLoggedUser.
        loggedUserId = getLoggedUserId();

        if (loggedUserId == null) {
            logout();
            return null;
        }

        // The user row must already be stored; getUserInfo returns null when it is not.
        currentUser = getUserInfo(getLoggedUserId());

        if (currentUser == null || currentUser.name == null) {
            logout();
            return null;
        }

        if (getAccessToken() == null) {
            logout();
            return null;
        }

        return currentUser;
    }

    /**
     * Replaces the cached user only when the given user has the logged user's id; any other user
     * is ignored.
     */
    public void setCurrentUser(UserInfo user) {
        if (isCurrentUser(user))
            currentUser = user;
    }

    /**
     * False for null, and for every user while loggedUserId has not been loaded.
     */
    public boolean isCurrentUser(UserInfo user) {
        if (user == null) return false;

        return isLoggedUser(user.id);
    }

    /**
     * Reads the preference once and caches it; a stored null is not cached, so each call reads
     * preferences again until a token is set.
     */
    public String getAccessToken() {
        if (accessToken != null) return accessToken;
        return accessToken = PreferenceManager.getDefaultSharedPreferences(context).getString("com.zenvalio.database.DatabaseManager.SHARED_PREF_ACCESS_TOKEN", null);
    }

    /**
     * Updates the cache at once; apply changes the in-memory preferences immediately and writes to
     * disk in the background.
     */
    public void setAccessToken(String token) {
        accessToken = token;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("com.zenvalio.database.DatabaseManager.SHARED_PREF_ACCESS_TOKEN", token).apply();
    }

    /**
     * Zero, the default when the key is absent, means logged out.
     */
    public long getLoggedInTimestamp() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("com.zenvalio.database.DatabaseManager.LOGGED_IN_TIMESTAMP", 0L);
    }

    public void setLoggedInTimestamp(long timestamp) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("com.zenvalio.database.DatabaseManager.LOGGED_IN_TIMESTAMP", timestamp).apply();
    }

    /**
     * True for any timestamp of zero or below; logout stores zero.
     */
    public boolean isLoggedOut() {
        return getLoggedInTimestamp() <= 0L;
    }

    /**
     * Same lazy caching as getAccessToken: a stored null is read again on every call.
     */
    public String getLoggedUserId() {
        if (loggedUserId != null) return loggedUserId;
        return loggedUserId = PreferenceManager.getDefaultSharedPreferences(context).getString("com.zenvalio.database.DatabaseManager.SHARED_PREF_LOGGED_USER_ID", null);
    }

    public void setLoggedUserId(String user) {
        loggedUserId = user;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("com.zenvalio.database.DatabaseManager.SHARED_PREF_LOGGED_USER_ID", user).apply();
    }

    /**
     * Stores the login in this order: cached user, current time in milliseconds, user id (null
     * when loggedUser is null) and token. The timestamp must be positive for isLoggedOut to return
     * false.
     */
    public void setLoggedInUser(UserInfo loggedUser, String accessToken) {
        currentUser = loggedUser;
        setLoggedInTimestamp(Calendar.getInstance().getTimeInMillis());
        setLoggedUserId(loggedUser != null ? loggedUser.id : null);
        setAccessToken(accessToken);
    }

    /**
     * Clears the session: caches are cleared on a background thread; UI preference keys, upload
     * state, the seen list and shown notifications are reset; attachment garbage collection starts
     * for the user still cached; cached fields are nulled; login keys are reset and matching
     * per-view keys removed in one editor; then all tables, the push token and the Facebook access
     * token are cleared.
     */
    public void logout() {
        final DatabaseManager self = this;
        // clearImageCaches runs on the AsyncTask pool because Glide requires clearDiskCache to be
        // called off the main thread.
        AsyncTask.execute(() -> self.clearImageCaches());

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        sharedPreferences.edit()
                .remove("com.zenvalio.app.ExploreView.SHARED_PREF_LAST_RUN")
                .remove("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN")
                .remove("com.zenvalio.view.FeedView.SHARED_PREF_LAST_REQUEST")
                .remove("com.zenvalio.app.ExploreView.SHARED_PREF_EXPLORE_RESPONSE")
                .remove("com.zenvalio.view.FeedView.SHARED_PREF_CURRENT_TRIPS_JSON")
                .remove("com.zenvalio.app.SHARED_PREF_REMOVED_USERS")
                .remove("com.zenvalio.app.SHARED_PREF_RATING_READY")
                .apply();

        final AppPreferences ap = new AppPreferences(context);
        ap.setLastUploadedFootprintId(null);

        SeenListStore.INSTANCE.clearSeen(context);

        NotificationHelper.getInstance().clearAlertNotification();
        NotificationHelper.getInstance().clearUploadNotification();

        // Must run before currentUser is nulled, since getCurrentUser here returns the cached user
        // instead of reloading it.
        if (currentUser != null)
            AttachmentProcessingService.startGarbageCollection(context, getCurrentUser());
        // In-memory fields are cleared here; the preference copies are reset by the editor below,
        // so later getters read nulls.
        currentUser = null;
        accessToken = null;
        loggedUserId = null;

        final SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong("com.zenvalio.database.DatabaseManager.LOGGED_IN_TIMESTAMP", 0L);
        editor.putString("com.zenvalio.database.DatabaseManager.SHARED_PREF_LOGGED_USER_ID", null);
        editor.putString("com.zenvalio.database.DatabaseManager.SHARED_PREF_ACCESS_TOKEN", null);

        String key;
        // Scans every stored key and removes those matching the listed names or prefixes, for
        // example any key starting with com.zenvalio.tracker. Removals share the editor with the
        // login resets, so one apply commits them together.
        for (java.util.Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {

            key = entry.getKey();

            if (key != null &&
                    (key.contains("com.zenvalio.view.FootprintView.SHARED_PREF_LAST_FOOTPRINT_REQUEST")
                            || key.contains("com.zenvalio.view.TripView.SHARED_PREF_LAST_FOOTPRINTS_REQUEST")
                            || key.startsWith("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST.")
                            || key.equals("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN")
                            || key.equals("com.zenvalio.app.lanreNix.LanreNixView.SHARED_PREF_LAST_REQUEST")
                            || key.equals("com.zenvalio.app.ExploreView.SHARED_PREF_LAST_RUN")
                            || key.equals("com.zenvalio.app.SHARED_PREF_QUERY")
                            || key.startsWith("com.zenvalio.app.DrawerFragment.SHARED_PREF_PATH_JSON.")
                            || key.equals("com.zenvalio.app.SHARED_PREF_RESULTS_COUNT")
                            || key.startsWith("com.zenvalio.tracker")
                            || key.startsWith("com.zenvalio.app.DrawerFragment.SHARED_PREF_USER_STATS."))
            ) {
                editor.remove(key);
            }
        }

        editor.apply();

        // Runs on the calling thread, unlike the cache clearing above.
        clearAllTables();

        PushTokenStore.clearToken(context);

        // Signs out of the Facebook SDK session.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Clears Glide's disk cache and calls the PDF and GPX cache cleaners with 0L.
     */
    private void clearImageCaches() {
        com.bumptech.glide.Glide.get(context).clearDiskCache();
        TempFileCleaner.cleanPdfCache(context, 0L);
        TempFileCleaner.cleanGpxCache(context, 0L);
    }

    /**
     * Deletes every row of each listed table except footprints whose fp_offline is not 0, so
     * footprints not yet uploaded survive logout. The tracker table is left alone, and only
     * SESSION_URI is notified.
     */
    public void clearAllTables() {
        context.getContentResolver().delete(ZenvaLioContentProvider.SESSION_URI, null, null);
        context.getContentResolver().delete(ZenvaLioContentProvider.SUGGESTED_USERS_URI, null, null);
        context.getContentResolver().delete(ZenvaLioContentProvider.MAPS_URI, null, null);
        context.getContentResolver().delete(ZenvaLioContentProvider.COMMENTS_URI, null, null);
        context.getContentResolver().delete(ZenvaLioContentProvider.LIKES_URI, null, null);
        context.getContentResolver().delete(ZenvaLioContentProvider.FOOTPRINT_COORDINATES_URI, null, null);
        context.getContentResolver().delete(ZenvaLioContentProvider.FOLLOWERS_URI, null, null);
        context.getContentResolver().delete(ZenvaLioContentProvider.CONTACTS_URI, null, null);
        context.getContentResolver().delete(ZenvaLioContentProvider.FOLLOWING_URI, null, null);
        context.getContentResolver().delete(ZenvaLioContentProvider.FOOTPRINTS_PROFILE_URI, null, null);
        context.getContentResolver().delete(ZenvaLioContentProvider.PHOTOS_URI, null, null);
        context.getContentResolver().delete(ZenvaLioContentProvider.NEWS_URI, null, null);
        context.getContentResolver().delete(ZenvaLioContentProvider.FOOTPRINTS_URI,
                "fp_offline=?", new String[]{"0"}
        );
        context.getContentResolver().delete(ZenvaLioContentProvider.DIRECT_MESSAGES_URI, null, null);

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.SESSION_URI, null);
    }

    /**
     * User methods
     */

    public void updateUserAsync(final UserInfo user) {
        updateUserAsyncWithMaps(user, null);
    }

    /**
     * Checks init2 on the caller's thread and saves on a new thread.
     */
    public void updateUserAsyncWithMaps(final UserInfo user, final Map[] maps) {
        checkInitialized();

        new Thread(() -> DatabaseManager.this.saveUserWithMaps(user, maps)).start();
    }

    /**
     * Notifies users and maps after updateUser, which also notifies MAPS_URI itself when maps are
     * given.
     */
    private void saveUserWithMaps(UserInfo user, Map[] maps) {
        updateUser(user, maps);

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.SESSION_URI, null);
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.MAPS_URI, null);
    }

    /**
     * Upserts one user row: a partial update matched by ui_user_id, falling back to insertUser
     * when no row matched. Null fields, and the int sentinels followingState 0 and countries -1,
     * are left out so stored values persist. A non-null maps array replaces the user's map list
     * through upsertMaps, deleting that user's maps missing from the array.
     */
    public void updateUser(UserInfo user, Map[] maps) {
        checkInitialized();

        final ContentValues change = new ContentValues();

        // Every write sets ui_status to 1, whatever the user object holds.
        change.put("ui_status", 1);

        // do not update field if null
        if (user.id != null) change.put("ui_user_id", user.id);
        if (user.email != null) change.put("ui_user_email", user.email);
        if (user.name != null) change.put("ui_user_name", user.name);
        if (user.profileUrl != null) change.put("ui_user_profile_url", user.profileUrl);
        // An empty URL string is stored as NULL, clearing the picture; null leaves it unchanged.
        if (user.pictureMsUrl != null)
            change.put("ui_user_picture_ms_url", user.pictureMsUrl.length() == 0 ? null : user.pictureMsUrl);
        if (user.pictureLUrl != null)
            change.put("ui_user_picture_l_url", user.pictureLUrl.length() == 0 ? null : user.pictureLUrl);
        if (user.mapIcon != null) change.put("ui_user_map_icon", user.mapIcon);
        if (user.requestFinished != null) change.put("ui_user_request_finished", user.requestFinished);
        if (user.followingState != 0) change.put("ui_following_state", user.followingState);
        if (user.followerState != 0) change.put("ui_follower_state", user.followerState);
        if (user.firstName != null) change.put("ui_first_name", user.firstName);
        // mapList is stored as Gson JSON text.
        if (user.mapList != null) change.put("ui_user_map_list", new Gson().toJson(user.mapList));
        if (user.webToken != null) change.put("ui_web_token", user.webToken);
        if (user.followingTotal != null) change.put("ui_following_total", user.followingTotal);
        if (user.followersTotal != null) change.put("ui_followers_total", user.followersTotal);
        if (user.followRequests != null) change.put("ui_follow_requests", user.followRequests);
        if (user.countries != -1) change.put("ui_countries", user.countries);
        if (user.statsTrips != null) change.put("ui_stats_trips", user.statsTrips);
        if (user.statsLikes != null) change.put("ui_stats_likes", user.statsLikes);
        if (user.statsBookmarks != null) change.put("ui_stats_bookmarks", user.statsBookmarks);
        if (user.statsViews != null) change.put("ui_stats_views", user.statsViews);
        if (user.statsFootprints != null) change.put("ui_stats_footprints", user.statsFootprints);

        if (user.bio != null) change.put("ui_bio", user.bio);
        if (user.tagline != null) change.put("ui_tagline", user.tagline);
        if (user.website != null) change.put("ui_website", user.website);
        if (user.homebase != null) change.put("ui_homebase", user.homebase);

        if (user.verified != null) change.put("ui_verified", user.verified);
        if (user.premium != null) change.put("ui_premium", user.premium);
        if (user.muted != null) change.put("ui_muted", user.muted);

        String[] where = new String[]{
                user.id,
        };

        int result = context.getContentResolver().update(ZenvaLioContentProvider.SESSION_URI,
                change,
                "ui_user_id = ?", where
        );

        // A zero count means no row with this id exists; the insert then writes the same non-null
        // fields.
        if (result == 0) {
            // if there are not rows to update, the user is not yet inserted, let's create him
            insertUser(user);
        }
        if (maps != null) {
            upsertMaps(maps, user.id, false);

            context.getContentResolver().notifyChange(ZenvaLioContentProvider.MAPS_URI, null);
        }
    }

    /**
     * Inserts a user row with the same null-skipping and sentinel rules as updateUser; blocked is
     * never written. Several callers null verified, premium and muted first, so an insert from a
     * list leaves those flags out.
     */
    private void insertUser(UserInfo user) {
        checkInitialized();

        final ContentValues values = new ContentValues();

        values.put("ui_status", 1);

        // don't insert if null
        if (user.id != null)
            values.put("ui_user_id", user.id);
        if (user.email != null)
            values.put("ui_user_email", user.email);
        if (user.name != null)
            values.put("ui_user_name", user.name);
        if (user.profileUrl != null)
            values.put("ui_user_profile_url", user.profileUrl);
        if (user.pictureMsUrl != null)
            values.put("ui_user_picture_ms_url", user.pictureMsUrl.length() == 0 ? null : user.pictureMsUrl);
        if (user.pictureLUrl != null)
            values.put("ui_user_picture_l_url", user.pictureLUrl.length() == 0 ? null : user.pictureLUrl);
        if (user.mapIcon != null)
            values.put("ui_user_map_icon", user.mapIcon);
        if (user.requestFinished != null)
            values.put("ui_user_request_finished", user.requestFinished);
        if (user.followingState != 0)
            values.put("ui_following_state", user.followingState);
        if (user.followerState != 0)
            values.put("ui_follower_state", user.followerState);
        if (user.firstName != null)
            values.put("ui_first_name", user.firstName);
        if (user.mapList != null)
            values.put("ui_user_map_list", new Gson().toJson(user.mapList));
        if (user.webToken != null)
            values.put("ui_web_token", user.webToken);
        if (user.followingTotal != null)
            values.put("ui_following_total", user.followingTotal);
        if (user.followersTotal != null)
            values.put("ui_followers_total", user.followersTotal);
        if (user.followRequests != null)
            values.put("ui_follow_requests", user.followRequests);
        if (user.countries != -1)
            values.put("ui_countries", user.countries);
        if (user.statsTrips != null)
            values.put("ui_stats_trips", user.statsTrips);
        if (user.statsLikes != null)
            values.put("ui_stats_likes", user.statsLikes);
        if (user.statsBookmarks != null)
            values.put("ui_stats_bookmarks", user.statsBookmarks);
        if (user.statsViews != null)
            values.put("ui_stats_views", user.statsViews);
        if (user.statsFootprints != null)
            values.put("ui_stats_footprints", user.statsFootprints);

        if (user.bio != null)
            values.put("ui_bio", user.bio);
        if (user.tagline != null)
            values.put("ui_tagline", user.tagline);
        if (user.website != null)
            values.put("ui_website", user.website);
        if (user.homebase != null)
            values.put("ui_homebase", user.homebase);
        if (user.verified != null)
            values.put("ui_verified", user.verified);
        if (user.premium != null)
            values.put("ui_premium", user.premium);
        if (user.muted != null)
            values.put("ui_muted", user.muted);

        context.getContentResolver().insert(ZenvaLioContentProvider.SESSION_URI, values);
    }

    /**
     * Stores a batch of server footprints. For each footprint with a mapId, the existing online
     * row is read first to carry fp_in_trip and fp_in_feed into the new values; isMap marks rows
     * in the trip and isFeed stamps feed order. With a null profileUserAppId, userId's old profile
     * links, mapAppId's trip flags and all feed flags are cleared after that read and before the
     * insert, so only rows in this batch keep those marks.
     */
    public void writeFootprints(
            final Footprint[] footprints, final String profileUserAppId, final String mapAppId, final boolean isFeed, final String userId, final String tripPosition
    ) {
        final boolean isMap = mapAppId != null;
        checkInitialized();

        final Uri table = ZenvaLioContentProvider.FOOTPRINTS_URI;

        ContentValues[] list;
        ContentValues[] intermediateList = null;

        Uri intermediateTable = null;

        list = new ContentValues[footprints.length];

        // A userId also links each footprint to that user's profile list at
        // FOOTPRINTS_PROFILE_URI/userId through a parallel array.
        if (userId != null) {
            intermediateTable = Uri.parse(ZenvaLioContentProvider.FOOTPRINTS_PROFILE_URI + "/" + userId);
            intermediateList = new ContentValues[footprints.length];
        }

        // Feed order comes from this start time plus one per footprint: with a start of 1000 the
        // first three footprints get 1000, 1001 and 1002.
        long feedTimestamp = Calendar.getInstance().getTimeInMillis();

        int index = 0;
        for (Footprint footprint : footprints) {

            // Footprints without a map are skipped and do not advance index, so filled entries
            // stay packed at the front of both arrays.
            if (footprint.mapId == null) continue;

            final ContentValues values = new ContentValues();

            // Looks up an online row with the same API id that is already in a trip or in the
            // feed; the second argument is the fp_in_trip value matched.
            final Cursor cursor = context.getContentResolver().query(table,
                    Footprint.SOURCE_COLUMNS,
                    "fp_id_api = ? AND fp_offline = 0 AND (fp_in_trip = ? OR fp_in_feed IS NOT NULL)",
                    new String[]{
                            footprint.localId,
                            "1",
                    },
                    null
            );
            // These values are read before the flags are cleared after the loop, so a footprint
            // keeps its trip or feed mark across the refresh.
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(cursor.getColumnIndex("fp_in_trip")) == 1) {
                    // don't overwrite isInTrip
                    values.put("fp_in_trip", "1");
                }
                if (!cursor.isNull(cursor.getColumnIndex("fp_in_feed"))) {
                    // don't overwrite in_feed
                    values.put("fp_in_feed", cursor.getLong(cursor.getColumnIndex("fp_in_feed")));
                }
            }
            if (cursor != null && !cursor.isClosed()) cursor.close();

            // Put after the carried-over value, so a map batch always marks the row as in the
            // trip.
            if (isMap)
                values.put("fp_in_trip", "1");

            // Replaces any carried-over feed value with the new ordered timestamp.
            if (isFeed) {
                values.put("fp_in_feed", feedTimestamp);
                feedTimestamp++;
            }

            if (footprint.localId != null)
                values.put("fp_id_api", footprint.localId);
            // An empty nextId or prevId is stored as NULL, unlinking the neighbour; null leaves
            // the column out.
            if (footprint.nextId != null)
                values.put("fp_next", TextUtils.isEmpty(footprint.nextId) ? null : footprint.nextId);
            if (footprint.prevId != null)
                values.put("fp_prev", TextUtils.isEmpty(footprint.prevId) ? null : footprint.prevId);
            if (footprint.name != null)
                values.put("fp_name", footprint.name);
            // Unlike the optional fields above, these are put even when null, so the new row holds
            // NULL for them.
            values.put("fp_text", footprint.text);
            values.put("fp_text_private", footprint.textPrivate);

            // Images are serialized into imagesJson only when at least one exists; otherwise
            // fp_images_json is left out.
            if (footprint.images != null && footprint.getImageCount() > 0) {
                footprint.serializeImages();
                values.put("fp_images_json", footprint.imagesJson);
            }

            values.put("fp_admin", footprint.admin);

            values.put("fp_map_id_api", footprint.mapId);
            values.put("fp_map_name", footprint.mapName);
            values.put("fp_user_id_api", footprint.userId);
            values.put("fp_users", footprint.usersJson);

            // Nullable Booleans are stored as 1 or 0, with null counted as false.
            values.put("fp_offline", footprint.offline != null && footprint.offline ? 1 : 0);
            values.put("fp_sync_status", footprint.syncStatus);
            values.put("fp_date_local_string", footprint.dateString);
            values.put("fp_date_utc", footprint.dateUtc);
            values.put("fp_date_local", footprint.dateLocal);
            values.put("fp_day", footprint.day);
            values.put("fp_progress", footprint.progress);
            values.put("fp_seens", footprint.seens);
            values.put("fp_date_full_day", footprint.fullDay != null && footprint.fullDay ? 1 : 0);
            values.put("fp_manual_datetime_flag", footprint.manualDatetimeFlag != null && footprint.manualDatetimeFlag ? 1 : 0);
            values.put("fp_manual_location_flag", footprint.manualLocationFlag != null && footprint.manualLocationFlag ? 1 : 0);

            values.put("fp_lat", footprint.lat);
            values.put("fp_long", footprint.lng);
            values.put("fp_privacy", footprint.privacy);

            if (footprint.archived != null)
                values.put("fp_archived", footprint.archived);
            values.put("fp_ixsatia", footprint.ixsatia);
            if (footprint.privateLinkSecret != null)
                values.put("fp_private_link_secret", footprint.privateLinkSecret);

            values.put("fp_private", footprint.isPrivate != null && footprint.isPrivate ? 1 : 0);
            values.put("fp_planned", footprint.planned != null && footprint.planned ? 1 : 0);
            values.put("fp_hide_on_map", footprint.hideOnMap != null && footprint.hideOnMap ? 1 : 0);
            values.put("fp_push_off", footprint.pushOff != null && footprint.pushOff ? 1 : 0);

            values.put("fp_weather_icon", footprint.weatherIcon);
            values.put("fp_weather_temp", footprint.weatherTemp);
            values.put("fp_altitude", footprint.altitude);

            values.put("fp_placemark", footprint.placemark);
            values.put("fp_location", footprint.location);

            values.put("fp_likes_count", footprint.likesTotal);
            values.put("fp_liked", footprint.liked);
            values.put("fp_bookmarked", footprint.bookmarked);

            values.put("fp_comments_count", footprint.commentsTotal);
            values.put("fp_comments_disabled", footprint.commentsDisabled != null && footprint.commentsDisabled);

            values.put("fp_translate", footprint.translate);
            values.put("fp_translation", footprint.translation);

            values.put("fp_upload_error", footprint.uploadError);
            values.put("fp_comment_text", footprint.commentUrl);
            if (footprint.addons != null)
                values.put("fp_addons", footprint.addons);

            // index, not the loop position, selects the slot, keeping list and intermediateList
            // aligned.
            list[index] = values;

            if (userId != null) {
                final ContentValues intermediate = new ContentValues();

                intermediate.put("pf_fp_id", footprint.localId);
                intermediate.put("pf_u_id", userId);

                intermediateList[index] = intermediate;
            }

            index++;
        }

        // These clears run only without a profileUserAppId. They come after every existing row was
        // read and before the insert, so flags set on this batch are not cleared.
        if (profileUserAppId == null && userId != null) {
            deleteFootprintLinks(userId);
        }
        if (profileUserAppId == null && isMap) {
            clearTripFlags(mapAppId);
        }
        if (profileUserAppId == null && isFeed) {
            clearFeedFlags();
        }

        // list.length equals footprints.length, so the insert and notify run for any non-empty
        // input.
        if (list.length > 0) {
            context.getContentResolver().bulkInsert(table, list);
            context.getContentResolver().notifyChange(table, null);

            // Profile links are inserted after their footprints, then the profile URI is notified.
            if (userId != null) {
                context.getContentResolver().bulkInsert(intermediateTable, intermediateList);
                context.getContentResolver().notifyChange(intermediateTable, null);
            }
        }

        // Stale online footprints are purged on a separate thread after each feed refresh that
        // cleared flags.
        if (profileUserAppId == null && isFeed) {
            new Thread(this::deleteStaleFootprints).start();
        }
    }

    /**
     * Deletes online footprints whose updated_on is older than the current time moved back three
     * calendar months, in milliseconds. Rows with fp_offline 1 are never removed here.
     */
    public void deleteStaleFootprints() {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -3);

        context.getContentResolver().delete(ZenvaLioContentProvider.FOOTPRINTS_URI,
                "updated_on < ? AND fp_offline=?", new String[]{
                        "" + calendar.getTimeInMillis(),
                        "0",
                }
        );
    }

    /**
     * Sets fp_in_feed to NULL on every row that has it, removing all footprints from the feed at
     * once.
     */
    public void clearFeedFlags() {
        final ContentValues values = new ContentValues(1);

        values.putNull("fp_in_feed");

        context.getContentResolver().update(ZenvaLioContentProvider.FOOTPRINTS_URI, values, "fp_in_feed IS NOT NULL", null);
    }

    /**
     * Overwrites every message column of the row with local id dm_id; null Boolean flags become
     * false.
     */
    public void updateDirectMessage(DirectMessage message) {
        final ContentValues values = new ContentValues();

        values.put("dm_id_api", message.idApi);
        values.put("dm_user", message.userInfo.id);
        values.put("dm_text", message.text);
        values.put("dm_timestamp", message.timestamp);
        values.put("dm_show_date", message.showDate != null && message.showDate);
        values.put("dm_self", message.self != null && message.self);
        values.put("dm_unread", message.unread != null && message.unread);
        values.put("dm_status", message.status);

        context.getContentResolver().update(ZenvaLioContentProvider.DIRECT_MESSAGES_URI, values, "dm_id = ?", new String[]{"" + message.id});

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.DIRECT_MESSAGES_URI, null);
    }

    /**
     * Marks the logged user's waypoints up to the given time as uploaded. timestamp is in seconds
     * and stored times in milliseconds, with two seconds of slack: timestamp 100 matches rows with
     * time at most 102000.
     */
    public void markWaypointsUploaded(long timestamp) {
        final ContentValues values = new ContentValues();

        values.put("uploaded", 1);

        context.getContentResolver().update(ZenvaLioContentProvider.TRACKER_URI,
                values,
                "user = ? AND time <= ?",
                new String[]{getLoggedUserId(), "" + (timestamp + 2L) * 1000L}
        );

    }

    /**
     * Removes only the logged user's rows already flagged uploaded, so run it after
     * markWaypointsUploaded.
     */
    public void deleteUploadedWaypoints() {
        context.getContentResolver().delete(ZenvaLioContentProvider.TRACKER_URI,
                "user = ? AND uploaded = ?", new String[]{
                        getLoggedUserId(),
                        "1"
                }
        );
    }

    /**
     * Sets dm_unread to false for the given API ids without notifying. messageIds must hold at
     * least one id, since placeholders cannot build an empty list.
     */
    public void markMessagesReadByIds(String[] messageIds) {
        final ContentValues values = new ContentValues();

        values.put("dm_unread", false);

        context.getContentResolver().update(ZenvaLioContentProvider.DIRECT_MESSAGES_URI,
                values,
                "dm_id_api IN (" + placeholders(messageIds.length) + ')',
                messageIds
        );
    }

    /**
     * Marks read either the messages the user sent or those received from them, chosen by self as
     * "1" or "0". Observers are notified only when self is false.
     */
    public void markMessagesRead(final String userId, final boolean self) {
        final ContentValues values = new ContentValues();

        values.put("dm_unread", false);

        context.getContentResolver().update(ZenvaLioContentProvider.DIRECT_MESSAGES_URI, values, "dm_user = ? AND dm_self = ?", new String[]{userId, self ? "1" : "0"});

        if (!self)
            context.getContentResolver().notifyChange(ZenvaLioContentProvider.DIRECT_MESSAGES_URI, null);
    }

    /**
     * Queries the chat of userId for unread messages from the other side; any matching row returns
     * true, and the cursor is closed on both paths.
     */
    public boolean hasUnreadMessages(final String userId) {
        final Cursor cursor = context.getContentResolver().query(
                Uri.parse(ZenvaLioContentProvider.DIRECT_MESSAGES_CHAT_URI + "/" + userId),
                DirectMessage.PROJECTION,
                "dm_unread = 1 AND dm_self = 0 ",
                null, null
        );
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return false;
    }

    /**
     * Compares with the cached loggedUserId only, without reading preferences; null on either side
     * gives false.
     */
    public boolean isLoggedUser(String userId) {
        if (userId == null) return false;
        if (loggedUserId == null) return false;
        return loggedUserId.equals(userId);
    }

    /**
     * True when the logged user has at least one footprint stored with fp_offline = 1.
     */
    public boolean hasOfflineFootprints() {
        checkInitialized();
        final Uri table = ZenvaLioContentProvider.FOOTPRINTS_URI;
        final String[] select = Footprint.PROJECTION;
        Cursor cursor = context.getContentResolver().query(table,
                select,
                "fp_user_id_api=? AND fp_offline=1", new String[]{
                        getLoggedUserId(),
                },
                null
        );

        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();

        return false;
    }

    /**
     * The user's footprints saved on the device and not uploaded yet (fp_offline=1).
     */
    public List<Footprint> getOfflineFootprints(String userId) {
        checkInitialized();
        final List<Footprint> footprints = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(ZenvaLioContentProvider.FOOTPRINTS_URI,
                Footprint.PROJECTION, "fp_user_id_api=? AND fp_offline=1", new String[]{userId}, null);
        // A null cursor gives an empty list, never null.
        if (cursor == null) return footprints;
        while (cursor.moveToNext()) {
            footprints.add(new Footprint(cursor));
        }
        cursor.close();
        return footprints;
    }

    public void notifyUsersChanged() {
        checkInitialized();

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.SESSION_URI, null);
    }

    /**
     * Synchronous partial update by API id with no offline filter and no notification;
     * writeFootprintValues decides which fields are written.
     */
    public void updateFootprint(final Footprint footprint, final String footprintId) {
        updateFootprintAndNotify(footprint, footprintId, false);
    }

    /**
     * Adds an optional FOOTPRINTS_URI notification; isFeed stays false.
     */
    public void updateFootprintAndNotify(final Footprint footprint, final String footprintId, final boolean notify) {
        updateFootprintNotify(footprint, footprintId, notify, false);
    }

    /**
     * Starts FootprintSaveTask on a new thread with no notification and no callback.
     */
    public void updateFootprintAsync(final Footprint footprint, final String footprintId) {
        updateFootprintAsyncWithCallback(footprint, footprintId, false, null);
    }

    public void updateFootprintAsyncWithCallback(final Footprint footprint, final String footprintId, final boolean notify, final Callback2 callback) {
        new Thread(new FootprintSaveTask(this, footprint, footprintId, notify, callback)).start();
    }

    /**
     * isFeed sets fp_in_feed to 1, not to a timestamp as writeFootprints does.
     */
    public void updateFootprintNotify(final Footprint footprint, final String footprintId, final boolean notify, final boolean isFeed) {
        updateFootprintWhere(footprint, footprintId, null, isFeed);

        if (notify)
            context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_URI, null);
    }

    /**
     * Updates the caller's footprint in memory, then writes a second Footprint that carries only
     * the id, status and error, so other null-guarded columns keep their stored values. A null
     * uploadErrorMsg is skipped by the write, so the stored error stays. FOOTPRINTS_URI is always
     * notified.
     */
    public void updateFootprintSyncStatus(final Footprint footprint, final int syncStatus, final String uploadErrorMsg) {
        footprint.syncStatus = syncStatus;
        footprint.uploadError = uploadErrorMsg;

        final Footprint footprintSync = new Footprint();
        footprintSync.localId = footprint.localId;
        footprintSync.syncStatus = syncStatus;
        footprintSync.uploadError = uploadErrorMsg;

        updateFootprint(footprintSync, footprintSync.localId);
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_URI, null);
    }

    /**
     * Checks init2 on the caller's thread and deletes on a new thread.
     */
    public void deleteDirectMessageAsync(final DirectMessage message) {
        checkInitialized();

        new Thread(() -> DatabaseManager.this.deleteDirectMessage(message)).start();
    }

    /**
     * Deletes by the local row id dm_id, not by the API id.
     */
    private void deleteDirectMessage(DirectMessage message) {
        final String[] where = new String[]{
                "" + message.id,
        };

        context.getContentResolver().delete(ZenvaLioContentProvider.DIRECT_MESSAGES_URI,
                "dm_id = ?",
                where
        );

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.DIRECT_MESSAGES_URI, null);
    }

    public void deleteDirectMessagesAsync(final String userId) {
        checkInitialized();

        new Thread(() -> DatabaseManager.this.deleteDirectMessagesForUser(userId)).start();
    }

    /**
     * Removes the whole conversation with userId.
     */
    private void deleteDirectMessagesForUser(String userId) {
        final String[] where = new String[]{
                userId,
        };

        context.getContentResolver().delete(ZenvaLioContentProvider.DIRECT_MESSAGES_URI,
                "dm_user = ?",
                where
        );

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.DIRECT_MESSAGES_URI, null);
    }

    /**
     * spdyOnly is a three-way filter on fp_offline passed on to updateFootprintWhere.
     */
    public void updateFootprintOnline(final Footprint footprint, final String footprintId, final Boolean spdyOnly, final boolean notify) {
        updateFootprintWhere(footprint, footprintId, spdyOnly, false);

        if (notify)
            context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_URI, null);
    }

    /**
     * Builds the where from the escaped id and an optional fp_offline test: null matches any row
     * with that id, true adds fp_offline = 1 and false adds fp_offline = 0. For id abc and false
     * the clause is fp_id_api = 'abc' AND fp_offline = 0.
     */
    private void updateFootprintWhere(final Footprint footprint, final String footprintId, final Boolean spdyOnly, final boolean isFeed) {
        final String where;
        String baseWhere = "fp_id_api = " + DatabaseUtils.sqlEscapeString(String.valueOf(footprintId));
        where = spdyOnly == null
                ? baseWhere
                : baseWhere + " AND fp_offline = " + (spdyOnly ? 1 : 0);

        writeFootprintValues(footprint, where, null, isFeed);
    }

    /**
     * Partial update of the footprints matching where: a field is written only when non-null, so
     * callers pass a Footprint holding just the fields to change. fp_altitude is put in every
     * case. A non-null timestamp sets updated_on.
     */
    private void writeFootprintValues(final Footprint footprint, final String where, final Long timestamp, final boolean isFeed) {
        checkInitialized();
        final Uri table = ZenvaLioContentProvider.FOOTPRINTS_URI;

        final ContentValues values = new ContentValues();

        if (footprint.localId != null)
            values.put("fp_id_api", footprint.localId);
        if (footprint.nextId != null)
            values.put("fp_next", TextUtils.isEmpty(footprint.nextId) ? null : footprint.nextId);
        if (footprint.prevId != null)
            values.put("fp_prev", TextUtils.isEmpty(footprint.prevId) ? null : footprint.prevId);
        // Booleans are stored as 1 or 0 here, while null leaves the column alone.
        if (footprint.admin != null)
            values.put("fp_admin", footprint.admin ? 1 : 0);
        // The name is trimmed, and a blank name is stored as NULL.
        if (footprint.name != null)
            values.put("fp_name", footprint.name.trim().length() == 0 ? null : footprint.name.trim());
        if (footprint.text != null)
            values.put("fp_text", footprint.text);
        if (footprint.textPrivate != null)
            values.put("fp_text_private", footprint.textPrivate);

        // Unlike writeFootprints, a non-null but empty image list is also serialized and written.
        if (footprint.images != null) {
            footprint.serializeImages();
            values.put("fp_images_json", footprint.imagesJson);
        }

        if (footprint.mapId != null)
            values.put("fp_map_id_api", footprint.mapId);
        if (footprint.mapName != null)
            values.put("fp_map_name", footprint.mapName);
        if (footprint.userId != null)
            values.put("fp_user_id_api", footprint.userId);
        if (footprint.usersJson != null)
            values.put("fp_users", footprint.usersJson);

        if (footprint.lat != null)
            values.put("fp_lat", footprint.lat);
        if (footprint.lng != null)
            values.put("fp_long", footprint.lng);
        if (footprint.privacy != null)
            values.put("fp_privacy", footprint.privacy);

        if (footprint.archived != null)
            values.put("fp_archived", footprint.archived);

        if (footprint.ixsatia != null)
            values.put("fp_ixsatia", footprint.ixsatia);
        if (footprint.privateLinkSecret != null)
            values.put("fp_private_link_secret", footprint.privateLinkSecret);

        if (footprint.hideOnMap != null)
            values.put("fp_hide_on_map", footprint.hideOnMap ? 1 : 0);
        if (footprint.weatherIcon != null)
            values.put("fp_weather_icon", footprint.weatherIcon);
        if (footprint.weatherTemp != null)
            values.put("fp_weather_temp", footprint.weatherTemp);
        values.put("fp_altitude", footprint.altitude);

        if (footprint.pushOff != null)
            values.put("fp_push_off", footprint.pushOff ? 1 : 0);
        if (footprint.isPrivate != null)
            values.put("fp_private", footprint.isPrivate ? 1 : 0);
        if (footprint.planned != null)
            values.put("fp_planned", footprint.planned ? 1 : 0);

        if (footprint.dateString != null)
            values.put("fp_date_local_string", footprint.dateString);
        if (footprint.dateUtc != null)
            values.put("fp_date_utc", footprint.dateUtc);
        if (footprint.day != null)
            values.put("fp_day", footprint.day);
        if (footprint.progress != null)
            values.put("fp_progress", footprint.progress);
        if (footprint.seens != null)
            values.put("fp_seens", footprint.seens);
        if (footprint.dateLocal != null)
            values.put("fp_date_local", footprint.dateLocal);
        if (footprint.fullDay != null)
            values.put("fp_date_full_day", footprint.fullDay ? 1 : 0);
        if (footprint.manualDatetimeFlag != null)
            values.put("fp_manual_datetime_flag", footprint.manualDatetimeFlag ? 1 : 0);
        if (footprint.manualLocationFlag != null)
            values.put("fp_manual_location_flag", footprint.manualLocationFlag ? 1 : 0);

        if (footprint.offline != null)
            values.put("fp_offline", footprint.offline ? 1 : 0);
        if (isFeed)
            values.put("fp_in_feed", 1);

        if (footprint.syncStatus != null)
            values.put("fp_sync_status", footprint.syncStatus);

        if (footprint.placemark != null)
            values.put("fp_placemark", footprint.placemark);
        if (footprint.location != null)
            values.put("fp_location", footprint.location);

        if (timestamp != null)
            values.put("updated_on", timestamp);

        if (footprint.likesTotal != null)
            values.put("fp_likes_count", footprint.likesTotal);
        if (footprint.liked != null)
            values.put("fp_liked", footprint.liked);
        if (footprint.bookmarked != null)
            values.put("fp_bookmarked", footprint.bookmarked);
        if (footprint.commentsTotal != null)
            values.put("fp_comments_count", footprint.commentsTotal);
        if (footprint.commentsDisabled != null)
            values.put("fp_comments_disabled", footprint.commentsDisabled);
        if (footprint.translate != null)
            values.put("fp_translate", footprint.translate);
        if (footprint.translation != null)
            values.put("fp_translation", footprint.translation);
        if (footprint.uploadError != null)
            values.put("fp_upload_error", footprint.uploadError);
        if (footprint.commentUrl != null)
            values.put("fp_comment_text", footprint.commentUrl);
        if (footprint.addons != null)
            values.put("fp_addons", footprint.addons);

        // No selection arguments, so where must already be a complete SQL fragment.
        context.getContentResolver().update(table,
                values,
                where,
                null
        );
    }

    /**
     * Removes every profile link of that user; the footprint rows themselves stay.
     */
    public void deleteFootprintLinks(final String profileUserId) {
        context.getContentResolver().delete(Uri.parse(ZenvaLioContentProvider.FOOTPRINTS_PROFILE_URI + "/" + profileUserId), null, null);
    }

    /**
     * Deletes all footprints of the map, online and offline, on a new thread.
     */
    public void deleteMapFootprints(final String mapId) {
        deleteMapFootprintsAsync(mapId, false);
    }

    public void deleteMapFootprintsAsync(final String mapId, final boolean spdyOnly) {
        new Thread(() -> deleteMapFootprintRows(spdyOnly, mapId)).start();
    }

    /**
     * spdyOnly true limits the delete to fp_offline = 1 rows; false passes no where and removes
     * every footprint under FOOTPRINTS_URI/mapId. Observers are notified only when a row was
     * deleted.
     */
    private void deleteMapFootprintRows(boolean spdyOnly, final String mapId) {
        final String where = spdyOnly ? "fp_offline= 1" : null;
        Uri table = ZenvaLioContentProvider.FOOTPRINTS_URI;
        final Uri byMap = Uri.parse(table + "/" + mapId);
        int count = context.getContentResolver().delete(byMap, where, null);
        if (count > 0) {
            context.getContentResolver().notifyChange(byMap, null);
            context.getContentResolver().notifyChange(table, null);
            context.getContentResolver().notifyChange(ZenvaLioContentProvider.MAPS_URI, null);
        }
    }

    /**
     * Deletes under mapsLock so it cannot interleave with an upsert, then notifies maps and users.
     */
    public void deleteMapRow(final String appId) {
        synchronized (mapsLock) {
            checkInitialized();

            context.getContentResolver().delete(ZenvaLioContentProvider.MAPS_URI, "um_id_api=" + DatabaseUtils.sqlEscapeString(String.valueOf(appId)), null);

            context.getContentResolver().notifyChange(ZenvaLioContentProvider.MAPS_URI, null);
            context.getContentResolver().notifyChange(ZenvaLioContentProvider.SESSION_URI, null);
        }
    }

    public void deleteFollowerAsync(final String followerUserId) {
        new Thread(() -> DatabaseManager.this.deleteFollower(followerUserId)).start();
    }

    /**
     * Removes one follower of the logged user; getCurrentUser must return a user, which needs an
     * active login. Notifies only when a row was removed.
     */
    private void deleteFollower(String followerUserId) {
        final String[] where = new String[]{
                "followers",
                getCurrentUser().id,
                followerUserId,
        };

        int res = context.getContentResolver().delete(ZenvaLioContentProvider.FOLLOWERS_URI,
                "type=? and user_id=? and follow_user_id=?",
                where
        );

        if (res > 0) {
            context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOLLOWERS_URI, null);
        }
    }

    /**
     * Looks up by API id without an offline filter.
     */
    public Footprint getFootprint(final String appId) {
        return getFootprintByOffline(appId, null);
    }

    /**
     * Returns the first row matching the API id and the optional fp_offline filter, or null when
     * appId is null or nothing matches.
     */
    public Footprint getFootprintByOffline(final String appId, Boolean spdyOnly) {
        checkInitialized();

        Footprint footprint = null;

        if (appId == null) return null;

        final Uri table = ZenvaLioContentProvider.FOOTPRINTS_URI;
        final String where = spdyOnly != null ? "fp_id_api = ? AND fp_offline = " + (spdyOnly ? "1" : "0") : "fp_id_api = ?";
        final String[] selection = new String[]{
                appId,
        };

        final Cursor cursor = context.getContentResolver().query(table, Footprint.PROJECTION, where, selection, null);

        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {
            footprint = new Footprint(cursor);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return footprint;
    }

    /**
     * Deletes the news row with this API id and notifies NEWS_URI.
     */
    public void deleteNotification(String notificationId) {
        String where = "ns_id_api = " + notificationId;

        context.getContentResolver().delete(ZenvaLioContentProvider.NEWS_URI,
                where,
                null
        );
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.NEWS_URI, null);
    }

    // Load from database
    public Map getMap(String appId) {
        // Returns the first map row with this API id, or null; the cursor is closed in every case.
        checkInitialized();
        final Uri table = ZenvaLioContentProvider.MAPS_URI;
        final String where = "um_id_api = ?";
        final String[] selectionArgs = new String[]{
                appId
        };
        Map map = null;

        final Cursor cursor = context.getContentResolver().query(table, Map.MAP_PROJECTION, where, selectionArgs, null);
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {
            map = new Map(cursor);
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();

        return map;
    }

    /**
     * Builds the comma-separated ? markers for an IN clause: 3 gives ?,?,?. length must be at
     * least 1; 0 asks StringBuilder for capacity -1 and throws.
     */
    private String placeholders(final int length) {
        final StringBuilder sql = new StringBuilder(length * 2 - 1);
        sql.append('?');
        for (int i = 1; i < length; i++)
            sql.append(",?");
        return sql.toString();
    }

    /**
     * Sets fp_in_trip to 0 on the map's online footprints; offline rows keep their flag.
     */
    public void clearTripFlags(final String mapAppId) {
        final ContentValues values = new ContentValues(1);

        values.put("fp_in_trip", "0");

        context.getContentResolver().update(ZenvaLioContentProvider.FOOTPRINTS_URI, values, "fp_map_id_api = ? AND fp_offline = ?", new String[]{mapAppId, "0"});
    }

    /**
     * Reads one user row by id, or null when none exists.
     */
    public UserInfo getUserInfo(final String appId) {
        checkInitialized();

        final Uri table = ZenvaLioContentProvider.SESSION_URI;
        final String where = "ui_user_id=?";
        final String[] selectionArgs = new String[]{
                appId
        };
        UserInfo user = null;
        Cursor cursor;
        cursor = context.getContentResolver().query(table, UserInfo.PROJECTION, where, selectionArgs, null);

        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            user = new UserInfo(cursor);
        }

        if (cursor != null && !cursor.isClosed()) cursor.close();

        return user;
    }

    /**
     * Returns the stored version of userInfo when a row with the same id exists, otherwise the
     * object passed in, so a non-null userInfo always yields a user.
     */
    public UserInfo resolveUser(final UserInfo userInfo) {
        checkInitialized();

        final Uri table = ZenvaLioContentProvider.SESSION_URI;
        final String where = "ui_user_id=?";
        final String[] selectionArgs = new String[]{
                userInfo.id
        };
        UserInfo user = null;
        Cursor cursor;
        cursor = context.getContentResolver().query(table, UserInfo.PROJECTION, where, selectionArgs, null);

        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            user = new UserInfo(cursor);
        }

        if (cursor != null && !cursor.isClosed()) cursor.close();

        return user != null && TextUtils.equals(user.id, userInfo.id) ? user : userInfo;
    }

    /**
     * Waypoint table methods
     */
    public boolean insertLocation(String userId, String mapId, Location location, String transport) {
        // Stores one tracker waypoint for the user and map and returns true; returns false without
        // writing when either id is null.
        if (mapId == null) return false;
        if (userId == null) return false;

        checkInitialized();

        final ContentValues values = new ContentValues();
        // Six decimal places with an English decimal point whatever the device locale: latitude
        // 48.85661394 is stored as 48.856614.
        final DecimalFormat decimalformat = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

        values.put("user", userId);
        values.put("map", mapId);
        values.put("lat", decimalformat.format(location.getLatitude()));
        values.put("lng", decimalformat.format(location.getLongitude()));
        values.put("time", location.getTime());
        values.put("transport", transport);
        // Missing readings use sentinels, speed -1 and altitude -9999; speed, altitude and
        // accuracy are rounded to whole numbers.
        values.put("speed", location.hasSpeed() ? Math.round(location.getSpeed()) : -1);
        values.put("altitude", location.hasAltitude() ? Math.round(location.getAltitude()) : -9999L);
        values.put("x_acc", Math.round(location.getAccuracy()));
        // Vertical accuracy exists from API 26 on and is stored only when the fix has it;
        // otherwise y_acc is left unset.
        if (Build.VERSION.SDK_INT >= 26) {
            if (location.hasVerticalAccuracy()) {
                values.put("y_acc", Math.round(location.getVerticalAccuracyMeters()));
            }
        }

        context.getContentResolver().insert(ZenvaLioContentProvider.TRACKER_URI, values);
        // Notifies the coordinates URI, not TRACKER_URI.
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINT_COORDINATES_URI, null);

        return true;
    }

    /**
     * Returns the logged user's waypoints ordered by time, for one map or for all maps when mapId
     * is null. An empty result returns null, not an empty array.
     */
    public Waypoint[] getWaypoints(String mapId) {
        checkInitialized();

        final Uri table = ZenvaLioContentProvider.TRACKER_URI;
        final String where;
        final String[] selectionArgs;
        if (mapId != null) {
            where = "map = ? AND user = ?";
            selectionArgs = new String[]{
                    mapId,
                    getLoggedUserId()
            };
        } else {
            where = "user = ?";
            selectionArgs = new String[]{
                    getLoggedUserId()
            };
        }

        Waypoint[] waypoints = null;
        Cursor cursor = context.getContentResolver().query(table, new String[]{
                "id",
                "user",
                "map",
                "lat",
                "lng",
                "time",
                "speed",
                "altitude",
                "x_acc",
                "y_acc",
                "transport",
        }, where, selectionArgs, "time ASC");

        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {
            waypoints = new Waypoint[cursor.getCount()];

            while (!cursor.isAfterLast()) {
                Waypoint waypoint = new Waypoint(cursor);
                // The cursor position doubles as the array index, so the array keeps the time
                // order.
                waypoints[cursor.getPosition()] = waypoint;

                cursor.moveToNext();
            }
        }

        if (cursor != null && !cursor.isClosed()) cursor.close();

        return waypoints;
    }

    /**
     * Builds the upload payload from the logged user's waypoints not yet uploaded, oldest first.
     * Time goes from milliseconds to rounded seconds, so 1500 becomes 2. Returns null when nothing
     * is pending.
     */
    public JSONArray getUnuploadedWaypointsJson() {
        checkInitialized();

        final Uri table = ZenvaLioContentProvider.TRACKER_URI;
        final String where = "user = ? AND uploaded = ?";
        final String[] selectionArgs = new String[]{
                getLoggedUserId(),
                "0"
        };
        JSONArray waypointList = null;
        JSONObject waypoint;
        Cursor cursor = context.getContentResolver().query(table, new String[]{
                "user",
                "map",
                "lat",
                "lng",
                "time",
                "speed",
                "altitude",
                "transport",
                "x_acc",
                "y_acc",
        }, where, selectionArgs, "time ASC");

        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {
            waypointList = new JSONArray();
            int i = 0;
            // A JSONException ends the loop; waypoints added before it are still returned.
            try {
                while (!cursor.isAfterLast()) {
                    // Stops once i exceeds 500, so one payload holds at most 501 waypoints; the
                    // rest wait for a later call.
                    if (i > 500) break;

                    waypoint = new JSONObject();
                    waypoint.put("trip", cursor.getString(cursor.getColumnIndex("map")));
                    waypoint.put("lat", cursor.getDouble(cursor.getColumnIndex("lat")));
                    waypoint.put("lng", cursor.getDouble(cursor.getColumnIndex("lng")));
                    waypoint.put("time", Math.round(cursor.getLong(cursor.getColumnIndex("time")) / 1000D));
                    waypoint.put("speed", cursor.getInt(cursor.getColumnIndex("speed")));
                    waypoint.put("alt", cursor.getInt(cursor.getColumnIndex("altitude")));
                    waypoint.put("x_acc", cursor.getInt(cursor.getColumnIndex("x_acc")));
                    waypoint.put("y_acc", cursor.getInt(cursor.getColumnIndex("y_acc")));

                    String transport = cursor.getString(cursor.getColumnIndex("transport"));
                    // transport is sent only when stored.
                    if (transport != null) {
                        waypoint.put("transport", transport);
                    }

                    waypointList.put(waypoint);

                    cursor.moveToNext();
                    i++;
                }
            } catch (JSONException e) {
            }
        }

        if (cursor != null && !cursor.isClosed()) cursor.close();

        if (waypointList == null || waypointList.length() == 0) return null;
        return waypointList;
    }

    /**
     * Moves a map in the ordering with an update of empty values sent to a URI that encodes
     * direction and step: index 3 targets MAPS_INCREMENT_URI/3 and index -2 targets
     * MAPS_DECREMENT_URI/2. A null mapId does nothing.
     */
    public void updateMapOrder(final String mapId, final int index) {
        checkInitialized();

        if (mapId == null) return;

        final Uri table = Uri.parse((index >= 0 ? ZenvaLioContentProvider.MAPS_INCREMENT_URI + "/" :
                ZenvaLioContentProvider.MAPS_DECREMENT_URI + "/") + Math.abs(index));
        final String[] selectionArgs = new String[]{
                mapId
        };

        final ContentValues values = new ContentValues();

        context.getContentResolver().update(table,
                values,
                "um_id_api=?",
                selectionArgs
        );

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.MAPS_URI, null);
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.SESSION_URI, null);
    }

    /**
     * Runs updateMapOrder on a new thread.
     */
    public void updateMapOrderAsync(final String mapId, final int index) {
        new Thread(() -> DatabaseManager.this.updateMapOnlineStatus(mapId, index)).start();
    }

    private void updateMapOnlineStatus(String mapAppId, int index) {
        updateMapOrder(mapAppId, index);
    }

    /**
     * Checks init2 on the caller's thread and replaces the likes on a new thread.
     */
    public void replaceLikesAsync(final Like[] likes, final Footprint footprint) {
        checkInitialized();

        new Thread(() -> DatabaseManager.this.replaceLikes(likes, footprint)).start();
    }

    /**
     * Replaces the likes of one footprint. The footprint id used for the delete is the one on the
     * last like, or the footprint's local id when there are none. Users are deduplicated by id
     * before insert, and the like count is written only when it differs from footprint.likesTotal.
     */
    private void replaceLikes(Like[] likes, Footprint footprint) {
        final Uri table = ZenvaLioContentProvider.LIKES_URI;

        ContentValues[] list;
        list = new ContentValues[likes.length];

        UserInfo user;
        String footprintId = null;
        final HashMap<String, UserInfo> userMap = new HashMap<>();

        for (int i = 0; i < likes.length; i++) {
            final Like like = likes[i];
            final ContentValues values = new ContentValues();

            // verified, premium and muted are nulled on the caller's user objects so insertUser
            // leaves them out.
            values.put("l_ui_id", like.userInfo.id);
            values.put("l_fp_id", like.footprintId);

            like.userInfo.verified = null;
            like.userInfo.premium = null;
            like.userInfo.muted = null;

            // Keyed by user id, so a user who appears in several likes is inserted once, from the
            // last object seen.
            userMap.put(like.userInfo.id, like.userInfo);
            footprintId = like.footprintId;

            list[i] = values;
        }

        if (footprintId == null)
            footprintId = footprint.localId;

        // The delete uses the last like's footprint id, so the whole array must belong to one
        // footprint.
        context.getContentResolver().delete(table,
                "l_fp_id=?",
                new String[]{footprintId}
        );

        if (likes.length > 0) {
            context.getContentResolver().bulkInsert(table, list);
        } else {
            // With no likes nothing is inserted, but observers still learn of the deletion.
            context.getContentResolver().notifyChange(table, null);
        }

        for (final java.util.Map.Entry<String, UserInfo> dictEntry: userMap.entrySet()) {
            user = dictEntry.getValue();

            insertUser(user);
        }

        if (userMap.values().size() > 0) {
            context.getContentResolver().notifyChange(ZenvaLioContentProvider.SESSION_URI, null);
        }

        // A Footprint carrying only likesTotal, used as a partial update.
        Footprint update2 = new Footprint();
        update2.likesTotal = likes.length;

        context.getContentResolver().notifyChange(table, null);

        // footprint.likesTotal must not be null; when it already equals the new count no footprint
        // write happens.
        if (!footprint.likesTotal.equals(update2.likesTotal)) {
            updateFootprint(update2, footprintId);
            context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_URI, null);
        }
    }

    /**
     * Checks init2 on the caller's thread and inserts on a new thread.
     */
    public void insertCommentAsync(final Comment comment, final int index, final int commentCount) {
        checkInitialized();

        new Thread(() -> DatabaseManager.this.insertComment(comment, index, commentCount)).start();
    }

    /**
     * Inserts one comment, then updates the count it affects. index -1 sets the footprint's
     * commentsTotal to commentCount. Otherwise, when the comment has an image file, that image's
     * comment count is set. A comment with neither only notifies COMMENTS_URI.
     */
    private void insertComment(Comment comment, int index, int commentCount) {
        final Uri table = ZenvaLioContentProvider.COMMENTS_URI;

        final ContentValues values = new ContentValues();

        values.put("c_id_api", comment.id);
        values.put("c_text", comment.text);
        values.put("c_date", comment.date);
        values.put("c_fp_id", comment.fpId);
        values.put("c_img_file", comment.imgFilename);
        values.put("c_parent", comment.parentId);
        values.put("c_ui_attachment_url", comment.attachmentUrl);
        values.put("c_ui_attachment_filename", comment.attachmentFilename);
        values.put("c_ui_attachment_is_video", comment.isVideo);
        values.put("c_status", comment.deleteStatus);
        if (comment.userInfo != null)
            values.put("c_ui_id", comment.userInfo.id);

        context.getContentResolver().insert(table, values);

        context.getContentResolver().notifyChange(table, null);

        if (index == -1) {
            final Footprint footprint = new Footprint();
            footprint.commentsTotal = commentCount;
            updateFootprint(footprint, comment.fpId);
        } else if (comment.imgFilename != null) {
            updateFootprintImageIndex(comment.fpId, comment.imgFilename, commentCount);
        } else return;
        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_URI, null);
    }

    /**
     * Checks init2 on the caller's thread and replaces the comments on a new thread.
     */
    public void replaceCommentsAsync(final Comment[] comments, final Footprint footprint, final int index, final String imageFile) {
        checkInitialized();

        new Thread(() -> DatabaseManager.this.replaceComments(comments, index, imageFile, footprint)).start();
    }

    /**
     * Replaces a comment list: with index -1 every comment of the footprint, otherwise every
     * comment on imageFile. The footprint id comes from the last comment, falling back to
     * footprint.localId. Afterwards the footprint's commentsTotal or the image's count is set to
     * comments.length.
     */
    private void replaceComments(Comment[] comments, int index, String imageFile, Footprint footprint) {
        final Uri table = ZenvaLioContentProvider.COMMENTS_URI;

        ContentValues[] list;
        list = new ContentValues[comments.length];

        Comment comment;
        UserInfo user;
        String footprintId = null;
        final HashMap<String, UserInfo> userMap = new HashMap<>();

        for (int i = 0; i < comments.length; i++) {
            comment = comments[i];
            final ContentValues values = new ContentValues();

            values.put("c_id_api", comment.id);
            values.put("c_text", comment.text);
            values.put("c_date", comment.date);
            values.put("c_fp_id", comment.fpId);
            values.put("c_img_file", comment.imgFilename);
            values.put("c_parent", comment.parentId);
            values.put("c_ui_attachment_url", comment.attachmentUrl);
            values.put("c_ui_attachment_filename", comment.attachmentFilename);
            values.put("c_ui_attachment_is_video", comment.isVideo);
            values.put("c_status", comment.deleteStatus);
            // Users are collected by id so each is inserted once, with premium, muted, verified
            // and blocked nulled on the caller's objects first.
            if (comment.userInfo != null) {
                values.put("c_ui_id", comment.userInfo.id);

                comment.userInfo.premium = null;
                comment.userInfo.muted = null;
                comment.userInfo.verified = null;
                comment.userInfo.blocked = null;

                userMap.put(comment.userInfo.id, comment.userInfo);
            }

            footprintId = comment.fpId;

            list[i] = values;
        }

        final String where;
        final String[] selectValues;
        if (index == -1) {
            if (footprintId == null) footprintId = footprint.localId;
            where = "c_fp_id=?";
            selectValues = new String[]{
                    footprintId
            };
        } else {
            where = "c_img_file=?";
            selectValues = new String[]{
                    imageFile
            };
        }

        // Delete before insert so the stored list equals the array; an empty array leaves it
        // empty.
        context.getContentResolver().delete(table,
                where,
                selectValues
        );

        if (comments.length > 0) {
            context.getContentResolver().bulkInsert(table, list);
        }

        for (final java.util.Map.Entry<String, UserInfo> dictEntry: userMap.entrySet()) {
            user = dictEntry.getValue();

            insertUser(user);
        }

        if (userMap.values().size() > 0) context.getContentResolver().notifyChange(ZenvaLioContentProvider.SESSION_URI, null);

        // Needed for the image branch, where the fallback above was not applied.
        if (footprintId == null) footprintId = footprint.localId;

        context.getContentResolver().notifyChange(table, null);

        if (index == -1) {
            final Footprint update = new Footprint();
            update.commentsTotal = comments.length;

            // Returns early when the count is unchanged; COMMENTS_URI has already been notified. A
            // null footprint.commentsTotal counts as changed.
            if (update.commentsTotal.equals(footprint.commentsTotal)) return;

            updateFootprint(update, footprintId);
        } else updateFootprintImageIndex(footprintId, imageFile, comments.length);

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_URI, null);
    }

    public void updateCommentAsync(final Comment comment) {
        new Thread(() -> DatabaseManager.this.updateCommentAndNotify(comment)).start();
    }

    private void updateCommentAndNotify(Comment comment) {
        updateComment(comment);

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.COMMENTS_URI, null);
    }

    /**
     * Partial update by c_id_api. c_status is always written; the three attachment columns are
     * written together only when attachmentUrl is non-null.
     */
    private void updateComment(Comment comment) {
        checkInitialized();

        final Uri table = ZenvaLioContentProvider.COMMENTS_URI;
        final ContentValues values = new ContentValues();

        values.put("c_status", comment.deleteStatus);
        if (comment.date != null)
            values.put("c_date", comment.date);
        if (comment.text != null)
            values.put("c_text", comment.text);
        if (comment.fpId != null)
            values.put("c_fp_id", comment.fpId);
        if (comment.imgFilename != null)
            values.put("c_img_file", comment.imgFilename);
        if (comment.parentId != null)
            values.put("c_parent", comment.parentId);
        if (comment.attachmentUrl != null) {
            values.put("c_ui_attachment_url", comment.attachmentUrl);
            values.put("c_ui_attachment_filename", comment.attachmentFilename);
            values.put("c_ui_attachment_is_video", comment.isVideo);
        }
        if (comment.userInfo != null)
            values.put("c_ui_id", comment.userInfo.id);

        context.getContentResolver().update(table, values, "c_id_api = ?", new String[]{comment.id});
    }

    /**
     * Deletes rows whose c_parent equals commentBelongsToFp, then deletes through
     * COMMENTS_URI/commentBelongsToFp. When that removed rows and commentIndex is positive, the
     * count becomes commentIndex minus the replies minus one: 10 with two replies gives 7. A null
     * commentId updates the footprint's commentsTotal; otherwise commentId is passed as the image
     * name to updateFootprintImageIndex.
     */
    private void deleteCommentsForFootprint(final String commentBelongsToFp, final int commentIndex, final String commentId, final String fpId) {
        String where = "c_parent = ?";

        String[] values = new String[]{
                commentBelongsToFp
        };

        int rows = context.getContentResolver().delete(ZenvaLioContentProvider.COMMENTS_URI,
                where,
                values
        );

        Uri uri = Uri.parse(ZenvaLioContentProvider.COMMENTS_URI + "/" + commentBelongsToFp);

        int result = context.getContentResolver().delete(uri, null, null);

        // Counts are adjusted and observers notified only when the second delete removed rows.
        if (result > 0) {
            context.getContentResolver().notifyChange(uri, null);

            if (commentIndex > 0) {
                if (commentId == null) {
                    Footprint footprint = new Footprint();
                    footprint.commentsTotal = commentIndex - (rows + 1);
                    updateFootprint(footprint, fpId);
                } else {
                    updateFootprintImageIndex(fpId, commentId, commentIndex - (rows + 1));
                }
                context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_URI, null);
            }
        }
    }

    /**
     * Runs deleteCommentsForFootprint on a new thread; its arguments come in a different order
     * from this method's.
     */
    public void deleteCommentsInBackground(final String commentBelongsToFp, final String fpId, final int commentIndex, final String commentId) {
        new Thread(() -> deleteCommentsForFootprint(commentBelongsToFp, commentIndex, commentId, fpId)).start();
    }

    /**
     * Reloads the footprint, sets commentsTotal on the image whose filename equals imageName, and
     * writes the whole footprint back through updateFootprint, which reserializes the images.
     * imageName must not be null. Nothing is written when the footprint or the image is missing.
     */
    private void updateFootprintImageIndex(final String fpId, final String imageName, final int commentIndex) {
        checkInitialized();

        if (fpId == null) return;

        final Uri table = ZenvaLioContentProvider.FOOTPRINTS_URI;
        final String[] selectArgs = new String[]{fpId};
        final Cursor cursor = context.getContentResolver().query(table, Footprint.PROJECTION, "fp_id_api = ?", selectArgs, null);

        if (cursor != null && !cursor.isClosed()) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                Footprint footprint = new Footprint(cursor);
                if (footprint.images != null) {
                    for (Object image : footprint.images) {
                        // Elements of images are cast to ImageMetaData.
                        ImageMetaData metaData = (ImageMetaData) image;
                        if (imageName.equals(metaData.filename)) {
                            metaData.commentsTotal = commentIndex;
                            updateFootprint(footprint, fpId);
                            break;
                        }
                    }
                }
            }
            cursor.close();
        }
    }

    public void resetSyncStatusAsync() {
        checkInitialized();

        new Thread(() -> DatabaseManager.this.resetSyncStatus()).start();
    }

    /**
     * Sets fp_sync_status to 0 on every footprint whose status is neither 0 nor 4: a row at 2
     * becomes 0, a row at 4 is kept.
     */
    private void resetSyncStatus() {
        final ContentValues values = new ContentValues();

        values.put("fp_sync_status", 0);

        context.getContentResolver().update(ZenvaLioContentProvider.FOOTPRINTS_URI, values,
                "fp_sync_status!= ? and fp_sync_status!= ?", new String[]{"0", "4"});

        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_URI, null);
    }

    /**
     * Checks init2 on the caller's thread and replaces the coordinates on a new thread.
     */
    public void replaceCoordinatesAsync(final FootprintCoordinate[] coordinates, final String userId, final String mapId, final String placeId, final TaskCallback callback) {
        checkInitialized();

        new Thread(() -> DatabaseManager.this.replaceCoordinates(userId, mapId, placeId, coordinates, callback)).start();
    }

    /**
     * Replaces coordinates for one scope. The delete uses the first non-null of userId, mapId and
     * placeId; when all are null nothing is deleted and the new rows are added. callback must not
     * be null and runs on this worker thread after the write.
     */
    private void replaceCoordinates(final String userId, final String mapId, final String placeId, final FootprintCoordinate[] coordinates, final TaskCallback callback) {
        final Uri table = ZenvaLioContentProvider.FOOTPRINT_COORDINATES_URI;

        if (userId != null) {
            context.getContentResolver().delete(table, "user_id=?", new String[]{userId});
        } else if (mapId != null) {
            context.getContentResolver().delete(table, "map_id=?", new String[]{mapId});
        } else if (placeId != null) {
            context.getContentResolver().delete(table, "place_id=?", new String[]{placeId});
        }

        if (coordinates.length == 0) {
            context.getContentResolver().notifyChange(table, null);
            callback.execute();
            return;
        }

        final ContentValues[] list = new ContentValues[coordinates.length];

        for (int i = 0; i < coordinates.length; i++) {
            final FootprintCoordinate coordinate = coordinates[i];
            if (coordinate == null) continue;

            final ContentValues values = new ContentValues();

            values.put("lat", coordinate.lat);
            values.put("lng", coordinate.lng);
            values.put("icon", coordinate.icon);
            values.put("name", coordinate.name);
            values.put("footprint_id", coordinate.footprintId);
            // All three scope ids are written into every row, so a later delete by whichever one
            // is given finds these rows.
            values.put("user_id", userId);
            values.put("planned", coordinate.planned);
            values.put("map_id", mapId);
            values.put("place_id", placeId);
            values.put("date_utc", coordinate.dateUtc);
            values.put("insert_date", coordinate.insertDate);
            values.put("day", coordinate.day);
            values.put("progress", coordinate.progress);
            values.put("date_local", coordinate.dateLocal);
            values.put("country_flag", coordinate.countryFlag);

            list[i] = values;
        }

        context.getContentResolver().bulkInsert(table, list);
        callback.execute();
        context.getContentResolver().notifyChange(table, null);
    }

    /**
     * Completion hook for footprint writes; the methods here that call it directly skip it when
     * null.
     */
    public interface Callback2 {
        void onComplete();
    }

    /**
     * Completion hook for replaceCoordinates, run on its worker thread; unlike Callback2 it must
     * not be null there.
     */
    public interface TaskCallback {
        void execute();
    }

}
