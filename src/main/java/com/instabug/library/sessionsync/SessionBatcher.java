/*
 * Declares how a list of core sessions becomes a list of batch DTOs, grouped by a maximum batch
 * size of at least 1.
 */
package com.instabug.library.sessionsync;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.instabug.library.model.session.CoreSession;
import com.instabug.library.model.session.SessionsBatchDTO;

import java.util.List;

public interface SessionBatcher {
    @NonNull
    List<SessionsBatchDTO> toBatches(@NonNull List<CoreSession> coreSessions, @IntRange(from = 1L) int maxBatchSize);
}
