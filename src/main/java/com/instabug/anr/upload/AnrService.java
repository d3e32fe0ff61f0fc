/*
 * Sends an ANR to the backend in separate requests through one shared ReactiveNetworkManager:
 * reportAnr posts the main report and hands the server's returned "id" to its callbacks, uploadAnr
 * posts the state logs, and uploadAttachments uploads the attachment files one at a time. The logs
 * and attachment requests build their endpoint from the ANR's server token, so that token must
 * already be set on the Anr. Each request is paired with an anonymous DisposableObserver that
 * turns the Rx events into Request.Callbacks calls. The attachment observer changes the Anr's
 * attachment list as responses arrive, and whether the upload succeeded depends on that list
 * ending up empty.
 */
package com.instabug.anr.upload;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.instabug.anr.model.Anr;
import com.instabug.library.Instabug;
import com.instabug.library.internal.storage.AttachmentsUtility;
import com.instabug.library.internal.storage.cache.AttachmentsDbHelper;
import com.instabug.library.model.Attachment;
import com.instabug.library.model.State;
import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.FileToUpload;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.library.util.InstabugSDKLogger;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnrService {

    /**
     * One manager instance, shared by every request this service sends.
     */
    private ReactiveNetworkManager networkManager = new ReactiveNetworkManager();
    private static AnrService INSTANCE;

    /**
     * Lazily creates the single shared instance; the method is synchronized so concurrent first
     * calls cannot build two services.
     */
    public static synchronized AnrService getInstance() {
        if (INSTANCE == null)
            INSTANCE = new AnrService();
        return INSTANCE;
    }

    /**
     * Builds the report request, which may throw JSONException before anything is sent. It then
     * subscribes the report observer, which receives the server's reply. The result arrives
     * asynchronously through callbacks rather than as a return value.
     */
    public void reportAnr(final Anr anr, final Request.Callbacks<String, Throwable> callbacks) throws JSONException {
        Request request = createAnrRequest(anr);

        InstabugSDKLogger.d("AnrsService", request.getRequestBody());
        DisposableObserver<RequestResponse> requestResponseDisposableObserver = createReportObserver(callbacks, anr);
        networkManager.doRequest(1, request)
                .subscribe(requestResponseDisposableObserver);

    }



    /**
     * Success needs a non-null JSON body with a string "id", which becomes the onSucceeded value.
     * A null body reports a JSONException through onFailed, and a network error reports the
     * Throwable itself.
     */
    @NonNull
    public DisposableObserver<RequestResponse> createReportObserver(final Request.Callbacks<String, Throwable> callbacks,
                                                                    final Anr anr) {
        return new DisposableObserver<RequestResponse>() {
            @Override
            public void onNext(RequestResponse requestResponse) {
                InstabugSDKLogger.addVerboseLog("AnrsService", "ReportingAnrRequest onNext, Response code: " + requestResponse.getResponseCode()
                        + "Response body: " + requestResponse.getResponseBody());
                try {
                    if (requestResponse.getResponseBody() != null) {
                        // A body without an "id" field also throws here. A JSONException is logged
                        // and reported through onFailed.
                        JSONObject jsonObject = new JSONObject((String) requestResponse.getResponseBody());
                        callbacks.onSucceeded(jsonObject.getString("id"));

                    } else {
                        // A null body is reported as a failure, not treated as an empty success.
                        callbacks.onFailed(new JSONException("requestResponse.getResponseBody() returned null"));
                    }
                } catch (JSONException e) {
                    InstabugSDKLogger.e(AnrService.this, "Couldn't parse Anr request response.", e);
                    callbacks.onFailed(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                InstabugSDKLogger.e("AnrsService", "ReportingAnrRequest got error: ", e);
                // Before the failure is reported, the ANR's attachments are passed to the helper
                // that encrypts them and updates their database records.
                AttachmentsUtility.encryptAttachmentsAndUpdateDb(anr.getAttachments());
                callbacks.onFailed(e);
            }

            @Override
            public void onComplete() {
            }

            @Override
            protected void onStart() {
                InstabugSDKLogger.d(AnrService.this, "Reporting ANR: " + anr.getTitle() + " started.");

            }
        };
    }

    /**
     * The app token header falls back to an empty string when none is available. Each state item
     * becomes a body parameter only if both its key and value are non-null. For example, items
     * {os="14", user=null} add only "os". Title, thread details and message are always added.
     */
    @NonNull
    @VisibleForTesting
    public Request createAnrRequest(Anr anr) throws JSONException {
        final String appToken = Instabug.getAppToken();
        final Request.Builder requestBuilder = new Request.Builder()
                .endpoint("/crashes/anr")
                .method("POST")
                .addHeader(new RequestParameter<>("IBG-APP-TOKEN", appToken != null ? appToken : ""));

        if (anr.getState() != null) {
            final ArrayList<State.StateItem> state = anr.getState().getStateItems();
            if (state != null && state.size() > 0) {
                for (int i = 0; i < state.size(); i++) {
                    InstabugSDKLogger.d("AnrsService", "Anr State Key: "
                            + state.get(i).getKey() + ", Anr State value: "
                            + state.get(i).getValue());
                    if (state.get(i).getKey() != null && state.get(i).getValue() != null) {
                        requestBuilder.addParameter(new RequestParameter<>(
                                state.get(i).getKey(), state.get(i).getValue()));
                    }
                }
            }
        }

        requestBuilder.addParameter(new RequestParameter<>("title", anr.getTitle()))
                .addParameter(new RequestParameter<>("threads_details", anr.getThreadsDetails()))
                .addParameter(new RequestParameter<>("ANR_message", anr.getMessage()));
        // "attachments_count" is sent only when there is at least one attachment. With three
        // attachments it is 3; with none or a null list the field is left out.
        if (anr.getAttachments() != null && anr.getAttachments().size() > 0) {
            requestBuilder.addParameter(new RequestParameter<>("attachments_count", anr.getAttachments().size()));
        }
        return requestBuilder.build();
    }


    /**
     * A JSONException while building the request is reported as onFailed(anr), and then nothing is
     * sent.
     */
    public void uploadAnr(final Anr anr, final Request.Callbacks<Boolean, Anr> callbacks) {
        try {
            Request logsRequest = createStateLogsRequest(anr);
            DisposableObserver<RequestResponse> logsDisposableObserver = createLogsUploadObserver(anr, callbacks);
            networkManager.doRequest(1, logsRequest).subscribe(logsDisposableObserver);
        } catch (JSONException e) {
            InstabugSDKLogger.d("AnrsService", "uploading ANR logs got Json error: " + e.getMessage());
            callbacks.onFailed(anr);
        }
    }

    public void uploadAttachments(final Anr anr,
                                  final Request.Callbacks<Boolean, Anr> callbacks) throws JSONException {

        InstabugSDKLogger.d("AnrsService", "Uploading Anr attachments");
        // Attachments that fail decryption or have no readable, non-empty file get no observable
        // and stay in the list. An empty list makes the merged stream complete at once, so the
        // outcome then depends only on what is left in the attachment list.
        ArrayList<Observable<RequestResponse>> observables = getAttachmentObservables(anr);
        DisposableObserver<RequestResponse> attachmentsDisposableObserver
                = createAttachmentsUploadObserver(anr, callbacks);
        // Upload attachments one at a time
        Observable.merge(observables, 1).subscribe(attachmentsDisposableObserver);
    }

    /**
     * The ANR's attachment list must be non-null. Each attachment is decrypted first, and a
     * request is queued only for a decrypted attachment whose local file exists and has a length
     * above zero. Such an attachment is marked SYNCED when its request is queued, not when the
     * upload finishes. The returned list can be shorter than the attachment list.
     */
    @NonNull
    public ArrayList<Observable<RequestResponse>> getAttachmentObservables(Anr anr) throws JSONException {
        ArrayList<Observable<RequestResponse>> observables = new ArrayList<>(anr.getAttachments().size());
        for (int j = 0; j < anr.getAttachments().size(); j++) {
            Attachment attachment = anr.getAttachments().get(j);
            if (AttachmentsUtility.decryptAttachmentAndUpdateDb(attachment)) {
                Request request = createAttachmentRequest(anr, attachment);
                if (attachment.getLocalPath() != null) {
                    File file = new File(attachment.getLocalPath());
                    if (file.exists() && file.length() > 0) {
                        // The SYNCED mark is how the attachments observer later finds which list
                        // entry a response belongs to.
                        attachment.setAttachmentState(Attachment.AttachmentState.SYNCED);
                        observables.add(networkManager.doRequest(2, request));
                    } else {
                        InstabugSDKLogger.w("AnrsService", "Skipping attachment file of type " + attachment.getType()
                                + " because it's either not found or empty file");
                    }
                } else {
                    InstabugSDKLogger.w("AnrsService", "Skipping attachment file of type " + attachment.getType()
                            + " because it's either not found or empty file");
                }
            } else {
                InstabugSDKLogger.w("AnrsService", "Skipping attachment file of type " + attachment.getType()
                        + " because it was not decrypted successfully");
            }
        }
        return observables;
    }

    @NonNull
    @VisibleForTesting
    public Request createAttachmentRequest(Anr anr, Attachment attachment) throws JSONException {

        Request.Builder requestBuilder = new Request.Builder()
                .endpoint("/crashes/:crash_token/attachments".replaceAll(":crash_token", anr.getServerToken()))
                .method("POST")
                .type(2);

        if (attachment.getType() != null) {
            requestBuilder.addParameter(new RequestParameter<>("metadata[file_type]", attachment.getType()));
        }

        if (attachment.getType() == Attachment.Type.AUDIO && attachment.getDuration() != null)
            requestBuilder.addParameter(new RequestParameter<>("metadata[duration]", attachment.getDuration()));

        if (attachment.getName() != null && attachment.getLocalPath() != null) {
            requestBuilder.fileToUpload(new FileToUpload("file", attachment.getName(),
                    attachment.getLocalPath(), attachment.getFileType()));
        }

        return requestBuilder.build();
    }

    /**
     * The response body is only logged. Any emitted response followed by completion counts as
     * success, so onSucceeded(true) depends only on the stream finishing without error.
     */
    @NonNull
    private DisposableObserver<RequestResponse> createLogsUploadObserver(final Anr anr,
                                                                         final Request.Callbacks<Boolean, Anr> callbacks) {
        return new DisposableObserver<RequestResponse>() {

            @Override
            protected void onStart() {
                InstabugSDKLogger.d("AnrsService", "Uploading ANR logs started");
            }

            @Override
            public void onNext(RequestResponse requestResponse) {
                InstabugSDKLogger.addVerboseLog("AnrsService", "Uploading ANR logs onNext, Response code: " + requestResponse.getResponseCode()
                        + "Response body: " + requestResponse.getResponseBody());
            }

            @Override
            public void onError(Throwable e) {
                InstabugSDKLogger.d("AnrsService", "Uploading ANR logs got error: " + e.getMessage());
                callbacks.onFailed(anr);
            }

            @Override
            public void onComplete() {
                InstabugSDKLogger.d("AnrsService", "Uploading ANR logs completed");
                callbacks.onSucceeded(true);
            }
        };
    }

    @NonNull
    @VisibleForTesting
    public Request createStateLogsRequest(Anr anr) throws JSONException {
        Request.Builder requestBuilder = new Request.Builder()
                .endpoint("/crashes/:crash_token/state_logs".replaceAll(":crash_token", anr.getServerToken()))
                .method("POST");
        if (anr.getState() != null) {
            final ArrayList<State.StateItem> logs = anr.getState().getLogsItems();
            if (logs != null && logs.size() > 0) {
                for (State.StateItem item : logs) {
                    if (item.getKey() != null) {
                        requestBuilder.addParameter(new RequestParameter<>(item.getKey(),
                                item.getValue() != null ? item.getValue() : ""));
                    }
                }
            }
        }
        return requestBuilder.build();
    }

    /**
     * Returns the position of the first attachment that is both SYNCED and has a local path, or -1
     * when none does. The attachments observer uses it to pair each upload response with a list
     * entry.
     */
    private static int indexOfFirstSyncedAttachment(Anr anr) {
        for (int i = 0; i < anr.getAttachments().size(); i++) {
            Attachment attachment = anr.getAttachments().get(i);
            if (attachment.getAttachmentState() == Attachment.AttachmentState.SYNCED
                    && attachment.getLocalPath() != null) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    private DisposableObserver<RequestResponse> createAttachmentsUploadObserver(
            final Anr anr,
            final Request.Callbacks<Boolean, Anr> callbacks) {

        // Every response removes one attachment from the list, deletes its file, and deletes its
        // database record. A stream error reports onFailed at once, and attachments not yet
        // processed remain in the list.
        return new DisposableObserver<RequestResponse>() {
            @Override
            protected void onStart() {
                InstabugSDKLogger.d("AnrsService", "uploadingAnrAttachmentRequest started");
            }

            @Override
            public void onNext(RequestResponse response) {
                InstabugSDKLogger.addVerboseLog("AnrsService", "uploadingAnrAttachmentRequest onNext, Response code: " + response.getResponseCode()
                        + ", Response body: " + response.getResponseBody());
                //Handle deleting attachment file and delete attachment record from database

                int index = indexOfFirstSyncedAttachment(anr);
                // When no SYNCED attachment with a path remains, the response is only logged and
                // nothing is removed.
                if (index != -1) {

                    // Each response removes the first attachment marked SYNCED, the state set when
                    // its upload was queued. This relies on the merge with concurrency 1 sending
                    // results back in the same order the upload observables were built.
                    boolean deleted = new File(anr.getAttachments().get(index).getLocalPath()).delete();
                    // The entry is removed from the list even when the file could not be deleted.
                    // It then still counts toward an empty list at completion.
                    Attachment attachment = anr.getAttachments().remove(index);
                    if (!deleted) {
                        InstabugSDKLogger.w("AnrsService", "Attachment: " + attachment + " is not removed");
                    } else {
                        InstabugSDKLogger.d("AnrsService", "Attachment: " + attachment + " is removed");
                    }
                    // When the id is -1, the record is deleted by its name together with the ANR's
                    // id instead. If there is no name either, no database record is deleted.
                    if (attachment.getId() != -1) {
                        AttachmentsDbHelper.delete(attachment.getId());
                    } else if (attachment.getName() != null) {
                        AttachmentsDbHelper.delete(attachment.getName(), anr.getId());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                InstabugSDKLogger.d("AnrsService", "uploadingAnrAttachmentRequest got error: " + e.getMessage());
                callbacks.onFailed(anr);
            }

            @Override
            public void onComplete() {
                InstabugSDKLogger.d("AnrsService", "uploadingAnrAttachmentRequest completed");
                // Success is reported only once every attachment has been removed from the list.
                // An attachment left in it (skipped, not uploaded) reports a failure.
                if (anr.getAttachments().size() == 0) {
                    callbacks.onSucceeded(true);
                } else {
                    callbacks.onFailed(anr);
                }
            }
        };
    }

}
