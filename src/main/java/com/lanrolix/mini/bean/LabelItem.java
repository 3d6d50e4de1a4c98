/*
 * Serializable holder whose only state is a text string, exposed through a read-only getter.
 */
package com.lanrolix.mini.bean;

import java.io.Serializable;

public class LabelItem implements Serializable {

    /**
     * 菜单文字
     */
    private String text;

    public String getText() {
        return text;
    }
}
