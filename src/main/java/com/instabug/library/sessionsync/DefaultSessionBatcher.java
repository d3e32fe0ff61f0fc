/*
 * Turns a list of core sessions into batch DTOs: toBatches partitions the list with
 * ListUtils.split by maxBatchSize, then buildBatches converts each group into one DTO, in order. A
 * group of two or more is handed to SessionBatchMerger, which moves the sync fields whose values
 * are equal across all sessions into one shared map. A group of one is mapped on its own.
 */
package com.instabug.library.sessionsync;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.instabug.library.model.session.CoreSession;
import com.instabug.library.model.session.SessionMapper;
import com.instabug.library.model.session.SessionRemoteEntity;
import com.instabug.library.model.session.SessionsBatchDTO;
import com.instabug.library.util.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DefaultSessionBatcher implements SessionBatcher {

    /**
     * A size of 0 gives a DTO with no shared fields and no sessions. The default branch is reached
     * only with at least two sessions, which meets the minimum mergeSessions declares. Production
     * usage is copied from the last session of the group, so a group of three takes the third
     * session's value. An empty group skips that step.
     */
    @NonNull
    private SessionsBatchDTO buildBatch(@NonNull List<CoreSession> sessionsSubBatch) {
        SessionsBatchDTO batchDTO;

        switch (sessionsSubBatch.size()) {
            case 0:
                batchDTO = SessionMapper.toDTO(Collections.<String, Object>emptyMap(),Collections.<SessionRemoteEntity>emptyList());
                break;
            case 1:
                batchDTO = SessionMapper.toDTO(
                        SessionMapper.toRemoteEntity(
                                sessionsSubBatch.get(0)));
                break;
            default:
                batchDTO = SessionBatchMerger.mergeSessions(sessionsSubBatch);
        }

        if (!sessionsSubBatch.isEmpty()) {
            batchDTO.setProductionUsage(sessionsSubBatch.get(sessionsSubBatch.size() - 1).getProductionUsage());
        }
        return batchDTO;
    }

    @Override
    public @NonNull List<SessionsBatchDTO> toBatches(
            @NonNull List<CoreSession> coreSessions,
            @IntRange(from = 1L) int maxBatchSize
    ) {
        final List<List<CoreSession>> partitioned = ListUtils.split(coreSessions, maxBatchSize);
        return buildBatches(partitioned);
    }

    private @NonNull List<SessionsBatchDTO> buildBatches(@NonNull List<List<CoreSession>> batches) {
        List<SessionsBatchDTO> merged = new ArrayList<>();
        for (List<CoreSession> group : batches) {
            merged.add(buildBatch(group));
        }
        return merged;
    }
}
