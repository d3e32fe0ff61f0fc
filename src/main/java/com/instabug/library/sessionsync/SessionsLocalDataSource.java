/*
 * Stores captured sessions in the session_table SQLite table and moves them through a sync
 * lifecycle kept in the sync_status column. Every operation is a lazy RxJava Completable or Single
 * that touches the database only when subscribed, on the subscriber's thread.
 * markSessionsReadyForSync promotes status 0 to 1, getReadySessions reads status 1 rows back as
 * entities, and markSessionSynced sets 2. Each writer opens the database through DatabaseManager
 * and runs its statements inside a transaction. It then ends the transaction and closes the
 * database in a finally block before signalling completion.
 */
package com.instabug.library.sessionsync;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.instabug.library.internal.storage.cache.db.DatabaseManager;
import com.instabug.library.internal.storage.cache.db.SQLiteDatabaseWrapper;
import com.instabug.library.model.session.SessionLocalEntity;
import com.instabug.library.model.session.SessionMapper;
import com.instabug.library.util.InstabugSDKLogger;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class SessionsLocalDataSource {

    /**
     * Upserts one session. The row is inserted first; if insertWithOnConflict returns -1, the
     * insert did not go in, and the same values overwrite the row matched by session_id.
     * setTransactionSuccessful is reached only when both steps return without throwing, so an
     * exception skips it before endTransaction runs.
     */
    public Completable saveSession(final @NonNull SessionLocalEntity session) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                ContentValues values = SessionMapper.toContentValues(session);
                // Declared null outside the try so the finally block can tell whether openDatabase
                // succeeded before ending a transaction on it.
                SQLiteDatabaseWrapper db = null;
                try {
                    db = DatabaseManager.getInstance().openDatabase();
                    db.beginTransaction();
                    long insertResult = db
                            .insertWithOnConflict(
                                    "session_table",
                                    null,
                                    values);
                    if (insertResult == -1) { // update existing session

                        String whereClause = "session_id = ? ";
                        String[] whereArgs = new String[]{String.valueOf(session.getId())};

                        db.update("session_table", values, whereClause, whereArgs);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }

                }
                // Reached only when no exception escaped the try. A thrown exception leaves
                // subscribe, and Completable.create reports it to the subscriber as an error
                // instead of completion.
                e.onComplete();
            }
        });
    }

    /**
     * Runs markSessionSynced for every id, each in its own transaction. flatMapCompletable
     * subscribes to all of them and completes once every one has completed, or fails with the
     * first error. An empty list completes at once without opening the database.
     */
    public Completable markSessionsSynced(@NonNull List<String> sessionIds) {
        return Observable.fromIterable(sessionIds)
                .flatMapCompletable(new Function<String, CompletableSource>() {
                    @Override
                    public CompletableSource apply(String id) throws Exception {
                        return markSessionSynced(id);
                    }
                });
    }

    /**
     * Loads every session whose sync_status is 1. Each cursor row is copied column by column into
     * ContentValues and mapped with SessionMapper.toLocalEntity. Emits an empty list when no row
     * matches.
     */
    public Single<List<SessionLocalEntity>> getReadySessions() {
        return Single.create(new SingleOnSubscribe<List<SessionLocalEntity>>() {
            @Override
            public void subscribe(SingleEmitter<List<SessionLocalEntity>> emitter) throws Exception {
                List<SessionLocalEntity> sessions = new ArrayList<>();
                SQLiteDatabaseWrapper database = DatabaseManager.getInstance().openDatabase();
                // sync status 1: ready for sync
                Cursor cursor = database.query("session_table", null, "sync_status =? ", new String[]{String.valueOf(1)}, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // Extract data.
                            ContentValues values = new ContentValues();
                            values.put("session_id", cursor.getString(cursor.getColumnIndex("session_id")));
                            values.put("started_at", cursor.getLong(cursor.getColumnIndex("started_at")));
                            values.put("duration", cursor.getLong(cursor.getColumnIndex("duration")));
                            values.put("user_attributes", cursor.getString(cursor.getColumnIndex("user_attributes")));
                            values.put("user_events", cursor.getString(cursor.getColumnIndex("user_events")));
                            values.put("user_attributes_keys", cursor.getString(cursor.getColumnIndex("user_attributes_keys")));
                            values.put("user_events_keys", cursor.getString(cursor.getColumnIndex("user_events_keys")));
                            values.put("user_email", cursor.getString(cursor.getColumnIndex("user_email")));
                            values.put("user_name", cursor.getString(cursor.getColumnIndex("user_name")));
                            values.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
                            values.put("app_token", cursor.getString(cursor.getColumnIndex("app_token")));
                            values.put("os", cursor.getString(cursor.getColumnIndex("os")));
                            values.put("device", cursor.getString(cursor.getColumnIndex("device")));
                            values.put("sdk_version", cursor.getString(cursor.getColumnIndex("sdk_version")));
                            values.put("app_version", cursor.getString(cursor.getColumnIndex("app_version")));
                            values.put("crash_reporting_enabled", cursor.getInt(cursor.getColumnIndex("crash_reporting_enabled")));
                            // The status is copied even though the query already fixed it at 1, so
                            // each entity carries the value as stored.
                            values.put("sync_status", cursor.getInt(cursor.getColumnIndex("sync_status")));
                            values.put("users_page_enabled", cursor.getInt(cursor.getColumnIndex("users_page_enabled")));
                            values.put("production_usage", cursor.getString(cursor.getColumnIndex("production_usage")));

                            // Map and add session.
                            SessionLocalEntity session = SessionMapper.toLocalEntity(values);
                            sessions.add(session);

                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // A failure while reading rows is logged, not propagated. The Single still
                    // succeeds with the sessions collected before the failure, so a caller cannot
                    // tell a partial read from a full one.
                    InstabugSDKLogger.e("SessionsLocalDataSource", " retrieve ready for sync sessions failed: ", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                    // Closed after the cursor whether or not reading failed, so each subscription
                    // releases what it opened before emitting.
                    database.close();
                }

                emitter.onSuccess(sessions);
            }
        });
    }

    /**
     * Rewrites the uuid column on every row that currently holds prevUuid, whatever its sync
     * status. Rows with other uuids are untouched, and finding no match still completes normally.
     */
    public Completable updateUuid(final @NonNull String prevUuid, final @NonNull String newUuid) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                SQLiteDatabaseWrapper db = DatabaseManager.getInstance().openDatabase();
                ContentValues values = new ContentValues();
                values.put("uuid", newUuid);
                String whereClause = "uuid = ? ";
                String[] whereArgs = new String[]{prevUuid};
                try {
                    db.beginTransaction();
                    db.update("session_table", values, whereClause, whereArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
                e.onComplete();
            }
        });
    }

    /**
     * Deletes each id through deleteSession, one transaction per id. It completes after all
     * deletions finish or fails on the first error; an empty list completes immediately.
     */
    public Completable deleteSessions(@NonNull List<String> sessionIds) {
        return Observable.fromIterable(sessionIds)
                .flatMapCompletable(new Function<String, CompletableSource>() {
                    @Override
                    public CompletableSource apply(String id) throws Exception {
                        return deleteSession(id);
                    }
                });
    }

    /**
     * Sets sync_status to 2 on the row with this session_id, which removes it from what
     * getReadySessions returns. An id with no row updates nothing and still completes.
     */
    public Completable markSessionSynced(final String id) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                SQLiteDatabaseWrapper db = DatabaseManager.getInstance().openDatabase();
                ContentValues values = new ContentValues();
                // sync status 2: synced
                values.put("sync_status", 2);
                String whereClause = "session_id = ? ";
                String[] whereArgs = new String[]{id};
                try {
                    db.beginTransaction();
                    db.update("session_table", values, whereClause, whereArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
                e.onComplete();
            }
        });
    }

    /**
     * Promotes every row still at status 0 in a single update, so it affects only rows present at
     * subscription time. Rows reaching status 0 afterwards stay there until the next call, and
     * getReadySessions will not see them.
     */
    public Completable markSessionsReadyForSync() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                SQLiteDatabaseWrapper db = DatabaseManager.getInstance().openDatabase();
                ContentValues values = new ContentValues();
                // moves sessions from status 0 to status 1 (ready for sync)
                values.put("sync_status", 1);
                String whereClause = "sync_status = ? ";
                String[] whereArgs = new String[]{String.valueOf(0)};
                try {
                    db.beginTransaction();
                    db.update("session_table", values, whereClause, whereArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();

                }
                e.onComplete();
            }
        });
    }

    /**
     * Removes the row with this session_id regardless of its sync status. An unknown id deletes
     * nothing and still completes.
     */
    public Completable deleteSession(final String sessionId) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                SQLiteDatabaseWrapper db = DatabaseManager.getInstance().openDatabase();
                String whereClause = "session_id = ? ";
                String[] whereArgs = new String[]{sessionId};
                try {
                    db.beginTransaction();
                    db.delete("session_table", whereClause, whereArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
                e.onComplete();
            }
        });
    }

    /**
     * The null where clause deletes every row in session_table, in every sync status, within one
     * transaction.
     */
    public Completable clearAll() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                SQLiteDatabaseWrapper db = DatabaseManager.getInstance().openDatabase();
                try {
                    db.beginTransaction();
                    db.delete("session_table", null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
                e.onComplete();
            }
        });
    }
}
