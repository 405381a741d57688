/*
 * Lists a book's bookmarks and lets the reader open, delete or clear them. The hosting Context
 * must implement OnShuQianClickListener, or onAttach throws. That listener hears about taps,
 * single deletions and a full clear, and it is dropped on detach. The list is filled from outside
 * through setData, addData and deleteShuqian. Long-press actions delete rows from the database
 * through SQLUtil and then update the list. The adapter is built over shuqianList, and each change
 * here edits that list and then notifies the adapter.
 */
package com.talmero.booktime.bookdetail.readbook;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmero.booktime.R;
import com.talmero.booktime.base.DeleteShuqianDialog;
import com.talmero.booktime.base.MyAlertDialog;
import com.talmero.booktime.bookdetail.bean.ShuqianBean;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.comm.RecycleViewDivider;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

//书签面板
public class ShuqianFragment extends Fragment {
    /**
     * Keys for the two strings that newInstance stores in the arguments Bundle and onCreate reads
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private OnShuQianClickListener mListener;
    /**
     * Backing list handed to the adapter. It is created with the fragment, so setData and
     * deleteShuqian can run before the view exists.
     */
    List<ShuqianBean> shuqianList=new ArrayList<>();
    ShuaqianAdapter adapter;
    RecyclerView recyclerView;

    public ShuqianFragment() {
    }

    /**
     * The values go into setArguments rather than fields, so they are restored when the system
     * recreates the fragment.
     */
    public static ShuqianFragment newInstance(String param1, String param2) {
        ShuqianFragment fragment = new ShuqianFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shuqian, container, false);
        //显示书签列表
        if (view instanceof RecyclerView) {
            recyclerView= (RecyclerView) view;
            Context context = view.getContext();
            recyclerView.setLayoutManager(new
                    LinearLayoutManager(context));
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new
                    RecycleViewDivider(getActivity(),
                    LinearLayoutManager.HORIZONTAL,
                    R.drawable.drawable_dividerline_12dp, 15));

