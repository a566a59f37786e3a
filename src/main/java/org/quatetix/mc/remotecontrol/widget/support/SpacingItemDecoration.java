/*
 * Adds a gap after each RecyclerView item along its scroll direction. The gap goes to the right in
 * a horizontal LinearLayoutManager, which includes its GridLayoutManager subclass, and below in
 * any other layout. Items other than the last get the spacing minus their own padding on that
 * axis, and the last item gets a separate gap.
 */
package org.quatetix.mc.remotecontrol.widget.support;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int lastSpace;

    public SpacingItemDecoration(int space, int lastSpace) {
        this.space = space;
        this.lastSpace = lastSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() != null) {
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            if (isHorizontalLayout(parent)) {
                // With space 20 and 4 px of padding on each side, the offset is 12; with 12 px
                // each side it clamps to 0. The last item's gap is used as given, with no padding
                // subtracted.
                outRect.right = isLast(childAdapterPosition, parent) ? lastSpace :
                        Math.max(0, space - view.getPaddingLeft() - view.getPaddingRight());
            } else {
                outRect.bottom = isLast(childAdapterPosition, parent) ? lastSpace :
                        Math.max(0, space - view.getPaddingTop() - view.getPaddingBottom());
            }
        }
    }

    private boolean isLast(int position, RecyclerView parent) {
        // requireNonNull cannot throw here, because getItemOffsets checks the adapter first.
        return position == Objects.requireNonNull(parent.getAdapter()).getItemCount() - 1;
    }

    private boolean isHorizontalLayout(RecyclerView parent) {
        return parent.getLayoutManager() instanceof LinearLayoutManager &&
                ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }
}
