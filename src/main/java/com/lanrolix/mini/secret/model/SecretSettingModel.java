package com.lanrolix.mini.secret.model;

import com.lanrolix.mini.network.api.BaseModel;

/**
 * Untyped data for the secret settings list; any single object gives it its header row.
 */
public class SecretSettingModel extends BaseModel<Object> {


}
