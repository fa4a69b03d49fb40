/*
 * Represents one stored issue report and drives its upload through a chain of jobs. toStream
 * serializes the fields into one JSON object, assemble caches that JSON, saveToFile writes it to
 * storeFile, and deserialize and parse restore it. As a ChainJobFactory, nextJob chooses between
 * an image upload and the issue upload based on type, status and the image URL. The jobStart,
 * jobDone and jobFailed callbacks update status and save the file again. Status becomes 1 when a
 * job starts, 3 when the issue upload finishes (both files are then deleted) and 2 on any failure.
 */
package com.bugtags.library.obfuscated;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

public class Issue2 implements ChainJobFactory, JsonWriter.JsonWritable{
    private int type;
    private int subType;
    private String sdkVersion;
    private String description = "";
    private String uuid;
    private EnvironmentInfo env;
    private int status;
    private String storeFile = "";
    private IssueLog log;
    private IssueImage image;

    private boolean dirty;
    /**
     * The last serialized JSON, reused by assemble until the issue or its image is marked dirty.
     */
    private String cachedJson;

    public Issue2 setDescription(String description) {
        this.description = description;
        return this;
    }

    public Issue2 setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public Issue2 setType(int type) {
        this.type = type;
        return this;
    }

    public Issue2 setSubType(int subType) {
        this.subType = subType;
        return this;
    }

    public Issue2 setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public int getType() {
        return type;
    }

    public Issue2 setEnv(EnvironmentInfo env) {
        this.env = env;
        return this;
    }

    public Issue2 setLog(IssueLog log) {
        this.log = log;
        return this;
    }

    public IssueLog getLog() {
        return log;
    }

    public void setImage(IssueImage image) {
        this.image = image;
    }

    public IssueImage getImage() {
        return image;
    }

    public void setStoreFile(String storeFile) {
        this.storeFile = storeFile;
    }

