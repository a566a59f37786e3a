/*
 * Shows the apps stored for the connected device in a vertical list, lets the user pick one, open
 * it, reorder it or toggle its love mark, and writes the changed order and flags back. Loading
 * starts once at construction through a repository callback, and the adapter contents are replaced
 * on the list's thread. A tap on a row's icon or more button selects that row, and the more button
 * also shows ctrl_box. While ctrl_box is visible, D-pad presses passed to onDPADClick move or mark
 * the selected item, with mCurrSelectedPos as the cursor that both setSelected and the adapter's
 * moveTo update. save() compares each item's position and love state with its stored values and
 * writes back only the items that differ.
 */
package org.quatetix.mc.remotecontrol.dialog.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.db.entity.AppEntity;
import org.quatetix.mc.remotecontrol.db.repo.AppRepository;
import org.quatetix.mc.remotecontrol.dialog.binding.MgrBinding;
import org.quatetix.mc.remotecontrol.enums.AppFlag;
import org.quatetix.mc.remotecontrol.event.EBuilder;
import org.quatetix.mc.remotecontrol.remote.IAgent;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.utils.Glides;
import org.quatetix.mc.remotecontrol.utils.Lists;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Models;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Views;
import org.quatetix.mc.remotecontrol.widget.support.SpacingItemDecoration;

public class MgrAppList {

    private static final String TAG = "【MGR】";

    private final int mItemLayoutResId = R.layout.dialog_app_item;
    private final RecyclerView mRecycler;
    private final ViewAdapter mViewAdapter;
    private final LayoutInflater mInflater;
    private final MgrBinding mBinding;
    private final View.OnClickListener mOnItemClickListener;
    private final View.OnClickListener mOnIconClickListener;
    private final View.OnClickListener mOnMoreClickListener;

    /**
     * Pixel size of the icon corner radius, read once in init and passed to every icon load in
     * bindingValue.
     */
    private int app_icon_cornerRadius;


    private AppRepository mRepo;
    /**
     * Adapter position of the selected row. It is -1 until a row is picked, and getItem returns
     * null for -1, so D-pad input does nothing before a selection.
     */
    private int mCurrSelectedPos = -1;

    public MgrAppList(LayoutInflater inflater, MgrBinding mgr) {
        mInflater = inflater;
        mBinding = mgr;
        mRecycler = mgr.app_list;
        mViewAdapter = new ViewAdapter(new ArrayList<>(500));

        // Tapping the row body only hides the control box and leaves the selection as it was.
        mOnItemClickListener = (v)->{
            mBinding.ctrl_box.setVisibility(View.GONE);
        };

        // An icon tap hides the control box, selects the row that holds the icon, and dispatches
        // an event to open that app's package.
        mOnIconClickListener = (v)->{
            mBinding.ctrl_box.setVisibility(View.GONE);
            View ele = Views.findChildIn(mRecycler, v);
            if(ele != null){
                setSelected(ele);
                onAppClick(getBindingApp(v));
            }
        };

        // The more button selects its row and shows the control box, and that visibility is what
        // enables D-pad editing in onDPADClick.
        mOnMoreClickListener = (v)->{
            View ele = Views.findChildIn(mRecycler, v);
            if(ele != null){
                setSelected(ele);
                mBinding.ctrl_box.setVisibility(View.VISIBLE);
            }
        };

        // Must run after the listeners and the adapter exist, because init attaches the adapter
        // and starts the load.
        init();
    }

    private void init(){
        Context ctx = mInflater.getContext();
        Resources res = ctx.getResources();

        app_icon_cornerRadius = res.getDimensionPixelSize(R.dimen.app_icon_cornerRadius);

        //构造列表控件
        final int itemSpacing = 2;
        mRecycler.addItemDecoration(new SpacingItemDecoration(0, itemSpacing));
        mRecycler.setAdapter(mViewAdapter);
        mRecycler.setLayoutManager(
                new LinearLayoutManager(mRecycler.getContext(),
                        LinearLayoutManager.VERTICAL, false));

        //加载并设置数据
        loadData();
    }

