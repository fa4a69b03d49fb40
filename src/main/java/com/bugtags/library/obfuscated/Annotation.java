/*
 * A tag placed on a screenshot: a description, a position stored both in pixels and as a fraction
 * of the screen size, a direction, a type, a priority and an assignee. It is passed between
 * Android components as a Parcelable and stored as JSON through toStream and parse. Both formats
 * carry the same nine fields. writeToParcel and the private Parcel constructor must keep the same
 * field order, because a Parcel is read back in the order it was written.
 */
package com.bugtags.library.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

public class Annotation implements Parcelable, JsonWriter.JsonWritable {

    private String des = "";
    private double x = 0.0;
    private long pixelX = 0;
    private double y = 0.0;
    private long pixelY = 0;
    private int dir;
    /**
     * New annotations start as type 2; parse and the Parcel constructor overwrite this.
     */
    private int type = 2;
    private int priority;

    private String assignee;

    /**
     * The static CREATOR that Android requires to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<Annotation> CREATOR = new Parcelable.Creator<Annotation>() {
        @Override
        public Annotation createFromParcel(Parcel parcel) {
            return new Annotation(parcel);
        }

        @Override
        public Annotation[] newArray(int i) {
            return new Annotation[i];
        }
    };

    public Annotation() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    private Annotation(Parcel parcel) {
        des = parcel.readString();
        x = parcel.readDouble();
        pixelX = parcel.readLong();
        y = parcel.readDouble();
        pixelY = parcel.readLong();
        dir = parcel.readInt();
        type = parcel.readInt();
        priority = parcel.readInt();
        assignee = parcel.readString();
    }

    public String getDescription() {
        return des;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public String getAssignee() {
        return assignee;
    }

    /**
     * Also derives x as a fraction of the current screen width: 540 px on a 1080-wide screen gives
     * 0.5. The pixel value passes through float, so very large values lose precision.
     */
    public Annotation setPixelX(long pixelX) {
        this.pixelX = pixelX;
        this.x = (float) pixelX / ScreenUtils.getScreenWidth();
        return this;
    }

    /**
     * Derives y the same way from the screen height: 960 px on a 1920-tall screen gives 0.5.
     */
    public Annotation setPixelY(long pixelY) {
        this.pixelY = pixelY;
        this.y = (float) pixelY / ScreenUtils.getScreenHeight();
        return this;
    }

    public Annotation setAssignee(String assignee) {
        this.assignee = assignee;
        return this;
    }

    public Annotation setDescription(String description) {
        this.des = description;
        return this;
    }

    public Annotation setDir(int dir) {
        this.dir = dir;
        return this;
    }

    public Annotation setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public Annotation setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public void toStream(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("des").value(des);
        writer.name("x").value(x);
        writer.name("px").value(pixelX);
        writer.name("y").value(y);
        writer.name("py").value(pixelY);
        writer.name("dir").value(dir);
        writer.name("type").value(type);
        writer.name("priority").value(priority);
        writer.name("assignee").value(assignee);
        writer.endObject();
    }

    /**
     * Takes x and y straight from JSON instead of recomputing them from pixels, so the stored
     * fractions survive on a screen of a different size.
     */
    public void parse(JsonNode annotation) {
        this.des = annotation.optString("des");
        this.x = annotation.optDouble("x");
        this.pixelX = annotation.optLong("px");
        this.y = annotation.optDouble("y");
        this.pixelY = annotation.optLong("py");
        this.dir = annotation.optInt("dir");
        this.type = annotation.optInt("type");
        this.priority = annotation.optInt("priority");
        this.assignee = annotation.optString("assignee");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(des);
        parcel.writeDouble(x);
        parcel.writeLong(pixelX);
        parcel.writeDouble(y);
        parcel.writeLong(pixelY);
        parcel.writeInt(dir);
        parcel.writeInt(type);
        parcel.writeInt(priority);
        parcel.writeString(assignee);
    }

    @Override
    public String toString() {
        return super.toString()+" des: " + des
                +" x: " + x
                +" y: " + y
                + " dir: "  + dir
                + " type: "  + type
                + " priority: "  + priority
                + "assignee: " + assignee;
    }
}
