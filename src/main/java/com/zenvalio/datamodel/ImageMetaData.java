/*
 * Holds the metadata for one media item (photo, video, GPX track or PDF) and converts it between
 * an in-memory copy, a JSON object, a database row whose JSON column is parsed, and an Android
 * Parcel that carries one Bundle. Fields split on the online flag: online items carry server
 * image-size URLs, comment data, an aspect ratio and GPX statistics, while offline items carry
 * upload progress such as the prepared file path, chunk count, upload timestamps and source Uri.
 * getJSONObject writes the same keys the JSON constructor reads, storing the timestamp in seconds
 * where memory holds milliseconds. uploadRequired and restartUploadRequired compare the stored
 * upload timestamps with the current clock. The nested ImageSizes and ImageSize types parcel
 * themselves through their own Bundles, and ImageMetaData embeds them.
 */
package com.zenvalio.datamodel;

import location.LocationChecks;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenvalio.app.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ImageMetaData implements Parcelable {
  /**
   * Bundle keys used by writeToParcel and readFromParcel. A key must be identical on both sides,
   * or the reader falls back to Bundle defaults.
   */
  private static final String EXTRA_URI = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.uri";
  private static final String EXTRA_CAPTION = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.caption";
  private static final String EXTRA_TYPE = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.type";
  private static final String EXTRA_ONLINE = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.online";
  /**
   * Column names for a database query. The Cursor constructor looks up tp_filename and tp_json by
   * name, so a query built on this projection must keep both.
   */
  public static final String[] PROJECTION = new String[] {"_id",
                                                          "tp_filename",
                                                          "tp_map_id",
                                                          "tp_json"};
  /**
   * JSON keys shared by the JSON constructor and getJSONObject. Changing one on a single side
   * breaks the round trip.
   */
  private static final String JSON_IMAGE_SIZES = "sizes";
  private static final String JSON_IMAGE_SIZES_M_S = "m_s";
  private static final String JSON_IMAGE_SIZES_L = "l";
  private static final String JSON_IMAGE_SIZES_XL = "xl";
  private static final String JSON_IMAGE_COMMENTS_COUNT = "comments_total";
  private static final String JSON_COMMENTS_DISABLED = "comments_disabled";
  private static final String JSON_IMAGE_RATIO = "ratio";
  private static final String JSON_IMAGE_FILENAME = "filename";
  private static final String JSON_IMAGE_PREPARING = "preparing";
  private static final String JSON_IMAGE_FILE_PATH_PREPARED = "file_path_prepared";
  private static final String JSON_IMAGE_UPLOADED_TIMESTAMP = "uploaded_timestamp";
  private static final String JSON_IMAGE_UPLOADED_CHUNKS = "uploaded_chunks";
  private static final String JSON_IMAGE_FIRST_CHUNK_TIMESTAMP = "first_chunk_timestamp";
  private static final String JSON_IMAGE_TIMESTAMP = "time";
  private static final String JSON_IMAGE_LOCATION_LAT = "lat";
  private static final String JSON_IMAGE_LOCATION_LNG = "lng";
  private static final String JSON_IMAGE_URI = "uri";
  private static final String JSON_IMAGE_TYPE = "type";
  private static final String JSON_IMAGE_ONLINE = "online";
  private static final String JSON_FOOTPRINT = "footprint";
  private static final String JSON_CAPTION = "caption";
  private static final String JSON_ADMIN = "admin";
  private static final String JSON_PRIVATE = "private";
  /**
   * Parcelable factory. Each instance is rebuilt by the Parcel constructor, which reads back the
   * single Bundle that writeToParcel wrote.
   */
  public static final Creator<ImageMetaData> CREATOR = new Creator<ImageMetaData>() {
    public ImageMetaData createFromParcel(Parcel parcel) {
      return new ImageMetaData(parcel);
    }

    public ImageMetaData[] newArray(int size) {
      return new ImageMetaData[size];
    }
  };
  private static final String EXTRA_LAT = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.lat";
  private static final String EXTRA_LNG = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.lng";
  private static final String EXTRA_TIMESTAMP = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.timestamp";
  private static final String EXTRA_FILENAME = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.filename";
  private static final String EXTRA_PREPARING = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.preparing";
  private static final String EXTRA_FILE_PATH_PREPARED = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.file_path_prepared";
  private static final String EXTRA_UPLOADED_TIMESTAMP = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.uploaded_timestamp";
  private static final String EXTRA_UPLOADED_CHUNKS = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.uploaded_chunks";
  private static final String EXTRA_FIRST_CHUNK_TIMESTAMP = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.first_chunk_timestamp";
  private static final String EXTRA_FOOTPRINT_ID = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.footprint_id";
  private static final String EXTRA_SIZES = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.sizes";
  private static final String EXTRA_RATIO = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.ratio";
  private static final String EXTRA_COMMENTS_TOTAL = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.comments_total";
  private static final String EXTRA_COMMENTS_DISABLED = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.comments_disabled";
  private static final String EXTRA_GPX_DISTANCE = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.gpx_distance";
  private static final String EXTRA_GPX_DURATION = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.gpx_duration";
  private static final String EXTRA_GPX_ELEVATION_GAIN = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.gpx_elevation_gain";
  private static final String EXTRA_GPX_MAX_ALTITUDE = "com.zenvalio.app.footprints.FootprintsFragment.ImageMetaData.gpx_max_altitude";
  /**
   * Milliseconds: 1000 * 60 * 45 = 2,700,000.
   */
  private static final long CHUNK_UPLOAD_THRESHOLD = 1000 * 60 * 45; // 45 minutes
  /**
   * Evaluated in int arithmetic before widening: 48 * 1000 * 60 * 60 = 172,800,000, which fits in
   * an int.
   */
  private static final long UPLOAD_THRESHOLD = 48 * 1000 * 60 * 60; // 48 hours

  public ImageSizes sizes;
  public String footprint;
  /**
   * Defaults to 0 here, but the JSON constructor sets -1 when the key is absent. getJSONObject
   * writes the count only when it is above 0.
   */
  public int comments_total = 0;
  /**
   * Carried only by the copy constructor. It is not written to JSON or to a Parcel.
   */
  public int playback_position = 0;
  public String filename;
  public String type;
  public String caption;
  public String gpxDistance = null;
  public String gpxDuration = null;
  public String gpxElevationGain = null;
  public String gpxMaxAltitude = null;
  /**
   * Boxed, so it may be null. writeToParcel skips it when null, and readFromParcel then reads
   * false.
   */
  public Boolean preparing = false;
  public String filePathPrepared;
  /**
   * -1 means no ratio is known, and getJSONObject omits the key in that case.
   */
  public double ratio = -1;
  public Double lat;
  public Double lng;
  /**
   * Milliseconds in memory. The JSON form stores seconds.
   */
  public Long timestamp;
  public boolean online = true;
  public Boolean admin;
  public Boolean _private;
  public Uri uri;
  /**
   * Only feeds id(). It is not copied, serialized or parcelled, so every new instance starts at 0.
   */
  public int version = 0;
  public int uploadedChunks = 0;
  /**
   * -1 means no chunk has been sent yet. restartUploadRequired treats any value of 0 or less as
   * needing a restart.
   */
  public long firstChunkTimestamp = -1;
  /**
   * -1 means never uploaded. uploadRequired treats any value of 0 or less as due.
   */
  public long uploadedTimestamp = -1;
  public Boolean commentsDisabled;

  /**
   * Primitives are copied as they are, and a null type becomes "photo". Reference fields are
   * assigned only when the source value is non-null, so null keeps this instance's declared
   * default. sizes is deep-copied, while strings and the Uri are shared. version is not copied, so
   * id() on the copy can differ from id() on the source.
   */
  public ImageMetaData(ImageMetaData other) {
    this.ratio = other.ratio;
    this.comments_total = other.comments_total;
    this.uploadedTimestamp = other.uploadedTimestamp;
    this.firstChunkTimestamp = other.firstChunkTimestamp;
    this.uploadedChunks = other.uploadedChunks;
    this.online = other.online;
    this.preparing = other.preparing;
    this.playback_position = other.playback_position;
    this.commentsDisabled = other.commentsDisabled;
    this.type = (other.type == null ) ? "photo" : other.type;
    if (other.footprint != null)
      this.footprint = other.footprint;
    if (other.filename != null)
      this.filename = other.filename;
    if (other.sizes != null)
      this.sizes = new ImageSizes(other.sizes);
    if (other.filePathPrepared != null)
      this.filePathPrepared = other.filePathPrepared;
    if (other.lat != null)
      this.lat = other.lat;
    if (other.lng != null)
      this.lng = other.lng;
    if (other.timestamp != null)
      this.timestamp = other.timestamp;
    if (other.uri != null)
      this.uri = other.uri;
    if (other.caption != null)
      this.caption = other.caption;
    if (other.admin != null)
      this.admin = other.admin;
    if (other._private != null)
      this._private = other._private;
    if (other.gpxDistance != null)
      this.gpxDistance = other.gpxDistance;
    if (other.gpxDuration != null)
      this.gpxDuration = other.gpxDuration;
    if (other.gpxElevationGain != null)
      this.gpxElevationGain = other.gpxElevationGain;
    if (other.gpxMaxAltitude != null)
      this.gpxMaxAltitude = other.gpxMaxAltitude;
  }

  /**
   * The online flag decides which group of fields is read. Missing optional keys get the defaults
   * given to optString, optBoolean and so on. A missing sizes object on an online item throws
   * JSONException to the caller.
   */
  public ImageMetaData(JSONObject json) throws JSONException {
    type = json.optString(JSON_IMAGE_TYPE, "photo");
    filename = json.optString(JSON_IMAGE_FILENAME, null);
    online = json.optBoolean(JSON_IMAGE_ONLINE, true);
    caption = json.optString(JSON_CAPTION, null);
    // _private stays null when the key is absent, which getJSONObject preserves by omitting it.
    if (json.has(JSON_PRIVATE))
      _private = json.getBoolean(JSON_PRIVATE);
    // Coordinates are first read as numbers. If getDouble fails, for example on a non-numeric
    // string, both are parsed as text by LocationChecks.parseCoordinate, whose flag is true for
    // latitude and false for longitude. If that fallback also fails, whatever was assigned before
    // the failure stays.
    try {
      lat = json.has(JSON_IMAGE_LOCATION_LAT) ? json.getDouble(JSON_IMAGE_LOCATION_LAT) : null;
      lng = json.has(JSON_IMAGE_LOCATION_LNG) ? json.getDouble(JSON_IMAGE_LOCATION_LNG) : null;
    } catch (Exception e) {
      try {
        if (json.has(JSON_IMAGE_LOCATION_LAT)) {
          lat = LocationChecks.parseCoordinate(json.getString(JSON_IMAGE_LOCATION_LAT), true);
          lng = LocationChecks.parseCoordinate(json.getString(JSON_IMAGE_LOCATION_LNG), false);
        }
      } catch (Exception e2) {}
    }
    // JSON time is in seconds and is scaled to milliseconds, so 1500000000 becomes 1500000000000.
    // A value that is not a number is parsed as text with the pattern yyyy:MM:dd HH:mm:ss in the
    // default time zone. If that fails too, timestamp stays null.
    try {
      timestamp = json.has(JSON_IMAGE_TIMESTAMP) ? json.getLong(JSON_IMAGE_TIMESTAMP) * 1000 : null;
    } catch (Exception e1) {
      try {
        if (json.has(JSON_IMAGE_TIMESTAMP)) {
          SimpleDateFormat parser = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
          timestamp = parser.parse(json.getString(JSON_IMAGE_TIMESTAMP)).getTime();
        }
      } catch (Exception e2) {}
    }

    // Online items must contain a sizes object, because getJSONObject throws when it is absent.
    // Within it, each of m_s, l and xl is optional, and only its url string is read.
    if (online) {
      admin = json.has(JSON_ADMIN) ? json.getBoolean(JSON_ADMIN) : null;
      footprint = json.optString(JSON_FOOTPRINT, null);

      ImageSizes sizes = new ImageSizes();
      JSONObject urls = json.getJSONObject(JSON_IMAGE_SIZES);
      for (String sizeString : new String[] {"m_s", "l", "xl"}) {
        if (urls.has(sizeString)) {
          JSONObject url = urls.getJSONObject(sizeString);
          ImageSizes.ImageSize size = new ImageSizes.ImageSize();
          size.url = url.getString("url");
          switch (sizeString) {
            case "m_s":
              sizes.m_s = size;
              break;
            case "l":
              sizes.l = size;
              break;
            case "xl":
              sizes.xl = size;
              break;
            default:
          }
        }
      }
      this.sizes = sizes;
      // -1 marks a missing count, which differs from the Cursor constructor's default of 0.
      comments_total = json.optInt(JSON_IMAGE_COMMENTS_COUNT, -1);
      commentsDisabled = json.has(JSON_COMMENTS_DISABLED) ? json.getBoolean(JSON_COMMENTS_DISABLED) : null;
      ratio = json.optDouble(JSON_IMAGE_RATIO, -1);
      // GPX statistics are read only when the type is "gpx". Other types leave them null.
      if (isGPX()) {
        gpxDistance = json.optString("gpxDistance", null);
        gpxDuration = json.optString("gpxDuration", null);
        gpxElevationGain = json.optString("gpxElevationGain", null);
        gpxMaxAltitude = json.optString("gpxMaxAltitude", null);
      }
    } else {
      // Offline items carry upload progress, using the same -1 and 0 sentinels as the field
      // defaults.
      preparing = json.optBoolean(JSON_IMAGE_PREPARING, false);
      filePathPrepared = json.optString(JSON_IMAGE_FILE_PATH_PREPARED, null);
      uploadedTimestamp = json.optLong(JSON_IMAGE_UPLOADED_TIMESTAMP, -1);
      uploadedChunks = json.optInt(JSON_IMAGE_UPLOADED_CHUNKS, 0);
      firstChunkTimestamp = json.optLong(JSON_IMAGE_FIRST_CHUNK_TIMESTAMP, -1);
      // The Uri is parsed only when the key exists. Otherwise it stays null.
      uri = json.has(JSON_IMAGE_URI) ? Uri.parse(json.getString(JSON_IMAGE_URI)) : null;
    }
  }

  /**
   * Leaves every field at its declared default, so type is null until the caller sets it.
   */
  public ImageMetaData() {
  }

  /**
   * Reads the filename from its own column and everything else from the JSON text in tp_json. The
   * defaults differ from the JSON constructor: footprint and caption become empty strings when
   * absent, the Booleans become false instead of null, and comments_total becomes 0. timestamp is
   * taken from the uploaded_timestamp key without scaling. GPX fields are read for every type.
   * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the cursor.
   */
  public ImageMetaData(Cursor cursor) {
    try {
      String json = cursor.getString(cursor.getColumnIndexOrThrow("tp_json"));
      JSONObject jsonObject = new JSONObject(json);

      filename = cursor.getString(cursor.getColumnIndexOrThrow("tp_filename"));
      footprint = jsonObject.optString(JSON_FOOTPRINT);
      caption = jsonObject.optString(JSON_CAPTION);
      type = jsonObject.optString(JSON_IMAGE_TYPE, "photo");
      online = jsonObject.optBoolean(JSON_IMAGE_ONLINE, true);
      _private = jsonObject.optBoolean(JSON_PRIVATE, false);
      admin = jsonObject.optBoolean(JSON_ADMIN, false);
      comments_total = jsonObject.optInt(JSON_IMAGE_COMMENTS_COUNT, 0);
      commentsDisabled = jsonObject.optBoolean(JSON_COMMENTS_DISABLED, false);
      ratio = jsonObject.optDouble(JSON_IMAGE_RATIO, -1);
      uri = jsonObject.has(JSON_IMAGE_URI) ? Uri.parse(jsonObject.optString(JSON_IMAGE_URI)) : null;

      lat = jsonObject.has(JSON_IMAGE_LOCATION_LAT) ? jsonObject.getDouble(JSON_IMAGE_LOCATION_LAT) : null;
      lng = jsonObject.has(JSON_IMAGE_LOCATION_LNG) ? jsonObject.getDouble(JSON_IMAGE_LOCATION_LNG) : null;
      timestamp = (jsonObject.has(JSON_IMAGE_UPLOADED_TIMESTAMP)) ? jsonObject.getLong(JSON_IMAGE_UPLOADED_TIMESTAMP) : null;

      // sizes stays null when the row's JSON has no sizes object. Each rendition inside it is
      // optional.
      if (jsonObject.has(JSON_IMAGE_SIZES)) {
        JSONObject urls = jsonObject.getJSONObject(JSON_IMAGE_SIZES);
        sizes = new ImageSizes(
            urls.has(JSON_IMAGE_SIZES_M_S) ? new ImageSizes.ImageSize(urls.getJSONObject(JSON_IMAGE_SIZES_M_S).getString("url")) : null,
            urls.has(JSON_IMAGE_SIZES_L) ? new ImageSizes.ImageSize(urls.getJSONObject(JSON_IMAGE_SIZES_L).getString("url")) : null,
            urls.has(JSON_IMAGE_SIZES_XL) ? new ImageSizes.ImageSize(urls.getJSONObject(JSON_IMAGE_SIZES_XL).getString("url")) : null);
      }
      gpxDistance = jsonObject.optString("gpxDistance", null);
      gpxDuration = jsonObject.optString("gpxDuration", null);
      gpxElevationGain = jsonObject.optString("gpxElevationGain", null);
      gpxMaxAltitude = jsonObject.optString("gpxMaxAltitude", null);
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
  }

  public ImageMetaData(Parcel parcel) {
    readFromParcel(parcel);
  }

  /**
   * A null Bundle leaves every field at its declared default. Bundle getters return 0, 0.0, false
   * or null for missing keys, so the boxed Booleans come back false even when writeToParcel
   * skipped them because they were null.
   */
  private void readFromParcel(Parcel data) {
    Bundle bundle = data.readBundle(getClass().getClassLoader());
    if (bundle == null) {
      return;
    }
    // Uses the app's class loader so the nested ImageSizes parcelable can be unmarshalled from the
    // Bundle.
    bundle.setClassLoader(MainActivity.class.getClassLoader());
    sizes = bundle.getParcelable(ImageMetaData.EXTRA_SIZES);
    footprint = bundle.getString(ImageMetaData.EXTRA_FOOTPRINT_ID);
    comments_total = bundle.getInt(ImageMetaData.EXTRA_COMMENTS_TOTAL);

    ratio = bundle.getDouble(ImageMetaData.EXTRA_RATIO);
    filename = bundle.getString(ImageMetaData.EXTRA_FILENAME);
    preparing = bundle.getBoolean(ImageMetaData.EXTRA_PREPARING);
    filePathPrepared = bundle.getString(ImageMetaData.EXTRA_FILE_PATH_PREPARED);
    uploadedTimestamp = bundle.getLong(ImageMetaData.EXTRA_UPLOADED_TIMESTAMP);
    uploadedChunks = bundle.getInt(ImageMetaData.EXTRA_UPLOADED_CHUNKS);
    firstChunkTimestamp = bundle.getLong(ImageMetaData.EXTRA_FIRST_CHUNK_TIMESTAMP);

    // containsKey keeps these three null when the writer omitted them, instead of turning them
    // into 0.
    lat = bundle.containsKey(ImageMetaData.EXTRA_LAT) ? bundle.getDouble(ImageMetaData.EXTRA_LAT) : null;
    lng = bundle.containsKey(ImageMetaData.EXTRA_LNG) ? bundle.getDouble(ImageMetaData.EXTRA_LNG) : null;
    timestamp = bundle.containsKey(ImageMetaData.EXTRA_TIMESTAMP) ? bundle.getLong(ImageMetaData.EXTRA_TIMESTAMP) : null;

    // The string is fetched twice: once for the null check and once to parse it.
    uri = (bundle.getString(ImageMetaData.EXTRA_URI) != null) ? Uri.parse(bundle.getString(ImageMetaData.EXTRA_URI)) : null;
    type = bundle.getString(ImageMetaData.EXTRA_TYPE);
    caption = bundle.getString(ImageMetaData.EXTRA_CAPTION);
    online = bundle.getBoolean(ImageMetaData.EXTRA_ONLINE);
    admin = bundle.getBoolean("com.zenvalio.app.EXTRA_ADMIN");
    commentsDisabled = bundle.getBoolean(ImageMetaData.EXTRA_COMMENTS_DISABLED);
    _private = bundle.getBoolean("com.zenvalio.app.EXTRA_PRIVATE");

    gpxDistance = bundle.getString(EXTRA_GPX_DISTANCE);
    gpxDuration = bundle.getString(EXTRA_GPX_DURATION);
    gpxElevationGain = bundle.getString(EXTRA_GPX_ELEVATION_GAIN);
    gpxMaxAltitude = bundle.getString(EXTRA_GPX_MAX_ALTITUDE);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getCaption() {
    return caption;
  }

  public String getFilePath() {
    return filePathPrepared;
  }

  /**
   * Mirrors the JSON constructor, writing only non-null or non-sentinel values. The timestamp is
   * divided by 1000, so 1500000000123 ms becomes 1500000000 and the sub-second part is lost.
   */
  public JSONObject getJSONObject() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    if (filename != null)
      jsonObject.put(JSON_IMAGE_FILENAME, filename);
    jsonObject.put(JSON_IMAGE_TYPE, (type == null ) ? "photo" : type);
    jsonObject.put(JSON_IMAGE_ONLINE, online);
    if (caption != null)
      jsonObject.put(JSON_CAPTION, caption);
    if (_private != null)
      jsonObject.put(JSON_PRIVATE, _private);
    if (lat != null)
      jsonObject.put(JSON_IMAGE_LOCATION_LAT, lat);
    if (lng != null)
      jsonObject.put(JSON_IMAGE_LOCATION_LNG, lng);
    if (timestamp != null)
      jsonObject.put(JSON_IMAGE_TIMESTAMP, timestamp / 1000);

    // Offline items write upload state. uploadedChunks is written even when it is 0.
    if (!online) {
      if (preparing != null)
        jsonObject.put(JSON_IMAGE_PREPARING, preparing);
      if (filePathPrepared != null)
        jsonObject.put(JSON_IMAGE_FILE_PATH_PREPARED, filePathPrepared);
      if (uploadedTimestamp != -1)
        jsonObject.put(JSON_IMAGE_UPLOADED_TIMESTAMP, uploadedTimestamp);
      jsonObject.put(JSON_IMAGE_UPLOADED_CHUNKS, uploadedChunks);
      if (firstChunkTimestamp != -1)
        jsonObject.put(JSON_IMAGE_FIRST_CHUNK_TIMESTAMP, firstChunkTimestamp);
      if (uri != null)
        jsonObject.put(JSON_IMAGE_URI, uri.toString());
    } else {
      if (admin != null)
        jsonObject.put(JSON_ADMIN, admin);
      if (footprint != null)
        jsonObject.put(JSON_FOOTPRINT, footprint);
      if (commentsDisabled != null)
        jsonObject.put(JSON_COMMENTS_DISABLED, commentsDisabled);
      // Reads sizes without a null check, so an online item needs sizes set first. The JSON
      // constructor always sets it.
      JSONObject sizesJson = new JSONObject();
      if (sizes.m_s != null) {
        JSONObject url = new JSONObject();
        url.put("url", sizes.m_s.url);
        sizesJson.put("m_s", url);
      }
      if (sizes.l != null) {
        JSONObject url = new JSONObject();
        url.put("url", sizes.l.url);
        sizesJson.put("l", url);
      }
      if (sizes.xl != null) {
        JSONObject url = new JSONObject();
        url.put("url", sizes.xl.url);
        sizesJson.put("xl", url);
      }
      jsonObject.put(JSON_IMAGE_SIZES, sizesJson);
      // Both 0 and -1 are omitted, so reading the JSON back gives -1 for either.
      if (comments_total > 0)
        jsonObject.put(JSON_IMAGE_COMMENTS_COUNT, comments_total);
      if (ratio != -1)
        jsonObject.put(JSON_IMAGE_RATIO, ratio);
      // Written only for "gpx" items, matching the condition used when reading.
      if (isGPX()) {
        jsonObject.put("gpxDistance", gpxDistance);
        jsonObject.put("gpxDuration", gpxDuration);
        jsonObject.put("gpxElevationGain", gpxElevationGain);
        jsonObject.put("gpxMaxAltitude", gpxMaxAltitude);
      }
    }

    return jsonObject;
  }

  /**
   * A video with a Uri hashes from its Uri alone plus a constant, so two such entries with the
   * same Uri get the same hash whatever their other fields hold. Otherwise the seed 17 is
   * multiplied by 3 before each field is added, and null fields add 0.
   */
  public int hashCode() {
    if (isVideo() && uri != null) {
      return 9312 + uri.hashCode();
    }
    int hash = 17;
    hash = 3 * hash + ((filename != null) ? filename.hashCode() : 0);
    hash = 3 * hash + ((type != null) ? type.hashCode() : 0);
    hash = 3 * hash + ((uri != null) ? uri.hashCode() : 0);
    hash = 3 * hash + ((timestamp != null) ? timestamp.hashCode() : 0);
    hash = 3 * hash + ((lat != null) ? lat.hashCode() : 0);
    hash = 3 * hash + ((lng != null) ? lng.hashCode() : 0);
    hash = 3 * hash + (online ? 1 : 0);
    hash = 3 * hash + ((admin != null && admin) ? 1 : 0);
    hash = 3 * hash + comments_total;
    hash = 3 * hash + ((caption != null) ? caption.hashCode() : 0);
    hash = 3 * hash + ((sizes != null) ? sizes.hashCode() : 0);
    return hash;
  }

  /**
   * An order-insensitive sum of the hashes of filename, timestamp and filePathPrepared, plus 31
   * for each version step. Version 2 adds 62, so each incrementVersion call shifts the result by
   * 31.
   */
  public int id() {
    int hash = 17;
    if (filename != null) hash += filename.hashCode();
    if (timestamp != null) hash += timestamp.hashCode();
    if (filePathPrepared != null) hash += filePathPrepared.hashCode();
    hash += 31 * version;
    return hash;
  }

  public void incrementVersion() {
    version++;
  }

  /**
   * The comparison runs on type itself, so type must be set. The default constructor leaves it
   * null.
   */
  public boolean isGPX() {
    return type.equals("gpx");
  }

  public boolean isPDF() {
    return type.equals("pdf");
  }

  public boolean isPhoto() {
    return type.equals("photo");
  }

  /**
   * Unlike the other type checks, this one returns false when type is null, which lets hashCode
   * call it on any instance.
   */
  public boolean isVideo() {
    if (type == null) {
      return false;
    }
    return (type.equals("video"));
  }

  /**
   * True when no first chunk has been recorded, or when at least 45 minutes have passed since it
   * was sent. A first chunk sent 50 minutes ago gives 3,000,000 ms, which is at least 2,700,000,
   * so the result is true.
   */
  public boolean restartUploadRequired() {
    long now = Calendar.getInstance().getTimeInMillis();
    return (firstChunkTimestamp <= 0 || (now - firstChunkTimestamp) >= CHUNK_UPLOAD_THRESHOLD);
  }

  /**
   * Online items never need an upload. Offline items need one when none is recorded, or when 48
   * hours (172,800,000 ms) have passed since the last one.
   */
  public boolean uploadRequired() {
    if (online) {
      return false;
    }

    long now = Calendar.getInstance().getTimeInMillis();
    return (uploadedTimestamp <= 0 || (now - uploadedTimestamp) >= UPLOAD_THRESHOLD);
  }

  /**
   * Boxed fields are put only when non-null, and strings are put even when null. readFromParcel
   * must read each of these keys back under the same name.
   */
  public void writeToParcel(Parcel dest, int flags) {
    Bundle bundle = new Bundle();
    bundle.putParcelable(ImageMetaData.EXTRA_SIZES, sizes);
    bundle.putString(ImageMetaData.EXTRA_FOOTPRINT_ID, footprint);
    bundle.putInt(ImageMetaData.EXTRA_COMMENTS_TOTAL, comments_total);
    bundle.putDouble(ImageMetaData.EXTRA_RATIO, ratio);
    bundle.putString(ImageMetaData.EXTRA_FILENAME, filename);
    bundle.putString(ImageMetaData.EXTRA_FILE_PATH_PREPARED, filePathPrepared);
    bundle.putLong(ImageMetaData.EXTRA_UPLOADED_TIMESTAMP, uploadedTimestamp);
    bundle.putInt(ImageMetaData.EXTRA_UPLOADED_CHUNKS, uploadedChunks);
    bundle.putLong(ImageMetaData.EXTRA_FIRST_CHUNK_TIMESTAMP, firstChunkTimestamp);

    if (preparing != null) {
      bundle.putBoolean(ImageMetaData.EXTRA_PREPARING, preparing);
    }
    if (admin != null) {
      bundle.putBoolean("com.zenvalio.app.EXTRA_ADMIN", admin);
    }
    if (_private != null) {
      bundle.putBoolean("com.zenvalio.app.EXTRA_PRIVATE", _private);
    }
    if (commentsDisabled != null) {
      bundle.putBoolean(ImageMetaData.EXTRA_COMMENTS_DISABLED, commentsDisabled);
    }
    if (lat != null) {
      bundle.putDouble(ImageMetaData.EXTRA_LAT, lat);
    }
    if (lng != null) {
      bundle.putDouble(ImageMetaData.EXTRA_LNG, lng);
    }
    if (timestamp != null) {
      bundle.putLong(ImageMetaData.EXTRA_TIMESTAMP, timestamp);
    }

    bundle.putString(ImageMetaData.EXTRA_URI, (uri == null) ? null : uri.toString());
    bundle.putString(ImageMetaData.EXTRA_TYPE, type);
    bundle.putString(ImageMetaData.EXTRA_CAPTION, caption);
    bundle.putBoolean(ImageMetaData.EXTRA_ONLINE, online);

    bundle.putString(ImageMetaData.EXTRA_GPX_DISTANCE, gpxDistance);
    bundle.putString(ImageMetaData.EXTRA_GPX_DURATION, gpxDuration);
    bundle.putString(ImageMetaData.EXTRA_GPX_ELEVATION_GAIN, gpxElevationGain);
    bundle.putString(ImageMetaData.EXTRA_GPX_MAX_ALTITUDE, gpxMaxAltitude);
    dest.writeBundle(bundle);
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Type erasure turns the cast into a no-op, so the original checked exception is thrown
    // unchanged. The RuntimeException return type exists only so call sites can write throw, which
    // tells Java that the branch ends there.
    throw (T) thrown;
  }

  /**
   * Holds up to three renditions keyed m_s, l and xl, and any of them may be null. It is parcelled
   * as a Bundle of nested ImageSize parcelables.
   */
  public static class ImageSizes implements Parcelable {
    public static final Creator<ImageSizes> CREATOR = new Creator<ImageSizes>() {
      public ImageSizes createFromParcel(Parcel parcel) {
        return new ImageSizes(parcel);
      }

      public ImageSizes[] newArray(int size) {
        return new ImageSizes[size];
      }
    };

    /**
     * Bundle keys shared by writeToParcel and readFromParcel.
     */
    private static final String EXTRA_L = "com.zenvalio.app.datamodel.ImageMetaData.sizes.l";
    private static final String EXTRA_XL = "com.zenvalio.app.datamodel.ImageMetaData.sizes.xl";
    private static final String EXTRA_M_S = "com.zenvalio.app.datamodel.ImageMetaData.sizes.m_s";

    public ImageSize m_s;
    public ImageSize l;
    public ImageSize xl;

    public ImageSizes() {
    }

    /**
     * Deep copy: each non-null rendition gets its own ImageSize, so changing the copy's url leaves
     * the source untouched.
     */
    public ImageSizes(ImageSizes other) {
      if (other.m_s != null)
        m_s = new ImageSize(other.m_s);
      if (other.l != null)
        l = new ImageSize(other.l);
      if (other.xl != null)
        xl = new ImageSize(other.xl);
    }

    public ImageSizes(Parcel parcel) {
      readFromParcel(parcel);
    }

    public ImageSizes(ImageSize m_s, ImageSize l, ImageSize xl) {
      this.m_s = m_s;
      this.l = l;
      this.xl = xl;
    }

    /**
     * A null Bundle leaves all three renditions null. The app's class loader is needed to
     * unmarshal the nested ImageSize objects.
     */
    private void readFromParcel(Parcel data) {
      Bundle bundle = data.readBundle(getClass().getClassLoader());
      if (bundle == null) {
        return;
      }
      bundle.setClassLoader(MainActivity.class.getClassLoader());
      m_s = bundle.getParcelable(EXTRA_M_S);
      l = bundle.getParcelable(EXTRA_L);
      xl = bundle.getParcelable(EXTRA_XL);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * A null rendition is stored as a null value and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      Bundle bundle = new Bundle();
      bundle.putParcelable(EXTRA_M_S, m_s);
      bundle.putParcelable(EXTRA_L, l);
      bundle.putParcelable(EXTRA_XL, xl);
      dest.writeBundle(bundle);
    }

    /**
     * Holds one rendition's URL, and parcels it inside its own Bundle.
     */
    public static class ImageSize implements Parcelable {
      public static final Creator<ImageSize> CREATOR = new Creator<ImageSize>() {
        public ImageSize createFromParcel(Parcel parcel) {
          return new ImageSize(parcel);
        }

        public ImageSize[] newArray(int size) {
          return new ImageSize[size];
        }
      };

      private static final String EXTRA_URL = "com.zenvalio.app.datamodel.ImageMetaData.sizes.size.url";

      public String url;

      public ImageSize() {
      }

      /**
       * A null url in the source leaves this one null as well.
       */
      public ImageSize(ImageSize other) {
        if (other.url != null) {
          url = other.url;
        }
      }

      public ImageSize(Parcel parcel) {
        readFromParcel(parcel);
      }

      public ImageSize(String url) {
        this.url = url;
      }

      /**
       * A null Bundle leaves url null.
       */
      private void readFromParcel(Parcel data) {
        Bundle bundle = data.readBundle(getClass().getClassLoader());
        if (bundle == null) {
          return;
        }
        bundle.setClassLoader(MainActivity.class.getClassLoader());
        url = bundle.getString(EXTRA_URL);
      }

      @Override
      public int describeContents() {
        return 0;
      }

      public String getUrl() {
        return url;
      }

      /**
       * Writes the url under the same key that readFromParcel reads.
       */
      @Override
      public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, url);
        dest.writeBundle(bundle);
      }
    }
  }
}
