/*
 * Starts a ContentServer on an edited copy of the sample data. The JSON in ContentServer.DATA_FILE
 * is parsed, the caller's edit changes it in place, and the result is written to a temporary file
 * named in the server.data system property. ContentServer.start must read that property while it
 * starts, because the finally block clears it whether start returns or throws.
 */
package com.norlerel.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

/** Test fixture: starts the stand-in content server on a copy of the sample data that the test edits. */
public final class EditedData {

    private EditedData() {
    }

    public static ContentServer start(Consumer<JsonObject> edit) throws IOException {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(new File(ContentServer.DATA_FILE).toPath()), "UTF-8")).getAsJsonObject();
        edit.accept(data);
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        System.setProperty("server.data", file.getPath());
        try {
            return ContentServer.start(0);
        } finally {
            System.clearProperty("server.data");
        }
    }
}
