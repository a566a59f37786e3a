/*
 * Lays out the home screen's keyboard grid once its width is known. Sizes, column count, item
 * layout and spacings come from XML attributes in init. After each layout pass, updatePostLayout
 * finds the keyboard grid inside body_layout. When the grid's width first becomes nonzero or
 * changes, buildKeyboard fills it with one inflated item per key through GridLayoutHelper. It then
 * moves the expand indicator by a bottom margin so it sits just above the grid, and sends a
 * keyboard-size broadcast.
 */
package org.quatetix.mc.remotecontrol.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.List;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.enums.PadKey;
import org.quatetix.mc.remotecontrol.utils.Broadcasts;
import org.quatetix.mc.remotecontrol.utils.GridLayoutHelper;
import org.quatetix.mc.remotecontrol.utils.Views;

public class HomeConstraintHelper extends ConstraintHelper {
    // 键盘按键尺寸
    private int mKBKeySize;
    // 键盘按键列数
    private int mKBColumns;
    // 键盘按键布局
    private int mKBKeyItemLayoutResId;
    // 键盘按键垂直间距
    private int mKBVerticalSpacing;
    // EXPAND_INDICATOR垂直间距
    private int mExpandIndicatorVerticalSpacing;

    // 网格宽度
    private int mKeyGridWidth;

    public HomeConstraintHelper(Context context) {
        this(context, null);
    }

    public HomeConstraintHelper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeConstraintHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);

        // Only attributes given in XML are read; a helper built in code keeps all five values at
        // 0.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HomeConstraintHelper);
            mKBKeySize = typedArray.getDimensionPixelSize(R.styleable.HomeConstraintHelper_KBKeySize, 0);
            mKBColumns = typedArray.getInt(R.styleable.HomeConstraintHelper_KBColumns, 0);
            mKBKeyItemLayoutResId = typedArray.getResourceId(R.styleable.HomeConstraintHelper_KBKeyItemLayoutResId, 0);
            mKBVerticalSpacing = typedArray.getDimensionPixelSize(R.styleable.HomeConstraintHelper_KBVerticalSpacing, 0);
            mExpandIndicatorVerticalSpacing = typedArray.getDimensionPixelSize(R.styleable.HomeConstraintHelper_expandIndicatorVerticalSpacing, 0);
            typedArray.recycle();
        }
    }

    @Override
    public void updatePostMeasure(ConstraintLayout container) {
        super.updatePostMeasure(container);
    }

    @Override
    public void updatePostLayout(ConstraintLayout container) {
        super.updatePostLayout(container);

        // 获取键盘
        ConstraintLayout bodyLayout = container.findViewById(R.id.body_layout);
        // The container must hold body_layout with kb_keyboard inside it, since both lookups are
        // used directly.
        ConstraintLayout keyGrid = bodyLayout.findViewById(R.id.kb_keyboard);

        // 宽度改变时
        if (keyGrid.getWidth() > 0 && mKeyGridWidth != keyGrid.getWidth()) {
            // Recording the width before building means later passes with the same width skip the
            // rebuild, including passes triggered by the views the rebuild adds.
            mKeyGridWidth = keyGrid.getWidth();

            // 初始化键盘
            buildKeyboard(container, keyGrid);
        }
    }

    /**
     * Rows are the key count divided by the column count, rounded up: 8 keys in 3 columns give 8 /
     * 3 = 2 with remainder 2, so 3 rows; in 4 columns they give exactly 2 rows.
     */
    private void buildKeyboard(ConstraintLayout container, ConstraintLayout keyGrid) {
        // 定义所有按键
        List<PadKey> padKeys = List.of(
                PadKey.BEAK,
                PadKey.VOL_UP,
                PadKey.VOL_DOWN,
                PadKey.VOL_MUTE,
                PadKey.MC_KB_INPUT,
                PadKey.MC_UPLOAD,
                PadKey.MC_MOUSE,
                PadKey.HOME
        );

        // 按键行数
        int rows = padKeys.size() % mKBColumns == 0 ? (padKeys.size() / mKBColumns) : ((padKeys.size() / mKBColumns) + 1);

        // With no key size nothing is added and nothing is broadcast, yet the width stays
        // recorded, so only a later width change tries again.
        if (mKBKeySize > 0) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            GridLayoutHelper.addChildrenWithEQSpacing(
                    keyGrid,
                    rows,
                    mKBColumns,
                    mKBKeySize,
                    mKBVerticalSpacing,
                    (row, column) -> {
                        // Row-major position: with 3 columns, row 2 column 1 gives 2 * 3 + 1 = 7,
                        // the eighth key, HOME.
                        int index = row * mKBColumns + column;
                        // Inflated without a parent; GridLayoutHelper places the returned view.
                        View keyItem = layoutInflater.inflate(mKBKeyItemLayoutResId, null, false);
                        if (index >= padKeys.size()) {
                            // Cells past the last key (8 keys in 3 columns leave one) hold a
                            // hidden item, so the grid's constraints still find a view there.
                            keyItem.setId(index + 1);
                            keyItem.setVisibility(View.INVISIBLE);
                            return keyItem;
                        }
                        PadKey key = padKeys.get(index);
                        // Ids run from 1 in the same order, so HOME gets id 8, and the tag carries
                        // the item's PadKey.
                        keyItem.setId(index + 1);
                        keyItem.setTag(key);
                        Views.setText(keyItem, key.getIcon());

                        return keyItem;
                    }
            );

            View indicator = container.findViewById(R.id.expand_indicator);

            if (indicator != null) {
                // Space between the container's bottom edge and the grid: the container's bottom
                // padding plus the grid's own bottom margin.
                int bottomMargin = container.getPaddingBottom() + ((ConstraintLayout.LayoutParams) keyGrid.getLayoutParams()).bottomMargin;
                // Adds the grid height (rows * key size + gaps between rows) to the space below
                // it. With spacing 8, below 16, key 48, 3 rows and gap 12: 8 + 16 + 144 + 24 =
                // 192.
                int marginTop = mExpandIndicatorVerticalSpacing + bottomMargin + mKBKeySize * rows + mKBVerticalSpacing * (rows - 1);

                ConstraintSet cs = new ConstraintSet();
                cs.clone(container);
                // With the top constraint cleared, the bottom constraint alone places the
                // indicator, offset by marginTop.
                cs.clear(indicator.getId(), ConstraintSet.TOP);
                cs.setMargin(indicator.getId(), ConstraintSet.BOTTOM, marginTop);
                cs.applyTo(container);

            }

            // Sent once per build, after the grid and the indicator are updated.
            Broadcasts.sendKBSizeBroadcast();
        }
    }
}
