/*
 * Serializable menu entry that pairs display text with a sort position, both fixed by the
 * constructor. It also carries an optional click listener that can be replaced at any time.
 */
package com.lanrolix.mini.bean;

import android.view.View;

import java.io.Serializable;

public class MenuItem implements Serializable {

    /**
     * 菜单文字
     */
    private String text;
    /**
     * 排序
     */
    private int position;

    public MenuItem(String text,int position) {
        this.text = text;
        this.position=position;
    }

    public String getText() {
        return text;
    }

    public int getPosition() {
        return position;
    }
    /**
     * Stays null until setClickListener is called; the getter returns whatever was last set.
     */
    private View.OnClickListener clickListener;

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
