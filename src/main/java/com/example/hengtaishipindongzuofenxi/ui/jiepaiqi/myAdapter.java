/*
 * Binds a list of ItemBean objects to rows inflated from R.layout.item, caching each row's
 * TextViews in a ViewHolder stored as the view tag. Each row shows type, content, optional
 * results, id, number and a date normalized to yyyy-MM-dd. Two listener interfaces with setters
 * let callers register item-show and delete callbacks.
 */
package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.hengtaishipindongzuofenxi.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class myAdapter extends BaseAdapter {

    /**
     * Assigned from the constructor argument and never copied here, so getCount and getView read
     * the caller's list directly.
     */
    private List<ItemBean> list;
    private LayoutInflater inflater;
    private onItemDeleteListener mOnItemDeleteListener;
    private OnShowItemClickListener onShowItemClickListener;

    public myAdapter(List<ItemBean> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list.size();
    }

    /**
     * Always returns null and 0, so callers must read ItemBean values from the list they passed
     * in.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        // A new row view is inflated and its TextViews looked up once; a recycled view reuses the
        // holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item, null);

            holder.tv_x_type = view.findViewById(R.id.tv_x_type);
            holder.listview_tmstr = view.findViewById(R.id.listview_tmstr);
            holder.listview_tmstr2 = view.findViewById(R.id.listview_tmstr2);//训练结果2
            holder.tv_x_id = view.findViewById(R.id.tv_x_id);
            holder.listview_number = view.findViewById(R.id.listview_number);
            holder.tv_x_time = view.findViewById(R.id.tv_x_time);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ItemBean bean = list.get(position);

        holder.tv_x_type.setText(bean.gettype());
        holder.listview_tmstr.setText(bean.getcontent());

        //无训练结果时隐藏
        if (!TextUtils.isEmpty(bean.getcontent2())){
            holder.listview_tmstr2.setText(bean.getcontent2());
            holder.listview_tmstr2.setVisibility(View.VISIBLE);
        }else{
            holder.listview_tmstr2.setVisibility(View.GONE);
        }

        holder.tv_x_id.setText(bean.gettid());
        holder.listview_number.setText(bean.getnumber());

        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");

        String mytime="";
        try {
            // Parsing then formatting cuts any time part from the stored date string; a parse
            // failure shows an empty date.
            mytime=myFmt.format(myFmt.parse(bean.getmytime()));
        }catch (Exception ex){
        }
        holder.tv_x_time.setText(mytime);

        return view;

    }


    /**
     * Caches the six TextViews of one row so findViewById runs only when a view is first inflated.
     */
    static class ViewHolder {
        TextView tv_x_type, listview_tmstr,listview_tmstr2, tv_x_id, listview_number, tv_x_time;

    }

    public void setOnShowItemClickListener(OnShowItemClickListener onShowItemClickListener) {
        this.onShowItemClickListener = onShowItemClickListener;
    }

    public interface OnShowItemClickListener {
        void onShowItemClick(ItemBean bean);
    }


    //delete数据项
    public interface onItemDeleteListener {
        void onDeleteClick(int i);
    }

    public void setOnItemDeleteClickListener(onItemDeleteListener mOnItemDeleteListener) {
        this.mOnItemDeleteListener = mOnItemDeleteListener;
    }
}
