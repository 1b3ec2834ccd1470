/*
 * Adds a file upload step to an event. The origin files are zipped into zipFile and uploaded, and
 * the returned URL is stored in fileUrl, which toJson then writes under getUrlKey(). Upload
 * retries keep their own counter, fileRetriedCount, apart from the report counter, but they use
 * the same limit and backoff as AbsEvent.
 */
package com.netease.yunxin.report.sdk.event;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsFileEvent extends AbsEvent {

    public File zipFile;
    public String fileUrl;

    public int fileRetriedCount = 0;

    public abstract List<String> getOriginFiles();

    public String getUrlKey() {
        return "filename";
    }

    public boolean deleteOriginFile() {
        return false;
    }

    private int fileRetryCount() {
        return retryCount();
    }

    public boolean fileRetryUseUp() {
        return fileRetriedCount > fileRetryCount();
    }

    public final boolean fileUploaded() {
        return fileUrl != null;
    }

    public final File getZipFile() {
        return zipFile;
    }

    public final void markFileRetry() {
        fileRetriedCount++;
    }

    public int nextRetryFileTime() {
        return calculateRetryTime(fileRetriedCount);
    }

    public final void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public final void setZipFile(File zipFile) {
        this.zipFile = zipFile;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // Before the upload finishes, fileUrl is null and putOpt adds nothing, so the key is
        // absent.
        jsonObject.putOpt(getUrlKey(), fileUrl);
        return jsonObject;
    }

    public final boolean zipFileExists() {
        return zipFile != null && zipFile.exists();
    }
}
