/*
 * Maps TBProductCategory to a three-column SQLite table for greenDAO. createTable and dropTable
 * manage the table, and bindValues writes an entity into statement slots 1 to 3. The readEntity
 * methods rebuild an entity from a cursor row, starting at a given column offset. The product list
 * passes through GsonListConverter.ProductList in both directions. The key is the entity's own
 * String id, so no row id is copied back.
 */
package com.velrivik.tsmart.cloud.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velrivik.tsmart.cloud.db.GsonListConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/** DAO for table "TBPRODUCT_CATEGORY" (greenDAO's generated form). */
public class TBProductCategoryDao extends AbstractDao<TBProductCategory, String> {

    public static final String TABLENAME = "TBPRODUCT_CATEGORY";

    public static class Properties {
        /**
         * Ordinals 0 to 2 match both the column order in createTable and the cursor offsets used
         * when reading. ProductList is typed String because that is its stored form.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property TypeName = new Property(1, String.class, "typeName", false, "TYPE_NAME");
        public final static Property ProductList = new Property(2, String.class, "productList", false, "PRODUCT_LIST");
    }

    /**
     * One converter instance per DAO serves every write and read of the product list column.
     */
    private final GsonListConverter.ProductList productListConverter = new GsonListConverter.ProductList();

    public TBProductCategoryDao(DaoConfig config) {
        super(config);
    }

    public TBProductCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it leaves an
        // existing table untouched.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TBPRODUCT_CATEGORY\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"TYPE_NAME\" TEXT," +
                "\"PRODUCT_LIST\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBPRODUCT_CATEGORY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TBProductCategory entity) {
        // Clearing first matters when a statement is reused: a null field skips its bind and must
        // then read as SQL NULL, not as the previous entity's value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) stmt.bindString(1, id);
        String typeName = entity.getTypeName();
        if (typeName != null) stmt.bindString(2, typeName);
        List<TBProduct> productList = entity.getProductList();
        // A null list leaves the column NULL; a non-null list, even an empty one, is stored as the
        // converter's text.
        if (productList != null) stmt.bindString(3, productListConverter.convertToDatabaseValue(productList));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TBProductCategory entity) {
        // Wrapping the raw SQLite statement lets both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the column at offset; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public TBProductCategory readEntity(Cursor cursor, int offset) {
        // Reads the columns at offset, offset+1 and offset+2 in Properties order. NULL columns
        // give null fields, and a NULL product list reaches the converter as null.
        return new TBProductCategory(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                productListConverter.convertToEntityProperty(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)));
    }

    @Override
    public void readEntity(Cursor cursor, TBProductCategory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTypeName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Overwrites all three fields of the given object in place, so any value not present in
        // the row is replaced.
        entity.setProductList(productListConverter.convertToEntityProperty(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)));
    }

    @Override
    protected final String updateKeyAfterInsert(TBProductCategory entity, long rowId) {
        // Returns the String id unchanged and ignores rowId, because the key is not SQLite's row
        // id.
        return entity.getId();
    }

    @Override
    public String getKey(TBProductCategory entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TBProductCategory entity) {
        // An entity whose id is null counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
