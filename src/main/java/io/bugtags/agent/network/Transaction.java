/*
 * Holds one captured HTTP exchange and its JSON form. The full constructor stores the request and
 * response details, then serializes them at once into the cached json string that jsonString
 * returns and TransactionQueue collects and dispatches; the single-string constructor only sets
 * that cache. toStream writes the same object into a caller's writer, and parse refills the fields
 * from a parsed node using the same key names.
 */
package io.bugtags.agent.network;

import com.bugtags.library.obfuscated.JsonNode;
import com.bugtags.library.obfuscated.JsonNumberWriter;
import com.bugtags.library.obfuscated.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

public class Transaction {

    private String url;
    private String method;
    private int responseStatusCode;
    private long responseContentLength;
    private int cachePolicy;
    private String requestBody;
    private String responseData;
    private String responseMime;
    private long duration;
    private String startTime;
    private String endTime;
    private HashMap<String, String> requestHeader;
    private HashMap<String, String> responseHeader;
    private HashMap<String, String> requestStatus;
    private long requestContentLength;
    private int errorCode;
    /**
     * Cached JSON text; stays null when buildJson throws, which TransactionQueue.get checks for.
     */
    private String json;

    public Transaction(String url, String method, int responseStatusCode, long responseContentLength,
                       int cachePolicy, String requestBody, String responseData, String responseMime,
                       long duration, String startTime, String endTime, HashMap<String, String> requestHeader,
                       HashMap<String, String> responseHeader, HashMap<String, String> requestStatus) {
        this.url = url;
        this.method = method;
        this.responseStatusCode = responseStatusCode;
        this.responseContentLength = responseContentLength;
        this.cachePolicy = cachePolicy;
        this.requestBody = requestBody;
        this.responseData = responseData;
        this.responseMime = responseMime;
        this.duration = duration;
        this.startTime = startTime;
        this.endTime = endTime;
        this.requestHeader = requestHeader;
        this.responseHeader = responseHeader;
        this.requestStatus = requestStatus;
        // A serialization failure is printed rather than thrown, so construction always completes,
        // leaving json null in that case.
        try {
            buildJson();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one flat object whose keys must stay identical to those in toStream and parse, or
     * data written here will not be read back. Numeric fields are written through a cast of name's
     * result to JsonNumberWriter, the others through plain value calls, the three header maps
     * included.
     */
    private void buildJson() throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.beginObject();
        jsonWriter.name("url").value(this.url);
        jsonWriter.name("method").value(this.method);
        ((JsonNumberWriter) jsonWriter.name("response_statuscode")).value(this.responseStatusCode);
        ((JsonNumberWriter) jsonWriter.name("response_contentlength")).value(this.responseContentLength);
        ((JsonNumberWriter) jsonWriter.name("cache_policy")).value(this.cachePolicy);
        jsonWriter.name("request_body").value(this.requestBody);
        jsonWriter.name("response_data").value(this.responseData);
        jsonWriter.name("response_mime").value(this.responseMime);
        ((JsonNumberWriter) jsonWriter.name("duration")).value(this.duration);
        jsonWriter.name("start_time").value(this.startTime);
        jsonWriter.name("end_time").value(this.endTime);
        jsonWriter.name("request_header").value(this.requestHeader);
        jsonWriter.name("response_header").value(this.responseHeader);
        jsonWriter.name("request_status").value(this.requestStatus);
        jsonWriter.endObject();
        // The StringWriter holds the finished text only after endObject, so it is read last.
        this.json = stringWriter.toString();
    }

    /**
     * Only json is set; url and the other fields stay null or zero, so getUrl returns null and
     * TransactionQueue.enqueue skips both URL filters for such an instance.
     */
    public Transaction(String json) {
        this.json = json;
    }

    public String jsonString() {
        return json;
    }

    /**
     * Emits the same keys in the same order as buildJson, but into the caller's writer and without
     * touching the cached json; the caller owns the writer and any array around it.
     */
    public void toStream(JsonWriter jsonWriter) throws IOException {
            jsonWriter.beginObject();
            jsonWriter.name("url").value(this.url);
            jsonWriter.name("method").value(this.method);
            ((JsonNumberWriter) jsonWriter.name("response_statuscode")).value(this.responseStatusCode);
            ((JsonNumberWriter) jsonWriter.name("response_contentlength")).value(this.responseContentLength);
            ((JsonNumberWriter) jsonWriter.name("cache_policy")).value(this.cachePolicy);
            jsonWriter.name("request_body").value(this.requestBody);
            jsonWriter.name("response_data").value(this.responseData);
            jsonWriter.name("response_mime").value(this.responseMime);
            ((JsonNumberWriter) jsonWriter.name("duration")).value(this.duration);
            jsonWriter.name("start_time").value(this.startTime);
            jsonWriter.name("end_time").value(this.endTime);
            jsonWriter.name("request_header").value(this.requestHeader);
            jsonWriter.name("response_header").value(this.responseHeader);
            jsonWriter.name("request_status").value(this.requestStatus);
            jsonWriter.endObject();
    }

    /**
     * A null node is ignored and leaves every field as it was. Scalars use the opt getters; the
     * three maps come from get(...).asObject() and are cast to raw HashMap, so their entries must
     * be string pairs for the typed fields to hold.
     */
    public void parse(JsonNode node) {
        if(node == null) {
            return ;
        }
        this.url = node.optString("url");
        this.method = node.optString("method");
        this.responseStatusCode = node.optInt("response_statuscode");
        this.responseContentLength = node.optLong("response_contentlength");
        this.cachePolicy = node.optInt("cache_policy");
        this.requestBody = node.optString("request_body");
        this.responseData = node.optString("response_data");
        this.responseMime = node.optString("response_mime");
        this.duration = node.optLong("duration");
        this.startTime = node.optString("start_time");
        this.endTime = node.optString("end_time");
        this.requestHeader = (HashMap)node.get("request_header").asObject();
        this.responseHeader = (HashMap)node.get("response_header").asObject();
        this.requestStatus = (HashMap)node.get("request_status").asObject();
    }

    public String getUrl() {
        return this.url;
    }
}