    /**
     * Nothing loads if there is no agent, the device id is blank, or the result is empty. Each
     * result's stored seq becomes its index, and save() later compares its position against it.
     */
    private void loadData(){
        IAgent agent = RControl.getInstance().getAgent();
        DevInfo dev = agent==null?null:agent.getDeviceInfo();
        if(dev!=null && Strs.isNotBlank(dev.getDevId())){
            repo().getByDevId(dev.getDevId(),(ok,res,ex)->{
                if(Lists.isNotEmpty(res)){
                    List<AppInfo> list = new ArrayList<>(res.size());
                    final int len = Lists.size(res);
                    for(int i=0; i<len; i++){
                        AppEntity it = res.get(i);
                        // A null seq maps to Integer.MAX_VALUE, which cannot equal a list
                        // position, so the first save() writes a seq for that item.
                        AppInfo app = Models.mapping(it, it.getSeq()==null?Integer.MAX_VALUE:it.getSeq(), agent.getIconUrl(it.getPkg_name(),0));
                        list.add(app);
                    }
                    setData(list);
                }
            });
        }
    }

    /**
     * Creates the repository lazily on first use and reuses it for both loading and saving.
     */
    private AppRepository repo(){
        if(mRepo==null){
            mRepo = new AppRepository();
        }
        return mRepo;
    }

    public void setData(List<AppInfo> list){
        // Posts the change to the list's UI thread, so the adapter is modified there whatever
        // thread the repository callback runs on.
        mRecycler.post(()->{
            mViewAdapter.addAll(list);
        });
    }

    /**
     * Returns the adapter's own list rather than a copy, so the caller gets the current on-screen
     * order. An item is written only when its index differs from its position or its stored LOVE
     * bit differs from isLove. For example, an item loaded with seq 5 that now sits at position 2
     * gets index 2, and seq 2 is written with its current flags. A throwable stops the loop and is
     * logged, and the list is still returned, so items handled before the failure keep their
     * update.
     */
    public List<AppInfo> save(){
        List<AppInfo> apps = null;
        try {
            apps = mViewAdapter.getList();
            if(!Lists.isEmpty(apps)){
                final int apCount = apps.size();
                for(int i=0; i<apCount; i++){
                    AppInfo it = apps.get(i);
                    if(it.getIndex()!=i || AppFlag.LOVE.isIn(it.getFlags())!=it.isLove()){
                        it.setIndex(i);
                        // addOrRmvBits uses the current isLove value to set or clear the LOVE bit
                        // within the existing flags.
                        it.setFlags(AppFlag.LOVE.addOrRmvBits(it.isLove(),it.getFlags()));
                        repo().dao().setSeqAndFlags(it.getDevId(), it.getPkg(), i, it.getFlags());
                    }
                }
            }
        }catch (Throwable e){
            Logs.error(e, TAG, "resave");
        }
        return apps;
    }

    /**
     * Acts only on short presses, and only when a row is selected and the control box is showing.
     */
    public void onDPADClick(int type, boolean longPress){
        if(!longPress){
            AppInfo curr = mViewAdapter.getItem(mCurrSelectedPos);
            if(curr!=null && mBinding.ctrl_box.getVisibility()==View.VISIBLE){
                // directions 0..3 move the item, anything else toggles "love"
                if(type>=0 && type<=3){
                    mViewAdapter.move(mCurrSelectedPos, type);
                }else {
                    // The love toggle changes only the in-memory item, and save() persists it
                    // later.
                    curr.setLove(!curr.isLove());
                    mViewAdapter.notifyItemChanged(mCurrSelectedPos);
                }
            }
        }
    }

    private void onAppClick(AppInfo app){
        if(app!=null){
            RControl.getInstance().dispatchEvent(EBuilder.openApp(app.getPkg()));
        }
    }

