// Stand-in for the ALCT SDK: the token table, one row per enterprise code, in an SQLite
// database of the app ("mdp_token.db"). An empty enterprise code means the latest row.
package com.beltara.mdp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltara.mdp.entity.TokenDBModel;

import java.sql.SQLException;
import java.util.Date;

public class TokenDao {
    private static final String TABLE = "token";
    private static SQLiteOpenHelper shared;
    private static Context sharedContext;
    private final SQLiteOpenHelper helper;

    public TokenDao(Context context) {
        helper = open(context);
    }

    /** One open database per application, shared by every TokenDao. */
    private static synchronized SQLiteOpenHelper open(Context context) {
        if (shared != null && sharedContext == context.getApplicationContext()) {
            return shared;
        }
        sharedContext = context.getApplicationContext();
        shared = new SQLiteOpenHelper(sharedContext, "mdp_token.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, enterprise_code TEXT UNIQUE,"
                        + " token TEXT, expiry_time INTEGER, refresh_token TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return shared;
    }

    public void insert(String enterpriseCode, String token, Date expiryTime, String refreshToken) throws SQLException {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(TABLE, "enterprise_code = ?", new String[]{enterpriseCode == null ? "" : enterpriseCode});
            ContentValues v = new ContentValues();
            v.put("enterprise_code", enterpriseCode == null ? "" : enterpriseCode);
            v.put("token", token);
            v.put("expiry_time", expiryTime == null ? null : expiryTime.getTime());
            v.put("refresh_token", refreshToken);
            db.insertOrThrow(TABLE, null, v);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    public TokenDBModel query(String enterpriseCode) throws SQLException {
        boolean latest = enterpriseCode == null || enterpriseCode.isEmpty();
        try (Cursor c = helper.getReadableDatabase().query(TABLE,
                new String[]{"enterprise_code", "token", "expiry_time", "refresh_token"},
                latest ? null : "enterprise_code = ?", latest ? null : new String[]{enterpriseCode},
                null, null, "id DESC", "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            return new TokenDBModel(c.getString(0), c.getString(1), c.isNull(2) ? null : new Date(c.getLong(2)), c.getString(3));
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    public String queryEnterpriseCode() throws SQLException {
        TokenDBModel m = query("");
        return m == null ? "" : m.getEnterpriseCode();
    }

    public void delete(TokenDBModel model) throws SQLException {
        try {
            helper.getWritableDatabase().delete(TABLE, "enterprise_code = ? AND token = ?",
                    new String[]{model.getEnterpriseCode(), model.getToken()});
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    public void deleteAll() throws SQLException {
        try {
            helper.getWritableDatabase().delete(TABLE, null, null);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }
}