            adapter = new ShuaqianAdapter(R.layout.listitem_shuqian, shuqianList);
            // Shows empty_shuqian in place of rows whenever the list has no items.
            adapter.setEmptyView(R.layout.empty_shuqian,recyclerView);
            recyclerView.setAdapter(adapter);


        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //item点击
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The size check skips a tap whose position is no longer inside shuqianList, for
                // example after a removal that has not yet been redrawn.
                if (mListener!=null&& shuqianList.size()>position)
                    mListener.onShuQianClick(shuqianList.get(position));
            }
        });
        //item 长按 删除
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                DeleteShuqianDialog deleteShuqianDialog=new DeleteShuqianDialog(getActivity());
                deleteShuqianDialog.setOnItemClickListener(new DeleteShuqianDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int menuPos) {
                        // position is the long-pressed row captured when the dialog opened, and
                        // the entry is looked up only once a menu item is chosen.
                        final ShuqianBean shuqianBean=shuqianList.get(position);
                        // Menu item 0 deletes this one bookmark and item 1 clears all of them; any
                        // other index only closes the dialog.
                        if (menuPos==0){//删除
                            try {
                                // The database row is identified by user id, book id, chapter
                                // index and page index together.
                                SQLUtil.deleteShuqian(MyConfig.INSTANCE.getUserId(),shuqianBean.getBid(),shuqianBean.getCIndex(),shuqianBean.getPIndex());
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                // This runs in finally, so the row leaves the list and the
                                // listener is told even if the database delete throws.
                                shuqianList.remove(position);//删除item
                                adapter.notifyItemRemoved(position);

                                if (mListener!=null){
                                    mListener.onShuqianDelete(shuqianBean);
                                }
                            }

                        }else if (menuPos==1){//清空所有书签
                            // clearAll opens its own confirmation dialog, and this menu dialog is
                            // closed right after.
                            clearAll();

                        }
                        deleteShuqianDialog.cancel();
                    }
                });
                deleteShuqianDialog.show();
                return true;
            }
        });

    }

    //清空全部书签
    void clearAll(){

        // With no bookmarks there is nothing to delete, so the list is only redrawn; otherwise
        // deletion waits for the user to confirm.
        if (shuqianList.size()==0){ //没有书签只刷新列表
          adapter.notifyDataSetChanged();
        }else {//删除全部,弹出对话框确认删除
            final MyAlertDialog finishDialog = new MyAlertDialog(getActivity(),true);
            finishDialog.setMessage("确认清空全部书签吗?");
            finishDialog.setOkButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Deletes by the first entry's book id, so this clears every listed
                        // bookmark only when all entries belong to that one book.
                        SQLUtil.deleteShuqianByBid(MyConfig.INSTANCE.getUserId(),shuqianList.get(0).getBid());
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        // As with the single delete, the list is cleared and the listener told
                        // even if the database call threw.
                        shuqianList.clear();
                        adapter.notifyDataSetChanged();
                        finishDialog.cancel();
                        if (mListener!=null)
                        mListener.onShuqianClear();
                    }

                }
            });
            finishDialog.setCancelButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishDialog.cancel();
                }
            });
            finishDialog.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time if the host lacks the callback, instead of failing on the first
        // tap.
        if (context instanceof OnShuQianClickListener) {
            mListener = (OnShuQianClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached host, which is why every use of mListener
        // checks for null.
        mListener = null;
    }

    public interface OnShuQianClickListener {
        void onShuQianClick(ShuqianBean shuqianBean);
        void onShuqianClear();
        void onShuqianDelete(ShuqianBean shuqianBean);
    }

    /**
     * Replaces the whole list; a null list leaves the current entries as they are. Data set before
     * onCreateView is kept and shown once the adapter is built.
     */
    public void setData(List<ShuqianBean> list){
        if (list!=null){
            shuqianList.clear();
            shuqianList.addAll(list);
            if (adapter!=null)
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes every bookmark on the given chapter and page. The i-- after a removal re-checks the
     * slot that the next entry shifted into. For example, with entries A(1,2), B(1,2) and C(3,4)
     * and a call with 1 and 2, A is removed at i=0 and i returns to 0. B is then removed at that
     * same slot, and C stays.
     */
    public void deleteShuqian(int chapterIndex ,int pageNum){
        if ( shuqianList!=null){
            for (int i=0;i<shuqianList.size();i++){
                ShuqianBean shuqianBean= shuqianList.get(i);
                if (shuqianBean.getCIndex()==chapterIndex&&shuqianBean.getPIndex()==pageNum){
                    shuqianList.remove(i);
                    if (adapter!=null)
                    adapter.notifyItemRemoved(i);
                    i--;
                }
            }
        }
    }

    /**
     * Inserts at position 0, so the newest bookmark is listed first. Before the view exists the
     * adapter is null and nothing is added.
     */
    public void addData(ShuqianBean shuqianBean){
        if (adapter!=null)
        adapter.addData(0,shuqianBean);
    }

    public void refreshData(){
        if (adapter!=null)
            adapter.notifyDataSetChanged();
    }

    public class ShuaqianAdapter extends BaseQuickAdapter<ShuqianBean,BaseViewHolder> {

        public ShuaqianAdapter(@LayoutRes int layoutResId, @Nullable List<ShuqianBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ShuqianBean item) {
            // Title and content are set only when non-null, so a null leaves whatever text the
            // recycled row view already held.
            if (item.getTitle()!=null)
            helper.setText(R.id.tv_title,item.getTitle());
            if (item.getContent()!=null)
            helper.setText(R.id.tv_content,item.getContent());
            // Multiplies the stored value by 1000 to get milliseconds before formatting. The 1000L
            // makes this a long multiplication, so 90 becomes 90000 and large values do not
            // overflow int.
            long time=item.getTime()*1000L;
            String timeStr=TimeUtil.getTime(time);
            helper.setText(R.id.tv_time,timeStr);
        }

    }
}
