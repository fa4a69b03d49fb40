/*
 * Bundles an issue's text logs with its optional crash and thread logs into one JSON object and
 * reads them back. The five plain strings are always written, even when null. The crash and thread
 * logs are written only when set, and parse creates them only when their keys are present, so an
 * absent log stays null through a save and reload.
 */
package com.bugtags.library.obfuscated;

import java.io.IOException;

public class IssueLog implements JsonWriter.JsonWritable{
    private CrashLog crashLog;
    private ThreadLog threadLog;
    private String consoleLog;
    private String btgLog;
    private String userStep;
    private String userData;
    private String networkLog;

    /**
     * Replaces all five text logs in one call; there are no setters for single fields.
     */
    public void setLogs(String consoleLog, String btgLog, String userStep,
            String userData, String networkLog) {
        this.consoleLog = consoleLog;
        this.btgLog = btgLog;
        this.userStep = userStep;
        this.userData = userData;
        this.networkLog = networkLog;
    }

    public void setCrashLog(CrashLog crashLog) {
        this.crashLog = crashLog;
    }

    public void setThreadLog(ThreadLog threadLog) {
        this.threadLog = threadLog;
    }

    @Override
    public void toStream(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("console_log").value(consoleLog);
        writer.name("btg_log").value(btgLog);
        writer.name("user_step").value(userStep);
        writer.name("user_data").value(userData);
        if (crashLog != null) {
            writer.name("crash_log").value(crashLog);
        }
        writer.name("network_log").value(networkLog);
        if (threadLog != null) {
            writer.name("thread_log").value(threadLog);
        }
        writer.endObject();
    }

    /**
     * Reads the same keys that toStream writes; the order of keys in the node does not matter.
     */
    public void parse(JsonNode logNode) {
        this.consoleLog = logNode.optString("console_log");
        this.btgLog = logNode.optString("btg_log");
        this.userStep = logNode.optString("user_step");
        this.userData = logNode.optString("user_data");
        if (logNode.has("crash_log")) {
            this.crashLog = new CrashLog();
            this.crashLog.parse(logNode.get("crash_log"));
        }
        if (logNode.has("thread_log")) {
            this.threadLog = new ThreadLog();
            this.threadLog.parse(logNode.get("thread_log"));
        }
        this.networkLog = logNode.optString("network_log");
    }
}
