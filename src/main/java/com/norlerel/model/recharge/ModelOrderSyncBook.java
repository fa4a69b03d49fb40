package com.norlerel.model.recharge;

import com.norlerel.model.BaseModel;

/**
 * One book of an order sync; no caller reads a member of it.
 */
public class ModelOrderSyncBook extends BaseModel {
}
