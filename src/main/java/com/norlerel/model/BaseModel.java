/*
 * Empty common parent of the model classes; it holds no state.
 */
package com.norlerel.model;

public class BaseModel {

    public BaseModel() {
    }
}