    /**
     * Records the selection in two places. One is the __selected flag on every item, which
     * bindingValue reapplies when rows are rebound. The other is the selected state of the list's
     * child views. A view that is not bound to an item yields RecyclerView.NO_POSITION (-1), and
     * then no item is flagged.
     */
    private void setSelected(View ele){
        if(ele!=null){
            int pos = mRecycler.getChildAdapterPosition(ele);
            mViewAdapter.setSelected(pos);
            Views.forEach(mRecycler, it->{
                it.setSelected(ele==it);
            });
            mCurrSelectedPos = pos;
        }
    }

    /**
     * Maps a tapped sub-view to its row and then to that row's item; getItem yields null for a
     * position outside the list.
     */
    private AppInfo getBindingApp(View sub){
        if(sub!=null){
            View ele = Views.findChildIn(mRecycler, sub);
            final int pos = mRecycler.getChildAdapterPosition(ele);
            return mViewAdapter.getItem(pos);
        }
        return null;
    }

    /**
     * Backed by one final ArrayList that is cleared and refilled, never replaced, so getList
     * always returns the same instance.
     */
    private class ViewAdapter extends RecyclerView.Adapter<ViewHolder>{

        private final List<AppInfo> mDataList;

        public ViewAdapter(List<AppInfo> list) {
            mDataList = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(mItemLayoutResId, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bindingValue(position, getItem(position));
        }

        @Override
        public int getItemCount() {
            return mDataList==null?0:mDataList.size();
        }

        public List<AppInfo> getList(){
            return mDataList;
        }

        private AppInfo getItem(int pos){
            // Returns null instead of throwing when the position is negative or past the end.
            return mDataList==null || pos<0 || pos>=mDataList.size()?null:mDataList.get(pos);
        }

        /**
         * A null list is ignored; otherwise the contents are replaced as a whole and every row is
         * redrawn.
         */
        private void addAll(List<AppInfo> list){
            if(list!=null){
                mDataList.clear();
                mDataList.addAll(list);
                notifyDataSetChanged();
            }
        }

        private void setSelected(int pos){
            final int count = mDataList==null?0:mDataList.size();
            for(int i=0;i<count;i++){
                AppInfo app = mDataList.get(i);
                app.__selected = (i==pos);
            }
        }

        // 0: to first, 1: one up, 2: to last, 3: one down
        private void move(int pos, int direct){
            if(direct==0){
                moveTo(pos, 0);
            }else if(direct==1){
                moveTo(pos, pos-1);
            }else if(direct==2){
                moveTo(pos, mDataList.size()-1);
            }else if(direct==3){
                moveTo(pos, pos+1);
            }
        }

        /**
         * Swaps the two items instead of shifting the ones between them, so "to first" from
         * position 4 leaves the former first item at position 4. Nothing happens when the target
         * is outside 0..size-1 or equals the source, as with "one up" from position 0. The cursor
         * follows the moved item, and its __selected flag travels with the swapped object.
         */
        private void moveTo(int pos1, int pos2){
            if(pos2>=0 && pos2<mDataList.size() && pos1!=pos2){
                AppInfo curr = mDataList.get(pos1);
                AppInfo dest = mDataList.get(pos2);
                mDataList.set(pos1, dest);
                mDataList.set(pos2, curr);
                notifyItemChanged(pos1);
                notifyItemChanged(pos2);
                mCurrSelectedPos = pos2;
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name, love;
        private final ImageView icon;
        private final TextView more;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.app_name);
            icon = itemView.findViewById(R.id.app_icon);
            love = itemView.findViewById(R.id.app_love);
            more = itemView.findViewById(R.id.btn_more);
        }

        /**
         * Listeners are set again on every bind because a holder is recycled across different
         * items.
         */
        private void bindingValue(int pos, AppInfo item){
            if(item!=null){
                itemView.setSelected(item.__selected);
                Views.setOnClickListener(itemView, mOnItemClickListener);
                Views.setOnClickListener(icon, mOnIconClickListener);
                Views.setOnClickListener(more, mOnMoreClickListener);
                Views.setText(name, item.getName());
                love.setVisibility(item.isLove()?View.VISIBLE:View.GONE);
                Glides.loadQuickAppIcon(icon, item.getIconUri(), app_icon_cornerRadius);
            }
        }
    }
}
