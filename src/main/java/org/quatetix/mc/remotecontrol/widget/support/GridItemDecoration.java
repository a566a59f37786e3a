/*
 * Spaces a fixed number of equal-width columns across a RecyclerView's padded width: the first
 * column sits flush left and the last sits flush right, the gaps between columns come out equal,
 * and every row gets a fixed bottom gap. The list's width is unknown until it has been laid out.
 * Offsets therefore stay empty until onDrawOver records the width and has the adapter rebind every
 * item, which runs getItemOffsets again with the width set.
 */
package org.quatetix.mc.remotecontrol.widget.support;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.quatetix.mc.remotecontrol.utils.Logs;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "【Decoration】";
    private final int mNumColumns;
    private final int mVerticalSpacing;
    private int mItemWidth;
    private int mItemHeight;
    private int mRecyclerWidth;
    private int mRecyclerHeight;
    private int mAvailableWidth;

    public GridItemDecoration(int numColumns,
                              int cellWidth,
                              int verticalSpacing) {
        mNumColumns = numColumns;
        mItemWidth = cellWidth;
        mVerticalSpacing = verticalSpacing;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Reacting only to a changed, non-zero width keeps the rebind it triggers from repeating
        // on every draw.
        if (parent.getWidth() > 0 && parent.getWidth() != mRecyclerWidth) {
            Logs.debug(TAG, "onDrawOver: RecyclerView-width: %d, RecyclerView-height: %d, mItemWidth: %d",
                    parent.getWidth(), parent.getHeight(), mItemWidth);
            mRecyclerWidth = parent.getWidth();
            mRecyclerHeight = parent.getHeight();
            mAvailableWidth = mRecyclerWidth - parent.getPaddingLeft() - parent.getPaddingRight();
            notifyDataSetChanged(parent);
        }
    }

    private void notifyDataSetChanged(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemRangeChanged(
                    0, recyclerView.getAdapter().getItemCount());
        }
    }

    private int getItemWidth() {
        return mItemWidth;
    }

    private int getItemHeight() {
        return mItemHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        getItemOffsetsByFixWidth(outRect, view, parent, state);
    }

    private void getItemOffsetsByFixWidth(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // calculate the spacing between cells
        // 1. calculate available width: mAvailableWidth
        // 2. calculate the space occupied by the cell width: mNumColumns * getItemWidth()
        // 3. calculate the span: (mAvailableWidth - mNumColumns * getItemWidth()) / (mNumColumns - 1)
        if (mAvailableWidth <= 0) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // Adapter position modulo the column count gives the column, which matches a grid filled
        // row by row.
        int column = position % mNumColumns;
        // Each column's left plus right equals horizontalSpacingAverage, so every cell gets the
        // same share of width. The right of one column plus the left of the next equals
        // horizontalSpacing. For 1000 px, 4 columns and 200 px cells, the average is 50 and the
        // spacing is about 66.7. Columns then get left/right of 0/50, 17/33, 33/17 and 50/0, which
        // makes gaps of 67, 66 and 67.
        float horizontalSpacingAverage = mAvailableWidth * 1.0f / mNumColumns
                - getItemWidth();
        float horizontalSpacing = (mAvailableWidth
                - mNumColumns * getItemWidth() * 1.0f) / (mNumColumns - 1);
        if (column == mNumColumns - 1) {
            // for the last item, the left spacing = 'spacingAverage', the right space = 0
            outRect.left = Math.round(horizontalSpacingAverage);
            outRect.right = 0;
        } else {
            outRect.left = Math.round(column * horizontalSpacing - column * horizontalSpacingAverage);
            outRect.right = Math.round((column + 1) * horizontalSpacingAverage - column * horizontalSpacing);
        }
        outRect.bottom = mVerticalSpacing;
    }
}
