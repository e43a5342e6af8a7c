package com.dalrito.sdk.storage;

import android.annotation.SuppressLint;
import android.media.ExifInterface;
import android.os.Build;

import com.dalrito.oca.ImageLoader;
import com.dalrito.oca.ImageTransform;
import com.dalrito.oca.NativeHandle;
import com.dalrito.sdk.RemoteConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper around an EXIF-containing image file which provides access
 * to both cached and newly-read EXIF values as well as interpreted
 * rotation.
 */
public class ExifImage {

    /**
     * EXIF tags read on every API level.
     */
    private static final String[][] baseTags = {
        { ExifInterface.TAG_DATETIME, "[157]" },
        { ExifInterface.TAG_FLASH, "[158]" },
        { ExifInterface.TAG_FOCAL_LENGTH, "[159]" },
        { ExifInterface.TAG_GPS_DATESTAMP, "[160]" },
        { ExifInterface.TAG_GPS_LATITUDE, "[161]" },
        { ExifInterface.TAG_GPS_LATITUDE_REF, "[162]" },
        { ExifInterface.TAG_GPS_LONGITUDE, "[163]" },
        { ExifInterface.TAG_GPS_LONGITUDE_REF, "[164]" },
        { ExifInterface.TAG_GPS_PROCESSING_METHOD, "[165]" },
        { ExifInterface.TAG_GPS_TIMESTAMP, "[166]" },
        { ExifInterface.TAG_IMAGE_LENGTH, "[167]" },
        { ExifInterface.TAG_IMAGE_WIDTH, "[168]" },
        { ExifInterface.TAG_MAKE, "[169]" },
        { ExifInterface.TAG_MODEL, "[170]" },
    };

    /**
     * EXIF tags read from API level 9 on.
     *
     * @see ExifInterface#TAG_GPS_ALTITUDE
     * @see ExifInterface#TAG_GPS_ALTITUDE_REF
     */
    @SuppressLint("InlinedApi")
    private static final String[][] altitudeTags = {
        { ExifInterface.TAG_GPS_ALTITUDE, "[171]" },
        { ExifInterface.TAG_GPS_ALTITUDE_REF, "[172]" } ,
    };

    /**
     * EXIF tags read from API level 11 on.
     *
     * @see ExifInterface#TAG_F_NUMBER
     * @see ExifInterface#TAG_EXPOSURE_TIME
     * @see ExifInterface#TAG_ISO_SPEED_RATINGS
     */
    @SuppressLint("InlinedApi")
    private static final String[][] exposureTags = {
        { ExifInterface.TAG_F_NUMBER, "[173]" },
        { ExifInterface.TAG_EXPOSURE_TIME, "[174]" },
        { ExifInterface.TAG_ISO_SPEED_RATINGS, "[175]" }
    };

    private final String path;
    private NativeHandle image;
    private JSONObject exifJson;
    private Integer orientation;

    /**
     * Constructs an ExifImage instance for an image file.
     *
     * @param path - path of the image file.
     */
    public ExifImage(String path) {
        this.image = null;
        this.exifJson = null;
        this.orientation = null;
        this.path = path;
    }

    /**
     * Releases the loaded image (if any).
     */
    public void release() {
        if (this.image != null) {
            this.image.release();
            this.image = null;
        }
    }

    /**
     * Returns the path of the associated file.
     */
    public String getPath() {
        return this.path;
    }

    /**
     * Returns the width of the image (as reported by EXIF) in pixels.
     */
    public Integer getWidth() {
        return readIntTag("[168]");
    }

    /**
     * Returns the height of the image (as reported by EXIF) in pixels.
     */
    public Integer getHeight() {
        return readIntTag("[167]");
    }

    /**
     * Returns false if the image width or height is smaller than the corresponding
     * configured parameter, true otherwise.
     */
    public boolean isSizeAllowed() {
        Integer width = getWidth();
        if (width != null && width < RemoteConfig.getInstance().minImageWidth.get()) {
            return false;
        }

        Integer height = getHeight();
        if (height != null && height < RemoteConfig.getInstance().minImageHeight.get()) {
            return false;
        }

        return true;
    }

    /**
     * Returns a JSONObject containing all EXIF properties available at the current API level.
     */
    public JSONObject getExifJson() throws IOException, JSONException {
        if (this.exifJson == null) {
            readAttributes();
        }
        return this.exifJson;
    }

    /**
     * Returns the EXIF orientation of the image.
     * If the orientation was not yet detected, it will be detected using EXIF properties.
     */
    public int getOrientation() {
        if (this.orientation == null) {
            try {
                ExifInterface ei = new ExifInterface(this.path);
                readOrientation(ei);
            }
            catch (IOException ex) {
                this.orientation = ExifInterface.ORIENTATION_UNDEFINED;
            }
        }
        return this.orientation;
    }

