/*
 * Packages one or more crash logs for upload together with the SDK log directory. Both
 * constructors fill md5S and crashLogFiles as parallel lists, storing each file as an absolute
 * path. getOriginFiles returns the crash paths plus the log directory, extraJson sends the digests
 * as an id array, and deleteOriginFile removes only the crash logs.
 */
package com.netease.lava.nertc.reporter.crash;

import com.netease.lava.nertc.base.CommonUtil;
import com.netease.yunxin.report.sdk.event.AbsFileEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashEvent extends AbsFileEvent {

    public List<String> md5S = new ArrayList<>();

    public List<String> crashLogFiles = new ArrayList<>();

    public String sdkLogDir;

    public CrashEvent(String md5, File crashLogFile, String sdkLogDir) {
        this.md5S.add(md5);
        this.crashLogFiles.add(crashLogFile.getAbsolutePath());
        this.sdkLogDir = sdkLogDir;
    }

    public CrashEvent(List<String> md5S, List<File> crashLogFiles, String sdkLogDir) {
        this.md5S.addAll(md5S);
        for (File file : crashLogFiles) {
            this.crashLogFiles.add(file.getAbsolutePath());
        }
        this.sdkLogDir = sdkLogDir;
    }

    @Override
    public List<String> getOriginFiles() {
        // The list is copied so that appending sdkLogDir leaves crashLogFiles unchanged. For
        // example, two crash files give three entries, with the directory last.
        List<String> files = new ArrayList<>(crashLogFiles);
        files.add(sdkLogDir);
        return files;
    }

    @Override
    public boolean deleteOriginFile() {
        // Only the crash log paths are deleted and sdkLogDir is left in place. The method returns
        // false in every case.
        CommonUtil.deleteFiles(crashLogFiles);
        return false;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (String md5 : md5S) {
            jsonArray.put(md5);
        }
        jsonObject.put("id", jsonArray);
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }
}