    public void setStatus(int status) {
        // Marks dirty only when the value actually changes, so setting the same status again keeps
        // the cached JSON.
        if (status != this.status) {
            setDirty(true);
        }
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void toStream(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("env").value(env);
        writer.name("uuid").value(uuid);
        writer.name("type").value(type);
        writer.name("sub_type").value(subType);
        writer.name("des").value(description);
        writer.name("sdk_version").value(sdkVersion);
        if (log != null) {
            writer.name("log").value(log);
        }
        if (image != null) {
            writer.name("image").value(image);
        }
        // The store path and status are written under client-side keys, so a reloaded file knows
        // where it lives and how far its upload got.
        writer.name("x-client-issue-store-file").value(storeFile);
        writer.name("x-client-issue-upload-status").value(status);
        writer.endObject();
    }

    /**
     * Does nothing for null. env and log are always replaced with new objects; image is rebuilt
     * only when the "image" node is non-empty and is cleared otherwise.
     */
    public void parse(JsonNode issueNode) {
        if (issueNode == null) {
            return;
        }
        this.description = issueNode.optString("des");
        this.uuid = issueNode.optString("uuid");
        this.type = issueNode.optInt("type");
        this.subType = issueNode.optInt("sub_type");
        this.sdkVersion = issueNode.optString("sdk_version");
        this.env = new EnvironmentInfo();
        this.env.parse(issueNode.get("env"));
        this.log = new IssueLog();
        this.log.parse(issueNode.get("log"));
        if (issueNode.get("image").length()>0) {
            this.image = new IssueImage();
            this.image.parse(issueNode.get("image"));
        } else {
            this.image = null;
        }
        // Replaces the path set by deserialize with the one saved inside the JSON.
        this.storeFile = issueNode.optString("x-client-issue-store-file");
        this.status = issueNode.optInt("x-client-issue-upload-status");
    }


    /**
     * storeFile is set to the file's absolute path before parsing. A read error is only printed
     * and leaves json empty. A node with no entries raises a RuntimeException instead of being
     * parsed.
     */
    public Issue2 deserialize(File file) {
        storeFile = file.getAbsolutePath();
        Logger.d("deserialize:", storeFile);
        String json = "";
        try {
            json = FileUtils.readFile(storeFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        JsonNode node = JsonNode.fromJson(json);
        if (node.length() == 0) {
            throw new RuntimeException("deserialize error");
        }
        parse(node);
        return this;
    }

    /**
     * Goes through assemble, so an unchanged issue writes its cached JSON; I/O errors are only
     * printed.
     */
    public void saveToFile() {
        String json = assemble();
        try {
            FileUtils.writeFile(json, storeFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The image file is deleted first, then the issue's own JSON file.
     */
    public void remove() {
        //Delete image file
        if (image != null) {
            String imagePath = image.getFilePath();
            if (!TextUtils.isEmpty(imagePath)) {
                Logger.d(" Deleting issue image file: file path: ", imagePath);
                new File(imagePath).delete();
            }
        }
        //Delete issue json file
        if (storeFile == null) {
            Logger.warn(" Error deleting issue file: file path == null");
        }
        Logger.d(" Deleting issue file: file path: ", storeFile);
        new File(storeFile).delete();
    }

    /**
     * Rebuilds the JSON only when there is no cache or the issue is dirty. A serialization failure
     * caches an empty string, which saveToFile then writes. The dirty flag is not cleared here, so
     * every call rebuilds while it stays set.
     */
    public String assemble() {
        Logger.trace("Try assemble, status: ", status);
        Logger.trace("Try assemble, exist cache: ", cachedJson);
        if (cachedJson == null || isDirty()) {
            StringWriter writer = new StringWriter();
            JsonWriter jw = new JsonWriter(writer);
            try {
                jw.value(this);
                jw.close();
                cachedJson = writer.toString();
            } catch (Exception e) {
                e.printStackTrace();
                cachedJson = "";
            }
        }

        return cachedJson;
    }


    /**
     * For example, type 1 with status 0 and an image whose URL is empty yields an ImageUploadJob;
     * once the URL is filled in, the same call yields an IssueUploadJob. Type 2 always yields an
     * IssueUploadJob. Status 2 or 3 returns null, which ends the chain.
     */
    @Override
    public Job nextJob() {

        Logger.trace("In nextJob status: ", status, " mType :", type);

        //issues with status 2 or 3 get no further job
        if (type != 1 && type != 3 && type != 4) {
            if (status != 3 && status != 2) {
                return new IssueUploadJob(this);
            }
        } else if (status != 3 && status != 2) {
            //if there is no image or the image was uploaded, upload the issue
            return image != null && image.isUrlEmpty() ? new ImageUploadJob(this, image) : new IssueUploadJob(this);
        }
        return null;
    }

    @Override
    public void jobStart(Job job) {
        // Status 1 is recorded and saved before the job runs, so the file shows an upload in
        // progress.
        if (job instanceof ImageUploadResultJob || job instanceof IssueUploadJob) {
            setStatus(1);
            saveToFile();
        }
    }

    @Override
    public void jobDone(Job job) {
        Logger.trace("In jobDone, job ", job);
        if (job instanceof ImageUploadResultJob) {
            // Stores the returned URL in the image, clears the image's dirty flag and saves, so
            // the next nextJob call sees a non-empty URL and moves on to the issue upload.
            ImageUploadResultJob imageUploadResultJob = (ImageUploadResultJob)job;
            IssueImage image = imageUploadResultJob.getImage();
            image.setUrl(imageUploadResultJob.getUrl());
            image.setDirty(false);
            setDirty(true);
            saveToFile();

        } else if (job instanceof IssueUploadJob) {
            // Once the issue upload succeeds, the record and its image are removed from disk.
            setStatus(3);
            remove();
        }
    }

    @Override
    public void jobFailed(Job job) {
        // Any failure sets status 2, which nextJob treats as finished, and the state is saved.
        setStatus(2);
        if (job instanceof ImageUploadResultJob) {
            int ret = ((ImageUploadResultJob)job).getErrorCode();
            // For error code 100201 the image is detached, so the saved issue no longer refers to
            // it.
            if (100201 == ret) {
                Logger.e("remove image file because it not exist");
                setImage(null);
            }
        }
        saveToFile();
    }

    /**
     * A dirty image makes the whole issue dirty, even when the issue's own flag is false.
     */
    public boolean isDirty() {
        if (image != null && image.isDirty()) {
            return true;
        } else {
            return dirty;
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
