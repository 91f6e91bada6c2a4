/*
 * Holds the metadata for one media item, either an online item with server image URLs or a local
 * upload with progress fields, and converts it between JSON, a database row, a Parcel and copies
 * of itself. The `online` flag picks which field group the JSON constructor reads and toJson
 * writes, while the Parcel pair writes every group into one Bundle whose string keys must match
 * exactly between writeToParcel and readFromParcel. The nested ImageSizes and ImageSize types
 * parcel themselves through Bundles in the same way. Upload code can use attempts with
 * recordAttempt and computeKey, and check elapsed time with isChunkExpired and isUploadExpired.
 */
package com.zenvalio.core.datamodel;

import androidx.annotation.Keep;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenvalio.core.util.LocationUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ImageMetaData implements Parcelable {
    /**
     * The Boolean fields are three-state, with null meaning the source had no value.
     * readFromParcel turns a missing key into false, so null does not survive a parcel round trip.
     */
    public Boolean isAdmin;
    public String filename;
    public String caption;
    public String type;
    public Boolean isPrivate;
    public Uri uri;
    public String footprintId;
    public ImageSizes sizes;
    /**
     * This field defaults to 0, but the JSON constructor stores -1 when "comments_total" is
     * absent.
     */
    public int commentsTotal = 0;
    /**
     * Only the copy constructor carries index. The JSON, cursor and parcel forms leave it at 0.
     */
    public int index = 0;
    /**
     * Stored in milliseconds, while the JSON "time" key holds seconds.
     */
    public Long timestamp;
    public Double lat;
    public Double lng;
    public String gpxDistance = null;
    public String gpxDuration = null;
    public String gpxElevationGain = null;
    public String gpxMaxAltitude = null;
    public Boolean preparing = false;
    public Boolean commentsDisabled;
    /**
     * -1 means no ratio is known, and toJson omits the key in that case.
     */
    public double ratio = -1;
    public String filePathPrepared;
    /**
     * Selects the field group: true for a server item with sizes and comments, false for a local
     * upload with chunk and timestamp state.
     */
    public boolean online = true;
    /**
     * Kept in memory only, since no serialized form writes it. It feeds computeKey.
     */
    public int attempts = 0;
    public int uploadedChunks = 0;
    /**
     * -1 means unset. isChunkExpired treats any value of 0 or below as expired.
     */
    public long firstChunkTimestamp = -1;
    /**
     * -1 means unset. isUploadExpired treats any value of 0 or below as expired.
     */
    public long uploadedTimestamp = -1;


    /**
     * Common fields are read first, then either the online group or the local-upload group. It
     * throws JSONException when online and "sizes" is missing, or when "private" or "admin" is not
     * a boolean.
     */
    public ImageMetaData(JSONObject json) throws JSONException {
        super();
        type = json.optString("type", "photo");
        this.filename = json.optString("filename", null);
        online = json.optBoolean("online", true);
        caption = json.optString("caption", null);
        // isPrivate stays null when the key is absent, and toJson then omits it.
        if (json.has("private")) {
            this.isPrivate = json.getBoolean("private");
        }

        // The numeric read is tried first, and getDouble throws on a non-numeric string. The
        // fallback parses both values as strings, with the flag true for lat and false for lng. If
        // "lng" is missing there, getString throws after lat is set, so lat is kept and lng stays
        // null.
        try {
            lat = json.has("lat") ? json.getDouble("lat") : null;
            lng = json.has("lng") ? json.getDouble("lng") : null;
        } catch (Exception ignored) {
            try {
                if (json.has("lat")) {
                    lat = LocationUtil.parseCoordinate(json.getString("lat"), true);
                    lng = LocationUtil.parseCoordinate(json.getString("lng"), false);
                }
            } catch (Exception ignored2) {
                //Ignore invalidly encoded location data and just don't include it.
            }
        }

        try {
            // Seconds become milliseconds, so "time": 1700 gives timestamp 1700000.
            timestamp = json.has("time") ? json.getLong("time") * 1000 : null;
        } catch (Exception ignored) {
            try {
                if (json.has("time")) {
                    //If the date is an absolute string instead of a unix timestamp
                    SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                    // SimpleDateFormat parses in the device's default time zone and locale. Any
                    // parse failure leaves timestamp null.
                    Date date = format.parse(json.getString("time"));
                    timestamp = date.getTime();
                }
            } catch (Exception ignored2) {
                //Ignore invalidly encoded timestamp and just don't include it.
            }
        }

        if (online)
        {
            isAdmin = json.has("admin") ? json.getBoolean("admin") : null;
            footprintId = json.optString("footprint", null);
            commentsDisabled = json.has("comments_disabled") ? json.getBoolean("comments_disabled") : null;
            sizes = new ImageSizes();
            // getJSONObject throws when "sizes" is absent, so an online record must carry it.
            JSONObject sizesCollection = json.getJSONObject("sizes");
            // Only these three keys are mapped: m_s to small, l to large, xl to extraLarge. Other
            // keys are ignored, and each present entry must hold a string "url" or the constructor
            // throws.
            for (String size : new String[]{"m_s", "l", "xl"}) {
                if (sizesCollection.has(size)) {
                    JSONObject sizeData = sizesCollection.getJSONObject(size);
                    ImageSizes.ImageSize imageSize = new ImageSizes.ImageSize();
                    imageSize.url = sizeData.getString("url");

                    switch (size) {
                        case "m_s":
                            sizes.small = imageSize;
                            break;
                        case "l":
                            sizes.large = imageSize;
                            break;
                        case "xl":
                            sizes.extraLarge = imageSize;
                            break;
                    }
                }
            }
            // An absent count gives -1. toJson writes only counts above 0, so both -1 and 0 drop
            // out.
            commentsTotal = json.optInt("comments_total", -1);
            ratio = json.optDouble("ratio", -1);
            // GPX statistics are read only for online items whose type is "gpx".
            if (isGpx()) {
                this.gpxDistance = json.optString("gpxDistance", null);
                this.gpxDuration = json.optString("gpxDuration", null);
                this.gpxElevationGain = json.optString("gpxElevationGain", null);
                this.gpxMaxAltitude = json.optString("gpxMaxAltitude", null);
            }
        } else {
            // Absent numbers fall back to -1 or 0, the same sentinels that toJson leaves out.
            preparing = json.optBoolean("preparing", false);
            filePathPrepared = json.optString("file_path_prepared", null);
            uploadedTimestamp = json.optLong("uploaded_timestamp", -1);
            uploadedChunks = json.optInt("uploaded_chunks", 0);
            firstChunkTimestamp = json.optLong("first_chunk_timestamp", -1);

            if (json.has("uri")) {
                uri = Uri.parse(json.getString("uri"));
            }
        }
    }

    /**
     * The class loader is set so the nested ImageSizes parcelable can be unmarshalled. Keys
     * missing from the Bundle give its defaults of 0, 0.0, false or null. writeToParcel always
     * writes the primitive fields, so their values survive the round trip.
     */
    private void readFromParcel(Parcel in) {
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        if (bundle != null) {
            bundle.setClassLoader(ImageMetaData.class.getClassLoader());

            sizes = bundle.getParcelable("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.sizes");
            footprintId = bundle.getString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.footprint_id");
            commentsTotal = bundle.getInt("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.comments_total");
            ratio = bundle.getDouble("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.ratio");
            filename = bundle.getString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.filename");
            preparing = bundle.getBoolean("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.preparing");
            filePathPrepared = bundle.getString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.file_path_prepared");
            uploadedTimestamp = bundle.getLong("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.uploaded_timestamp");
            uploadedChunks = bundle.getInt("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.uploaded_chunks");
            firstChunkTimestamp = bundle.getLong("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.first_chunk_timestamp");

            // Guarded by containsKey because writeToParcel writes these keys only when non-null.
            // This keeps null distinct from 0.
            lat = bundle.containsKey("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.lat") ? bundle.getDouble("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.lat") : null;
            lng = bundle.containsKey("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.lng") ? bundle.getDouble("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.lng") : null;
            timestamp = bundle.containsKey("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.timestamp") ? bundle.getLong("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.timestamp") : null;
            // The Uri travels as a string and is parsed back only when present.
            uri = bundle.getString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.uri") != null ? Uri.parse(bundle.getString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.uri")) : null;

            type = bundle.getString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.type");
            caption = bundle.getString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.caption");
            online = bundle.getBoolean("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.online");
            // The admin and private flags use different key prefixes from the other fields. Each
            // key must match its counterpart in writeToParcel.
            isAdmin = bundle.getBoolean("com.zenvalio.app.EXTRA_ADMIN");
            commentsDisabled = bundle.getBoolean("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.comments_disabled");
            isPrivate = bundle.getBoolean("com.zenvalio.app.EXTRA_PRIVATE");
            this.gpxDistance = bundle.getString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.gpx_distance");
            this.gpxDuration = bundle.getString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.gpx_duration");
            this.gpxElevationGain = bundle.getString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.gpx_elevation_gain");
            this.gpxMaxAltitude = bundle.getString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.gpx_max_altitude");

        }
    }

    public String getCaption() {
        return caption;
    }

    public String getFilePathPrepared() {
        return filePathPrepared;
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ImageMetaData> CREATOR = new Parcelable.Creator<ImageMetaData>() {
        public ImageMetaData createFromParcel(Parcel in) {
            return new ImageMetaData(in);
        }

        public ImageMetaData[] newArray(int size) {
            return new ImageMetaData[size];
        }
    };

    /**
     * Mirrors the JSON constructor so its output can be read back. The online branch dereferences
     * sizes directly, so sizes must be set, as the JSON constructor's online path guarantees.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        if (filename != null) {
            json.put("filename", filename);
        }

        // A null type is written as "photo", the same default the constructor applies on read.
        json.put("type", type != null ? type : "photo");
        json.put("online", online);

        if (caption != null) {
            json.put("caption", caption);
        }

        if (isPrivate != null) {
            json.put("private", isPrivate);
        }

        if (lat != null) {
            json.put("lat", lat);
        }

        if (lng != null) {
            json.put("lng", lng);
        }

        if (timestamp != null) {
            // UNIX TIMESTAMP == SECONDS
            json.put("time", timestamp / 1000);
        }

        if (!online) {
            // LOCAL UPLOAD
            if (preparing != null) {
                json.put("preparing", preparing);
            }

            if (filePathPrepared != null) {
                json.put("file_path_prepared", filePathPrepared);
            }

            // The -1 sentinels are omitted, and the constructor restores -1 when the keys are
            // absent.
            if (uploadedTimestamp != -1) {
                json.put("uploaded_timestamp", uploadedTimestamp);
            }

            json.put("uploaded_chunks", uploadedChunks);

            if (firstChunkTimestamp != -1) {
                json.put("first_chunk_timestamp", firstChunkTimestamp);
            }

            if (uri != null) {
                json.put("uri", uri.toString());
            }
        } else {
            // ONLINE FOOTPRINT
            if (isAdmin != null) {
                json.put("admin", isAdmin);
            }

            if (footprintId != null) {
                json.put("footprint", footprintId);
            }

            if (commentsDisabled != null) {
                json.put("comments_disabled", commentsDisabled);
            }

            JSONObject sizesJson = new JSONObject();
            if (sizes.small != null) {
                JSONObject sizeJson = new JSONObject();
                sizeJson.put("url", sizes.small.url);
                sizesJson.put("m_s", sizeJson);
            }

            if (sizes.large != null) {
                JSONObject sizeJson = new JSONObject();
                sizeJson.put("url", sizes.large.url);
                sizesJson.put("l", sizeJson);
            }

            if (sizes.extraLarge != null) {
                JSONObject sizeJson = new JSONObject();
                sizeJson.put("url", sizes.extraLarge.url);
                sizesJson.put("xl", sizeJson);
            }

            // "sizes" is always written for online items, even when it is empty, because the
            // constructor's getJSONObject requires it.
            json.put("sizes", sizesJson);

            if (commentsTotal > 0) {
                json.put("comments_total", commentsTotal);
            }

            if (ratio != -1) {
                json.put("ratio", ratio);
            }

            // With org.json, putting a null value removes the key, so unset GPX values simply do
            // not appear.
            if (isGpx()) {
                json.put("gpxDistance", this.gpxDistance);
                json.put("gpxDuration", this.gpxDuration);
                json.put("gpxElevationGain", this.gpxElevationGain);
                json.put("gpxMaxAltitude", this.gpxMaxAltitude);
            }
        }

        return json;
    }

    /**
     * Sums the hashes of filename, timestamp and filePathPrepared, plus 17, plus attempts times
     * 31. Each recordAttempt therefore shifts the key by 31: with all three fields null and
     * attempts 2, the key is 17 + 62 = 79. The int sum wraps on overflow.
     */
    public int computeKey() {
        int hash = (filename != null ? filename.hashCode() : 0) + 17;
        hash += (timestamp != null ? timestamp.hashCode() : 0);
        hash += (filePathPrepared != null ? filePathPrepared.hashCode() : 0);
        hash += (attempts * 31);

        return hash;
    }

    /**
     * Changes the result of computeKey, so callers holding an older key will not match the new
     * one.
     */
    public void recordAttempt() {
        attempts++;
    }

    /**
     * isGpx, isPdf and isPhoto call equals on type, so they need a non-null type. The JSON, cursor
     * and copy constructors always set it, but the empty constructor and readFromParcel can leave
     * it null.
     */
    public boolean isGpx() {
        return type.equals("gpx");
    }

    public boolean isPdf() { return type.equals("pdf"); }

    public boolean isPhoto() {
        return type.equals("photo");
    }

    /**
     * This is the only type check that answers false for a null type.
     */
    public boolean isVideo() {
        if (type == null)
            return false;

        return type.equals("video");
    }

    public boolean isChunkExpired() {
        // RETURNS TRUE IF THE FIRST CHUNK IS UNSET OR WAS DATED AT LEAST 45 MINUTES AGO
        long current = Calendar.getInstance().getTimeInMillis();

        // 45 * 60 * 1000 = 2,700,000 ms, measured against the device clock. An unset timestamp
        // counts as expired.
        return firstChunkTimestamp <= 0 || current - firstChunkTimestamp >= 45 * 60 * 1000;
    }

    /**
     * Online items never expire here. For local uploads, 48 * 60 * 60 * 1000 = 172,800,000 ms,
     * which still fits in an int, and an unset uploadedTimestamp counts as expired.
     */
    public boolean isUploadExpired() {
        // RETURNS TRUE IF THE TIME ELAPSED SINCE THE UPLOAD IS AT LEAST 2 DAYS (48 HOURS)
        if (online)
            return false;

        long current = Calendar.getInstance().getTimeInMillis();

        return uploadedTimestamp <= 0 || current - uploadedTimestamp >= 48 * 60 * 60 * 1000;
    }

    /**
     * Scalars are copied directly, and type falls back to "photo". Reference fields are copied
     * only when non-null, and the target fields start null anyway. sizes is deep-copied, while the
     * Uri is shared. attempts is not copied, so the copy's computeKey starts from zero attempts.
     */
    public ImageMetaData(ImageMetaData imageMetaData) {
        super();

        this.ratio = imageMetaData.ratio;
        this.commentsTotal = imageMetaData.commentsTotal;
        this.uploadedTimestamp = imageMetaData.uploadedTimestamp;
        this.firstChunkTimestamp = imageMetaData.firstChunkTimestamp;
        this.uploadedChunks = imageMetaData.uploadedChunks;
        this.online = imageMetaData.online;
        this.preparing = imageMetaData.preparing;
        this.index = imageMetaData.index;
        this.commentsDisabled = imageMetaData.commentsDisabled;
        this.type = imageMetaData.type != null ? imageMetaData.type : "photo";

        if (imageMetaData.footprintId != null) {
            this.footprintId = imageMetaData.footprintId;
        }

        if (imageMetaData.filename != null) {
            this.filename = imageMetaData.filename;
        }

        if (imageMetaData.sizes != null) {
            this.sizes = new ImageSizes(imageMetaData.sizes);
        }

        if (imageMetaData.filePathPrepared != null) {
            this.filePathPrepared = imageMetaData.filePathPrepared;
        }


        if (imageMetaData.lat != null) {
            this.lat = imageMetaData.lat;
        }

        if (imageMetaData.lng != null) {
            this.lng = imageMetaData.lng;
        }

        if (imageMetaData.timestamp != null) {
            this.timestamp = imageMetaData.timestamp;
        }

        if (imageMetaData.uri != null) {
            this.uri = imageMetaData.uri;
        }

        if (imageMetaData.caption != null) {
            this.caption = imageMetaData.caption;
        }

        if (imageMetaData.isAdmin != null) {
            this.isAdmin = imageMetaData.isAdmin;
        }

        if (imageMetaData.isPrivate != null) {
            this.isPrivate = imageMetaData.isPrivate;
        }

        if (imageMetaData.gpxDistance != null) {
            this.gpxDistance = imageMetaData.gpxDistance;
        }

        if (imageMetaData.gpxDuration != null) {
            this.gpxDuration = imageMetaData.gpxDuration;
        }

        if (imageMetaData.gpxElevationGain != null) {
            this.gpxElevationGain = imageMetaData.gpxElevationGain;
        }

        if (imageMetaData.gpxMaxAltitude != null) {
            this.gpxMaxAltitude = imageMetaData.gpxMaxAltitude;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // A video with a Uri hashes on the Uri alone, so two such videos with the same Uri collide
        // regardless of their other fields.
        if (isVideo() && uri != null) {
            return 9312 + uri.hashCode();
        }

        // Each field is folded in as hash * 3 + fieldHash. With every field null or zero, online
        // true and isAdmin null, the steps run 17, 51, 153, 459, 1377, 4131, 12393, 37180, 111540,
        // 334620, 1003860, 3011580.
        int hash = 17;

        hash = hash * 3 + (filename != null ? filename.hashCode() : 0);
        hash = hash * 3 + (type != null ? type.hashCode() : 0);
        hash = hash * 3 + (uri != null ? uri.hashCode() : 0);
        hash = hash * 3 + (timestamp != null ? timestamp.hashCode() : 0);
        hash = hash * 3 + (lat != null ? lat.hashCode() : 0);
        hash = hash * 3 + (lng != null ? lng.hashCode() : 0);
        hash = hash * 3 + (online ? 1 : 0);
        hash = hash * 3 + ((isAdmin != null && isAdmin) ? 1 : 0);
        hash = hash * 3 + commentsTotal;
        hash = hash * 3 + (caption != null ? caption.hashCode() : 0);
        // ImageSizes does not override hashCode, so this uses identity. Deep copies with equal
        // URLs hash differently.
        hash = hash * 3 + (sizes != null ? sizes.hashCode() : 0);

        return hash;
    }

    /**
     * The cursor constructor looks up "tp_json" and "tp_filename" by name, so a query must include
     * them.
     */
    public static final String[] COLUMNS = {"_id", "tp_filename", "tp_map_id", "tp_json"};

    /**
     * filename comes from its own column, and everything else comes from the JSON in tp_json.
     * Missing keys give different defaults here than in the JSON constructor: optString without a
     * default yields an empty string, and booleans become false instead of null. timestamp is read
     * from "uploaded_timestamp" as is, with no seconds-to-milliseconds scaling.
     */
    public ImageMetaData(Cursor cursor) {
        super();

        try {
            String json = cursor.getString(cursor.getColumnIndexOrThrow("tp_json"));

            JSONObject data = new JSONObject(json);

            filename = cursor.getString(cursor.getColumnIndexOrThrow("tp_filename"));
            footprintId = data.optString("footprint");

            caption = data.optString("caption");
            type = data.optString("type", "photo");

            online = data.optBoolean("online", true);
            isPrivate = data.optBoolean("private", false);
            isAdmin = data.optBoolean("admin", false);

            commentsTotal = data.optInt("comments_total", 0);
            commentsDisabled = data.optBoolean("comments_disabled", false);
            ratio = data.optDouble("ratio", -1);

            if (data.has("uri")) {
                uri = Uri.parse(data.optString("uri"));
            }

            lat = data.has("lat") ? data.getDouble("lat") : null;
            lng = data.has("lng") ? data.getDouble("lng") : null;
            timestamp = data.has("uploaded_timestamp") ? data.getLong("uploaded_timestamp") : null;

            if (data.has("sizes")) {
                JSONObject sizesJson = data.getJSONObject("sizes");
                // Built only when "sizes" exists, so sizes stays null otherwise. Each present size
                // entry must hold "url" or the read throws.
                sizes = new ImageSizes(sizesJson.has("m_s") ? new ImageSizes.ImageSize(sizesJson.getJSONObject("m_s").getString("url")) : null,
                        sizesJson.has("l") ? new ImageSizes.ImageSize(sizesJson.getJSONObject("l").getString("url")) : null,
                        sizesJson.has("xl") ? new ImageSizes.ImageSize(sizesJson.getJSONObject("xl").getString("url")) : null);
            }

            this.gpxDistance = data.optString("gpxDistance", null);
            this.gpxDuration = data.optString("gpxDuration", null);
            this.gpxElevationGain = data.optString("gpxElevationGain", null);
            this.gpxMaxAltitude = data.optString("gpxMaxAltitude", null);
        } catch (JSONException e) {
            // JSONException is rethrown unchecked, so callers see it without a throws clause. A
            // missing column throws IllegalArgumentException from getColumnIndexOrThrow before
            // that.
            throw sneakyThrow(e);
        }
    }

    public ImageMetaData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Leaves every field at its declared default, including a null type.
     */
    public ImageMetaData() {
    }

    /**
     * Everything goes into a single Bundle. index and attempts are not written, so they come back
     * as 0.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        Bundle bundle = new Bundle();

        bundle.putParcelable("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.sizes", sizes);
        bundle.putString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.footprint_id", footprintId);
        bundle.putInt("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.comments_total", commentsTotal);
        bundle.putDouble("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.ratio", ratio);
        bundle.putString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.filename", filename);
        bundle.putString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.file_path_prepared", filePathPrepared);
        bundle.putLong("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.uploaded_timestamp", uploadedTimestamp);
        bundle.putInt("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.uploaded_chunks", uploadedChunks);
        bundle.putLong("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.first_chunk_timestamp", firstChunkTimestamp);

        // Nullable values are written only when set. readFromParcel restores lat, lng and
        // timestamp as null through containsKey, but the Booleans read back as false.
        if (preparing != null)
            bundle.putBoolean("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.preparing", preparing);
        if (isAdmin != null)
            bundle.putBoolean("com.zenvalio.app.EXTRA_ADMIN", isAdmin);
        if (isPrivate != null)
            bundle.putBoolean("com.zenvalio.app.EXTRA_PRIVATE", isPrivate);
        if (commentsDisabled != null)
            bundle.putBoolean("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.comments_disabled", commentsDisabled);

        if (lat != null)
            bundle.putDouble("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.lat", lat);
        if (lng != null)
            bundle.putDouble("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.lng", lng);
        if (timestamp != null)
            bundle.putLong("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.timestamp", timestamp);

        // A null Uri is stored as a null string, which the reader checks before parsing.
        bundle.putString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.uri", uri == null ? null : uri.toString());
        bundle.putString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.type", type);
        bundle.putString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.caption", caption);

        bundle.putBoolean("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.online", online);
        bundle.putString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.gpx_distance", this.gpxDistance);
        bundle.putString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.gpx_duration", this.gpxDuration);
        bundle.putString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.gpx_elevation_gain", this.gpxElevationGain);
        bundle.putString("com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.gpx_max_altitude", this.gpxMaxAltitude);

        out.writeBundle(bundle);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the checked exception escapes
        // without being declared. The method never returns normally; its return type only lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * Holds up to three image variants, any of which may be null. Each variant is parcelled as its
     * own nested parcelable.
     */
    public static class ImageSizes implements Parcelable {
        public ImageSize small;
        public ImageSize large;
        public ImageSize extraLarge;

        /**
         * Missing keys read back as null variants.
         */
        private void readFromParcel(Parcel in) {
            Bundle bundle = in.readBundle(getClass().getClassLoader());
            if (bundle != null) {
                bundle.setClassLoader(ImageMetaData.class.getClassLoader());

                small = bundle.getParcelable("com.zenvalio.app.datamodel.ImageMetaData.sizes.m_s");
                large = bundle.getParcelable("com.zenvalio.app.datamodel.ImageMetaData.sizes.l");
                extraLarge = bundle.getParcelable("com.zenvalio.app.datamodel.ImageMetaData.sizes.xl");
            }
        }

        public ImageSizes(Parcel in) {
            readFromParcel(in);
        }

        public ImageSizes() {
        }

        public ImageSizes(ImageSize small, ImageSize large, ImageSize extraLarge) {
            this.small = small;
            this.large = large;
            this.extraLarge = extraLarge;
        }

        /**
         * This method exists to create deep copies of these heavily-nested objects on-the-fly
         *
         * @param imageSizes
         */
        public ImageSizes(ImageSizes imageSizes) {
            // Each non-null variant is copied into a new ImageSize, so changing the copy's URLs
            // leaves the source unchanged.
            if (imageSizes.small != null)
                this.small = new ImageSize(imageSizes.small);

            if (imageSizes.large != null)
                this.large = new ImageSize(imageSizes.large);

            if (imageSizes.extraLarge != null)
                this.extraLarge = new ImageSize(imageSizes.extraLarge);
        }

        public static final Parcelable.Creator<ImageSizes> CREATOR = new Parcelable.Creator<ImageSizes>() {
            public ImageSizes createFromParcel(Parcel in) {
                return new ImageSizes(in);
            }

            public ImageSizes[] newArray(int size) {
                return new ImageSizes[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            Bundle bundle = new Bundle();

            // Null variants are stored as null entries and read back as null.
            bundle.putParcelable("com.zenvalio.app.datamodel.ImageMetaData.sizes.m_s", small);
            bundle.putParcelable("com.zenvalio.app.datamodel.ImageMetaData.sizes.l", large);
            bundle.putParcelable("com.zenvalio.app.datamodel.ImageMetaData.sizes.xl", extraLarge);

            out.writeBundle(bundle);
        }

        /**
         * Wraps a single URL string, and null is allowed.
         */
        public static class ImageSize implements Parcelable {
            public String getUrl() {
                return url;
            }

            public String url;

            private void readFromParcel(Parcel in) {
                Bundle bundle = in.readBundle(getClass().getClassLoader());
                if (bundle != null) {
                    bundle.setClassLoader(ImageMetaData.class.getClassLoader());

                    // The key must match the one used in writeToParcel, or url comes back null.
                    url = bundle.getString("com.zenvalio.app.datamodel.ImageMetaData.sizes.size.url");
                }
            }

            public ImageSize(Parcel in) {
                readFromParcel(in);
            }

            public ImageSize() {
            }

            public ImageSize(String url) {
                this.url = url;
            }

            /**
             * This method exists to create deep copies of these heavily-nested objects on-the-fly
             *
             * @param imageSize
             */
            public ImageSize(ImageSize imageSize) {
                // Strings are immutable, so sharing the reference is enough for an independent
                // copy.
                if (imageSize.url != null)
                    this.url = imageSize.url;
            }

            public static final Parcelable.Creator<ImageSize> CREATOR = new Parcelable.Creator<ImageSize>() {
                public ImageSize createFromParcel(Parcel in) {
                    return new ImageSize(in);
                }

                public ImageSize[] newArray(int size) {
                    return new ImageSize[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel out, int flags) {
                Bundle bundle = new Bundle();

                bundle.putString("com.zenvalio.app.datamodel.ImageMetaData.sizes.size.url", url);

                out.writeBundle(bundle);
            }
        }
    }
}
