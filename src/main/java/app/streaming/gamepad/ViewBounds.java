/*
 * Caches the window-coordinate rectangle of one ImageView in the owning fragment's gamepad layout,
 * together with a code, so touch points can be tested against it. updateBounds must run after
 * layout before contains gives useful results.
 */
package app.streaming.gamepad;

import android.widget.ImageView;

class ViewBounds {

    private int left;
    private int right;
    private int top;
    private int bottom;
    final GamepadFragment owner;
    private final int viewId;
    private final int code;

    ViewBounds(final GamepadFragment fragment, final int id, final int code, final FadeRunnable frag) {
        this.owner = fragment;
        this.viewId = id;
        this.code = code;
    }

    static void updateBounds(final ViewBounds vb) {
        final ImageView v = vb.owner.gamepadLayout.findViewById(vb.viewId);
        // If the view is not found, the previous bounds stay; they are all zero before the first
        // successful update.
        if (v != null) {
            final int[] coordinate = new int[2];
            v.getLocationInWindow(coordinate);
            vb.right = (vb.left = coordinate[0]) + v.getWidth();
            vb.bottom = (vb.top = coordinate[1]) + v.getHeight();
        }
    }

    static boolean contains(final ViewBounds vb, final int x, final int y) {
        // All four edges are inclusive, e.g. left 100 with width 50 gives right 150, and x 150
        // still counts as inside.
        return x >= vb.left && x <= vb.right && y >= vb.top && y <= vb.bottom;
    }

    static int getCode(final ViewBounds vb) {
        return vb.code;
    }

    static int getViewId(final ViewBounds vb) {
        return vb.viewId;
    }
}