    /**
     * Returns the properly rotated NativeHandle representing the image.
     * If the image has not been loaded yet, its orientation will be read from EXIF
     * and the proper transform will be applied.
     *
     * @return a NativeHandle representing the image, or null if the image could not be loaded.
     */
    public NativeHandle getImage() {
        if (this.image == null) {
            getOrientation();
            this.image = loadOriented(this.path, this.orientation);
        }
        if (this.image.getAddress() == 0) {
            return null;
        }
        return this.image;
    }

    /**
     * Reads the EXIF tag with the specified name and parses it as an integer.
     *
     * @param name - the JSON key of the tag.
     * @return the EXIF tag value parsed as an integer or null if the tag is not available.
     */
    private Integer readIntTag(String name) {
        try {
            final String value = (String)getExifJson().opt(name);
            return value != null ? Integer.parseInt(value) : null;
        } catch (Exception e) {
            Logger.log(430, 431, name, e.getMessage());
            return null;
        }
    }

    /**
     * Reads Orientation from the provided ExifInterface instance and updates the internal
     * orientation field.
     *
     * @param ei - an ExifInterface initialized on the path of an image file.
     */
    private void readOrientation(ExifInterface ei) {
        String orientationStr = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
        if (orientationStr != null) {
            this.orientation = Integer.valueOf(orientationStr);
        }
        else {
            this.orientation = ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * Initializes the exifJson object with all available EXIF properties.
     * API level checks are performed using the Build.VERSION.SDK_INT field.
     */
    private void readAttributes() throws IOException, JSONException {
        this.exifJson = new JSONObject();

        ExifInterface ei = new ExifInterface(this.path);
        copyTags(ei, baseTags);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            copyTags(ei, altitudeTags);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            copyTags(ei, exposureTags);
        }

        if (this.orientation == null) {
            readOrientation(ei);
        }
        if (this.orientation != null) {
            String jsonKey;
            switch (this.orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    jsonKey = "[178]";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    jsonKey = "[181]";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    jsonKey = "[179]";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    jsonKey = "[180]";
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    jsonKey = "[176]";
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    jsonKey = "[177]";
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    jsonKey = "[182]";
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    jsonKey = "[183]";
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                default:
                    jsonKey = "[184]";
                    break;
            }
            this.exifJson.put("[185]", jsonKey);
        }

        String whiteBalanceStr = ei.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
        if (whiteBalanceStr != null) {
            String jsonKey;
            if (Integer.parseInt(whiteBalanceStr) == ExifInterface.WHITEBALANCE_AUTO) {
                jsonKey = "[186]";
            }
            else {
                jsonKey = "[187]";
            }
            this.exifJson.put("[188]", jsonKey);
        }
    }

    /**
     * Copies the specified tags from an ExifInterface into exifJson, trimming their values.
     * Tags that do not have a value are skipped.
     *
     * @param ei - an ExifInterface instance to read tags from.
     * @param tags - an array of pairs where:
     *        - the first element is the EXIF tag name;
     *        - the second element is the JSON key.
     */
    private void copyTags(ExifInterface ei, String[][] tags) throws JSONException {
        for (String[] pair : tags) {
            String value = ei.getAttribute(pair[0]);
            if (value != null) {
                this.exifJson.put(pair[1], value.trim());
            }
        }
    }

    /**
     * Loads and transforms the provided image according to the orientation parameter.
     *
     * @param path - the path of the image.
     * @param orientation - an integer that represents the orientation of the image provided
     *                      by the Orientation EXIF field.
     * @return a NativeHandle representing the rotated image.
     */
    private static final NativeHandle loadOriented(String path, Integer orientation) {
        NativeHandle image = ImageLoader.load(path);
        if (image.getAddress() == 0) {
            return image;
        }
        NativeHandle temp = null;
        try {
            NativeHandle result;
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    result = new NativeHandle();
                    ImageTransform.transform(image, result, 1);
                    image.release();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = new NativeHandle();
                    ImageTransform.transform(image, result, -1);
                    image.release();
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    result = new NativeHandle();
                    ImageTransform.transform(image, result, 0);
                    image.release();
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    result = new NativeHandle();
                    ImageTransform.transform(image, result);
                    image.release();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    temp = new NativeHandle();
                    ImageTransform.transform(image, temp);
                    image.release();

                    result = new NativeHandle();
                    ImageTransform.transform(temp, result, 1);
                    temp.release();
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    temp = new NativeHandle();
                    ImageTransform.transform(image, temp);
                    image.release();

                    result = new NativeHandle();
                    ImageTransform.transform(temp, result, -1);
                    temp.release();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    temp = new NativeHandle();
                    ImageTransform.transform(image, temp);
                    image.release();

                    result = new NativeHandle();
                    ImageTransform.transform(temp, result, 0);
                    temp.release();
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL: // Normal orientation.
                default: // Unspecified orientation.
                    result = image;
                    image = null;
            }

            return result;
        }
        finally {
            if (temp != null) {
                temp.release();
            }
            if (image != null) {
                image.release();
            }
        }
    }
}
