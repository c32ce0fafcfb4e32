/*
 * Gathers string constants shared across the app: keys in the SP_KEY_FOR group, TAG_FOR names,
 * web-page keys, event action names, an SSID prefix and a country code. Each key, tag and action
 * value is its own constant name behind a package-style prefix, so the values stay distinct as
 * long as the names do. These strings act only as identifiers, so two constants must never share a
 * value.
 */
package com.velrivik.base.constant;

public class Constant {
    /**
     * Every value in the SP_KEY_FOR group shares one prefix ending in .app., so only the trailing
     * name tells them apart; changing that trailing part changes the identifier itself, even if
     * the constant name is kept.
     */
    public static final String SP_KEY_FOR_ACCOUNT = "com.velrivik.tsmart.app.SP_KEY_FOR_ACCOUNT";
    public static final String SP_KEY_FOR_PASSWORD = "com.velrivik.tsmart.app.SP_KEY_FOR_PASSWORD";
    public static final String SP_KEY_FOR_DEFAULT_SELECT_COUNTRY = "com.velrivik.tsmart.app.SP_KEY_FOR_DEFAULT_SELECT_COUNTRY";
    public static final String SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION = "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION";
    public static final String SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION = "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION";
    public static final String SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION = "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION";
    public static final String SP_KEY_FOR_AGREE_PRIVACY = "com.velrivik.tsmart.app.SP_KEY_FOR_AGREE_PRIVACY";
    public static final String SP_KEY_FOR_FIRST_LAUNCH = "com.velrivik.tsmart.app.SP_KEY_FOR_FIRST_LAUNCH";
    public static final String SP_KEY_FOR_APP_KIT_STATE = "com.velrivik.tsmart.app.SP_KEY_FOR_APP_KIT_STATE";
    public static final String SP_KEY_FOR_NEW_DEVICE_UID = "com.velrivik.tsmart.app.SP_KEY_FOR_NEW_DEVICE_UID";
    public static final String SP_KEY_FOR_TEMPERATURE_TEMP_F = "com.velrivik.tsmart.app.SP_KEY_FOR_TEMPERATURE_TEMP_F";

    /**
     * Most tags use a prefix ending in .base., but not all, so code should compare against these
     * constants rather than rebuild the strings from a common prefix.
     */
    public static final String TAG_FOR_FAMILY_LOCATION_CHANGE = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LOCATION_CHANGE";
    public static final String TAG_FOR_SMART_LINKAGE_ADD = "com.velrivik.tsmart.base.TAG_FOR_SMART_LINKAGE_ADD";
    /**
     * Unlike the neighbouring TAG_FOR values, this one uses the .app. prefix segment.
     */
    public static final String TAG_FOR_UPDATE_USER_INFO = "com.velrivik.tsmart.app.TAG_FOR_UPDATE_USER_INFO";
    public static final String TAG_FOR_DEVICE_LIST_CHANGE = "com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE";
    public static final String TAG_FOR_ROOM_LIST_CHANGE = "com.velrivik.tsmart.base.TAG_FOR_ROOM_LIST_CHANGE";
    public static final String TAG_FOR_LINKAGE_LIST_CHANGE = "com.velrivik.tsmart.base.TAG_FOR_LINKAGE_LIST_CHANGE";
    public static final String TAG_FOR_NOT_FAMILY_PERMISSIONS = "com.velrivik.tsmart.base.TAG_FOR_NOT_FAMILY_PERMISSIONS";
    public static final String TAG_FOR_SCENE_LIST_CHANGE = "com.velrivik.tsmart.base.TAG_FOR_SCENE_LIST_CHANGE";
    public static final String TAG_FOR_FAMILY_LIST_CHANGE = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE";
    public static final String TAG_FOR_GROUP_LIST_CHANGE = "com.velrivik.tsmart.base.TAG_FOR_GROUP_LIST_CHANGE";
    /**
     * Despite its KEY_FOR name, this sits among the tags and uses the .app. segment, so its value
     * follows the key group rather than the tags.
     */
    public static final String KEY_FOR_DEVICE_LIST_NEW = "com.velrivik.tsmart.app.KEY_FOR_DEVICE_LIST_NEW";
    public static final String TAG_FOR_UNREAD_MESSAGE = "com.velrivik.tsmart.base.TAG_FOR_UNREAD_MESSAGE";
    public static final String TAG_FOR_NEW_MESSAGE = "com.velrivik.tsmart.base.TAG_FOR_NEW_MESSAGE";
    public static final String TAG_FOR_NEW_REPAIR = "com.velrivik.tsmart.base.TAG_FOR_NEW_REPAIR";
    /**
     * This field and the ones down to the last EVENT_ACTION_FOR constant are static but not final.
     * They are therefore not compile-time constants: they cannot serve as switch case labels, and
     * each use reads the field at run time.
     */
    public static String KEY_FOR_WEB_PAGE_URL = "com.velrivik.tsmart.app.KEY_FOR_WEB_PAGE_URL";
    public static String KEY_FOR_WEB_PAGE_TITLE = "com.velrivik.tsmart.app.KEY_FOR_WEB_PAGE_TITLE";
    public static String KEY_FOR_WEB_PAGE_TITLE_HINT = "com.velrivik.tsmart.app.KEY_FOR_WEB_PAGE_TITLE_HINT";
    public static String EVENT_ACTION_FOR_DEVICE_LOADING = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DEVICE_LOADING";
    public static String EVENT_ACTION_FOR_TEMP_CHANGE = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_TEMP_CHANGE";
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_SHOW = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW";
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_HIDE = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE";
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_SELECT = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_SELECT";
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT";

    /**
     * Both operands are literals and the field is final, so the compiler folds them into one
     * constant string whose prefix differs from every other tag here.
     */
    public static final  String TAG_FOR_SMART_SCENE_ADD = "com.velrivik.smartlib" + ".TAG_FOR_SMART_SCENE_ADD";


    //AP SSID
    public static final String AP_SSID = "T-Smart_";

    //COUNTY_CODE
    public static final String COUNTY_CODE_CHINA = "CHN";


}
