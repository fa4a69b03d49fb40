package com.norlerel.model.recharge;

import com.norlerel.model.BaseModel;

/**
 * One result of an order sync; no caller reads a member of it.
 */
public class ModelOrderSyncResult extends BaseModel {
}
