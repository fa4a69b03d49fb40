package com.norlerel.model.webcomics;

import com.norlerel.model.BaseModel;

/**
 * A category tag of an updated web comic; colorType 1..9 picks its background.
 */
public class ModelWebComicsUpdatedCategory extends BaseModel {
    private String name;
    private int colorType;

    public String getName() {
        return name;
    }

    public int getColorType() {
        return colorType;
    }
}
