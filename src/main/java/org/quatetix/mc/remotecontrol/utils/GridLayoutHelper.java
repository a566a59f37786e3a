/*
 * Fills a ConstraintLayout with a rows-by-cols grid of square children supplied by an adapter.
 * addChildrenWithEQSpacing clears the layout, then generateViews adds each view and records its
 * id. applyConstraints then finds each view by that id and sets constraints that spread the
 * columns evenly across the parent's width and stack the rows with a fixed vertical gap.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

public class GridLayoutHelper {

    /**
     * Supplies the view for row i and column j; each view needs its own id, because the grid
     * refers to views only through getId.
     */
    public interface ViewAdapter {
        View getView(int i, int j);
    }

    public static void addChildrenWithEQSpacing(ConstraintLayout constraintLayout, int rows, int cols, int childSize, int spacingVertical, ViewAdapter viewAdapter) {
        // 添加子View
        constraintLayout.removeAllViews();
        int[][] viewIds = generateViews(constraintLayout, rows, cols, childSize, viewAdapter);
        // 应用约束
        applyConstraints(constraintLayout, viewIds, rows, cols, childSize, spacingVertical);
    }

    private static int[][] generateViews(ConstraintLayout constraintLayout, int rows, int cols, int childSize, ViewAdapter viewAdapter) {
        int[][] viewIds = new int[rows][cols];
        // 添加子View
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                View view = viewAdapter.getView(i, j);
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(childSize, childSize);
                params.setMargins(0, 0, 0, 0);
                constraintLayout.addView(view, params);
                viewIds[i][j] = view.getId();
            }
        }
        return viewIds;
    }

    private static void applyConstraints(ConstraintLayout constraintLayout, int[][] viewIds, int rows, int cols, int childSize, int spacingVertical) {
        // This is the gap between neighbouring columns, computed from the parent's current width;
        // when cols is 1 the value is not finite, but the bias below ignores it.
        float horizontalStep = (float) (constraintLayout.getWidth() - childSize * cols) / (cols - 1);

        // 对每个子视图设置约束
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                View view = constraintLayout.findViewById(viewIds[i][j]);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.startToStart = ConstraintSet.PARENT_ID;
                layoutParams.endToEnd = ConstraintSet.PARENT_ID;

                // 在垂直链中定位视图
                if (i == 0) {
                    layoutParams.topToTop = ConstraintSet.PARENT_ID;
                } else {
                    layoutParams.topToBottom = viewIds[i - 1][j];
                    layoutParams.topMargin = spacingVertical;
                }

                // 在水平链中定位视图
                layoutParams.horizontalBias = cols == 1 ? 0.5f : (j * (childSize + horizontalStep)) / (j * (childSize + horizontalStep) + (cols - 1 - j) * (childSize + horizontalStep));

                view.setLayoutParams(layoutParams);
            }
        }
    }
}
