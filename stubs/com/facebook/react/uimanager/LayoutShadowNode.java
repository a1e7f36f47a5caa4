// Stand-in for React Native's LayoutShadowNode: a view's layout node, with its size set by the UIManager.
package com.facebook.react.uimanager;

public class LayoutShadowNode {
    private int mReactTag;
    private float mLayoutWidth;
    private float mLayoutHeight;

    public final int getReactTag() {
        return mReactTag;
    }

    final void setReactTag(int reactTag) {
        mReactTag = reactTag;
    }

    final void setLayout(float width, float height) {
        mLayoutWidth = width;
        mLayoutHeight = height;
    }

    public final float getLayoutWidth() {
        return mLayoutWidth;
    }

    public final float getLayoutHeight() {
        return mLayoutHeight;
    }

    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
    }
}
