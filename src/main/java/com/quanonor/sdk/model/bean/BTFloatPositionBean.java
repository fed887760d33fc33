package com.quanonor.sdk.model.bean;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * 悬浮球位置，Rect 本身不可序列化，所以拆成四个边保存。
 */
public class BTFloatPositionBean implements Serializable {
    private static final long serialVersionUID = 8570143429906251386L;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    /**
     * Copies the four edges, so later changes to the passed Rect leave this unchanged. Rect(10,
     * 20, 110, 120) comes back from toRect with the same edges.
     */
    public BTFloatPositionBean(Rect rect) {
        left = rect.left;
        top = rect.top;
        right = rect.right;
        bottom = rect.bottom;
    }

    /**
     * A new Rect each call, so the caller may move it freely.
     */
    public Rect toRect() {
        return new Rect(left, top, right, bottom);
    }
}
