/*
 * Maps DeviceListCache objects to the DEVICE_LIST_CACHE table: createTable and dropTable manage
 * the table, bindValues writes an object's four values into a statement, and the two readEntity
 * methods rebuild objects from cursor columns. Column positions are shared by Properties, the
 * CREATE statement, the bind indexes (position plus one) and the cursor offsets, so all four must
 * change together. The device list passes through one converter instance in both directions.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velrivik.tsmart.cloud.db.GsonListConverter;
import com.velrivik.tsmart.cloud.entity.DaoSession;
import com.velrivik.tsmart.cloud.entity.TBDevice;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/** DAO for table "DEVICE_LIST_CACHE" (greenDAO's generated form). */
public class DeviceListCacheDao extends AbstractDao<DeviceListCache, String> {

    public static final String TABLENAME = "DEVICE_LIST_CACHE";

    /**
     * Ordinals 0 to 3 are the column positions that readKey and readEntity use; Id is the only
     * primary-key property.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property FamilyId = new Property(2, String.class, "familyId", false, "FAMILY_ID");
        public final static Property List = new Property(3, String.class, "list", false, "LIST");
    }

    /**
     * One converter per DAO, used both to write the list as text and to read it back.
     */
    private final GsonListConverter.DeviceList listConverter = new GsonListConverter.DeviceList();

    public DeviceListCacheDao(DaoConfig config) {
        super(config);
    }

    public DeviceListCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on an
     * existing table does nothing instead of failing.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_LIST_CACHE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"USER_ID\" TEXT," +
                "\"FAMILY_ID\" TEXT," +
                "\"LIST\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_LIST_CACHE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceListCache entity) {
        // Clearing first matters because null fields are skipped below: without it, a reused
        // statement would keep the previous object's value in that column instead of NULL.
        stmt.clearBindings();
        // The key comes from getId, so it is userId_familyId even when a different id was set with
        // setId.
        String id = entity.getId();
        if (id != null) stmt.bindString(1, id);
        String userId = entity.getUserId();
        if (userId != null) stmt.bindString(2, userId);
        String familyId = entity.getFamilyId();
        if (familyId != null) stmt.bindString(3, familyId);
        List<TBDevice> list = entity.getList();
        if (list != null) stmt.bindString(4, listConverter.convertToDatabaseValue(list));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceListCache entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DeviceListCache readEntity(Cursor cursor, int offset) {
        // A NULL LIST column reaches the converter as null; the first column goes into the id
        // field, which getId never reads.
        return new DeviceListCache(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                listConverter.convertToEntityProperty(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)));
    }

    @Override
    public void readEntity(Cursor cursor, DeviceListCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFamilyId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setList(listConverter.convertToEntityProperty(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)));
    }

    /**
     * The row id SQLite assigns is not used: the key is the text id, taken again from the object.
     */
    @Override
    protected final String updateKeyAfterInsert(DeviceListCache entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(DeviceListCache entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * getId never returns null, so every object counts as keyed, even one whose userId and
     * familyId are both unset.
     */
    @Override
    public boolean hasKey(DeviceListCache entity) {
        return entity.getId() != null;
    }

    /**
     * True lets the second readEntity overload refresh an existing object in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
