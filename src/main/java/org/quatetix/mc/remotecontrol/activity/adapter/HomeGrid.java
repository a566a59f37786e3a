/*
 * Shows a fixed set of eight pad keys as a four-column grid of text buttons and handles taps on
 * three of them. Those three toggle between the touchpad and the directional pad, start a file
 * upload, or open a text input dialog over a blurred background. init builds the adapter and the
 * layout manager. Every bound button shares one click listener, which turns the tapped view back
 * into its adapter position and then its PadKey. The other five keys are shown but do nothing
 * here.
 */
package org.quatetix.mc.remotecontrol.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.binding.HomeBinding;
import org.quatetix.mc.remotecontrol.dialog.InputDialog;
import org.quatetix.mc.remotecontrol.dialog.param.InputParam;
import org.quatetix.mc.remotecontrol.enums.PadKey;
import org.quatetix.mc.remotecontrol.widget.support.GridItemDecoration;

public class HomeGrid {
    private final static int ITEM_LAYOUT = R.layout.home_button_item;

    private final HomeActivity mActivity;
    private final HomeBinding mBinding;

    private final RecyclerView mGridView;
    private ViewAdapter mViewAdapter;

    private final View.OnClickListener mOnClickListener;

    public HomeGrid(HomeActivity activity, HomeBinding binding) {
        mActivity = activity;
        mBinding = binding;
        mGridView = null;
        // getChildAdapterPosition can return -1 for a view being removed; getItem then returns
        // null, and onKeyPress ignores null.
        mOnClickListener = v -> {
            int position = mGridView.getChildAdapterPosition(v);
            PadKey key = mViewAdapter.getItem(position);
            onKeyPress(key);
        };
    }

    public void init() {
        List<PadKey> dataList = List.of(
                PadKey.BEAK,
                PadKey.VOL_UP,
                PadKey.VOL_DOWN,
                PadKey.VOL_MUTE,
                PadKey.MC_KB_INPUT,
                PadKey.MC_UPLOAD,
                PadKey.MC_MOUSE,
                PadKey.HOME
        );

        // Eight keys in four columns give two rows.
        int columns = 4;

        int spacing = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_8);
        int height = mActivity.getResources().getDimensionPixelSize(R.dimen.kb_btn_big_size);

        mViewAdapter = new ViewAdapter(dataList);

        // The decoration receives the column count, the button height and the spacing, the last
        // two in pixels from dimension resources.
        mGridView.addItemDecoration(new GridItemDecoration(columns, height, spacing));

        // Vertical and not reversed, so keys fill rows left to right in list order.
        mGridView.setLayoutManager(new GridLayoutManager(mActivity, columns, RecyclerView.VERTICAL, false));
        mGridView.setAdapter(mViewAdapter);
    }

    private void onKeyPress(PadKey key) {
        if (key == null) {
            return;
        }

        if (key == PadKey.MC_MOUSE) {
            // The two states are complementary: the touchpad shows alone, or the clear key and the
            // directional pad show without it. INVISIBLE keeps each hidden view's space in the
            // layout.
            if (mBinding.kb_tpad.getVisibility() == View.VISIBLE) {
                mBinding.kb_tpad.setVisibility(View.INVISIBLE);
                mBinding.kb_clear.setVisibility(View.VISIBLE);
                mBinding.kb_dpad.setVisibility(View.VISIBLE);
            } else {
                mBinding.kb_tpad.setVisibility(View.VISIBLE);
                mBinding.kb_clear.setVisibility(View.INVISIBLE);
                mBinding.kb_dpad.setVisibility(View.INVISIBLE);
            }
        } else if (key == PadKey.MC_UPLOAD) {
            // 文件上传
            mActivity.getHomeUpload().checkPermissionsAndOpenFileSelector();
        } else if (key == PadKey.MC_KB_INPUT) {
            // The background is blurred before the dialog opens; the callback passed as pre calls
            // recycle on the same blur service.
            mActivity.getBlurService().blur();
            new InputDialog(mActivity, new InputParam().pre((o, b) -> mActivity.getBlurService().recycle())).open();
        }
    }

    private class ViewAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final List<PadKey> mKeyList;

        public ViewAdapter(List<PadKey> keyList) {
            mKeyList = keyList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(ITEM_LAYOUT, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PadKey key = getItem(position);
            holder.bindValue(key);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return mKeyList == null ? 0 : mKeyList.size();
        }

        private PadKey getItem(int position) {
            // Out-of-range positions, including -1, return null instead of throwing.
            if (mKeyList != null && position >= 0 && position < mKeyList.size()) {
                return mKeyList.get(position);
            } else {
                return null;
            }
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // The root view of the item layout serves as the button when it is a TextView.
            mButton = itemView instanceof TextView ? (TextView) itemView : null;
        }

        private void bindValue(PadKey key) {
            if (key == null) {
                return;
            }
            // The listener is set on every bind; the shared listener finds the key from the view's
            // current position, so recycled holders need no per-key state.
            mButton.setOnClickListener(mOnClickListener);
            mButton.setText(key.getIcon());
        }
    }
}
