package com.instabug.library.sessionsync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.instabug.library.ReflectionUtils;
import com.instabug.library.internal.sync.SessionColumn;
import com.instabug.library.internal.sync.SyncField;
import com.instabug.library.model.session.CoreSession;
import com.instabug.library.model.session.SessionMapper;
import com.instabug.library.model.session.SessionRemoteEntity;
import com.instabug.library.model.session.SessionsBatchDTO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds one batch DTO from several sessions. Values equal across all of them are sent once, and
 * each session keeps only what differs. For example, three sessions with the same value of field a
 * and different values of field b give shared {a}, plus three entities each holding its own b.
 */
class SessionBatchMerger {

    static @NonNull SessionsBatchDTO mergeSessions(
            @Size(min = 2L) List<CoreSession> sessions
    ) {
        // The first session is the reference. A field is shared only if every other session has a
        // field of that name with an equal non-null value.
        final @NonNull Map<String, Object> sharedFields = collectSharedFields(
                sessions.get(0),
                sessions.subList(1, sessions.size())
        );
        final List<SessionRemoteEntity> individualSessions = new ArrayList<>();
        // The loop includes the first session, so every session gets an entity even when all its
        // synced fields are shared; its map is then empty.
        for (CoreSession coreSession : sessions) {
            final Map<String, Object> uniqueFields = collectUniqueFields(
                    coreSession,
                    sharedFields.keySet()
            );
            individualSessions.add(
                    SessionMapper.toRemoteEntity(
                            coreSession.getId(),
                            uniqueFields
                    )
            );
        }
        return SessionMapper.toDTO(sharedFields, individualSessions);

    }

    /**
     * Collect the values of the unique fields of the session, marked for sync with their synced aliases with the request
     * body
     *
     * @param session          this is the session we intend to collect its data
     * @param sharedFieldNames the names of the fields shared between the sessions
     * @return Map of names and values of the unique fields
     */
    private static @NonNull Map<String, Object> collectUniqueFields(
            @NonNull CoreSession session,
            @NonNull Set<String> sharedFieldNames
    ) {
        Map<String, Object> sharedFields = new HashMap<>();
        for (Field field : session.getClass().getDeclaredFields()) {
            // Declared fields may be private, and reading them needs access enabled.
            field.setAccessible(true);
            if (hasSyncAnnotation(field)) {
                // The key is resolved with this session's own users-page flag. The field is
                // skipped when that key is among the shared keys.
                String key = resolveKey(field, session.isUsersPageEnabled());
                if (!sharedFieldNames.contains(key)) {
                    Object value = readFieldValue(field, session);
                    // Null values are left out rather than sent as null.
                    if (value != null) {
                        sharedFields.put(key, value);
                    }
                }
            }
        }
        return sharedFields;
    }

    /**
     * collect the shared fields of the sessions list and return them with their synced aliases
     *
     * @param primaryCoreSession reference session from which we will extract the fields
     * @param otherSessions      the remaining of the sessions list from which we will check for the shared fields
     * @return Map of names and values of the shared fields
     */
    private static @NonNull Map<String, Object> collectSharedFields(
            @NonNull CoreSession primaryCoreSession,
            @NonNull List<CoreSession> otherSessions
    ) {
        Map<String, Object> sharedFields = new HashMap<>();
        for (Field field : primaryCoreSession.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            // Only fields carrying SyncField are considered. Shared keys are resolved with the
            // first session's users-page flag.
            if (hasSyncAnnotation(field) && isSharedAcross(primaryCoreSession, field, otherSessions)) {
                String key = resolveKey(field, primaryCoreSession.isUsersPageEnabled());
                Object value = readFieldValue(field, primaryCoreSession);
                if (value != null) {
                    sharedFields.put(key, value);
                }
            }
        }
        return sharedFields;
    }

    private static boolean hasSyncAnnotation(@NonNull Field field) {
        return field.getAnnotation(SyncField.class) != null;
    }

    /**
     * Checks whether a field holds the same non-null value in all the given sessions
     *
     * @param primaryCoreSession the reference session from which the field value is read
     * @param field              the field to search for
     * @param otherSessions      the remaining of the sessions list from which we will check for the shared field
     * @return {@code true} if all sessions have the same value of the field, {@code false} otherwise
     */
    private static boolean isSharedAcross(
            @NonNull CoreSession primaryCoreSession,
            @NonNull Field field,
            @NonNull List<CoreSession> otherSessions
    ) {
        for (CoreSession coreSession : otherSessions) {
            final Field matchingField = ReflectionUtils.getField(coreSession.getClass(), field.getName());

            // A session whose class lacks the field makes that field unshared.
            if (matchingField == null) {
                return false;
            }

            Object myValue = ReflectionUtils.getFieldValue(field, primaryCoreSession);
            Object theirValue = ReflectionUtils.getFieldValue(matchingField, coreSession);
            // A null on the reference side never counts as shared, so that field stays per
            // session, where nulls are then dropped.
            if (myValue == null || !myValue.equals(theirValue)) {
                return false;
            }
        }
        return true;
    }

    private static @Nullable Object readFieldValue(
            @NonNull Field field,
            @NonNull CoreSession session
    ) {
        return ReflectionUtils.getFieldValue(field, session);
    }

    /**
     * Resolve the name of the field to be parsed with the request body from an annotation
     *
     * @param field           I will search for its name in the annotation
     * @param isUsersPageMode to decide which name to be chosen
     * @return the annotation's name when {@code isUsersPageMode} is set, otherwise its alternate name if present; the
     * field's own name when it has no annotation
     */
    private static @NonNull String resolveKey(@NonNull Field field, boolean isUsersPageMode) {
        SessionColumn annotation = field.getAnnotation(SessionColumn.class);
        if (annotation == null) {
            return field.getName();
        } else if (isUsersPageMode) {
            return annotation.name();
        } else {
            return annotation.alternate().isEmpty()
                    ? annotation.name()
                    : annotation.alternate();
        }
    }

}
