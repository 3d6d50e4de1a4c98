package com.lanrolix.mini.pathAnim.view;

import com.lanrolix.mini.pathAnim.model.PathAnimModel;

/**
 * The path screen as its presenter sees it.
 */
public interface PathAnimView {

    void setData(PathAnimModel data);
}
