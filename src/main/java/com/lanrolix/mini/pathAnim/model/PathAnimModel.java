package com.lanrolix.mini.pathAnim.model;

import com.lanrolix.mini.network.api.BaseModel;

/**
 * The path screen's data, untyped like the other screens' models.
 */
public class PathAnimModel extends BaseModel<Object> {


}
