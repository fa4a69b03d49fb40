/*
 * Holds one screenshot attached to an issue: the URL it was uploaded to, its local file path and
 * its annotations, all serialized to and from one JSON object. An empty URL means the image has
 * not been uploaded yet. The dirty flag tells the owning issue that its cached JSON is stale.
 */
package com.bugtags.library.obfuscated;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

public class IssueImage implements JsonWriter.JsonWritable{
    /**
     * toStream and parse both use this key, so the local path survives a save and reload.
     */
    public static String FILE_PATH_KEY = "x-client-image-file-path";

    private String url = "";
    private String filePath;
    private ArrayList<Annotation> tags = new ArrayList<Annotation>();
    private boolean dirty;


    public void setUrl(String url) {
        this.url = url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Copies into a fresh list, so later changes to the caller's list do not alter this image.
     */
    public void setTags(ArrayList<Annotation> tags) {
        this.tags = new ArrayList<Annotation>();
        this.tags.addAll(tags);
    }

    /**
     * Rebuilds the tag list from scratch, creating one Annotation for each element of "tags".
     */
    public void parse(JsonNode imageNode) {
        this.url = imageNode.optString("url");
        this.filePath = imageNode.optString(FILE_PATH_KEY);
        this.tags = new ArrayList<Annotation>();
        JsonNode tagsNode = imageNode.get("tags");
        for (int i = 0; i < tagsNode.length(); i++) {
            Annotation anno = new Annotation();
            anno.parse(tagsNode.get(i));
            tags.add(anno);
        }
    }

    @Override
    public void toStream(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("url").value(url);
        writer.name(FILE_PATH_KEY).value(filePath);
        writer.name("tags");
        writer.beginArray();
        for(Annotation anno: tags) {
            writer.value(anno);
        }
        writer.endArray();
        writer.endObject();
    }


    /**
     * Issue2.nextJob uses this to decide whether the image still needs uploading.
     */
    public boolean isUrlEmpty() {
        return TextUtils.isEmpty(url);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
