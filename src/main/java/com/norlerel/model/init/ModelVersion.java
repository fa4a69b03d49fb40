package com.norlerel.model.init;

/**
 * Upgrade information under the name the init package and the older account presenter import;
 * the one shape is com.norlerel.model.ModelVersion.
 */
public class ModelVersion extends com.norlerel.model.ModelVersion {
}
