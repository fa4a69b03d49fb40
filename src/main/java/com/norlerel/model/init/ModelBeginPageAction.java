package com.norlerel.model.init;

import com.norlerel.model.BaseModel;

/**
 * Action of the begin page; no caller reads a member of it.
 */
public class ModelBeginPageAction extends BaseModel {
}
