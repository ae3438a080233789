/*
 * Feeds a grid of video entries. Each entry is a map that holds display text, a numeric id, two
 * URLs and a local thumbnail file path. getView reuses or inflates the gridviewitem layout through
 * a ViewHolder, fills in the texts, decodes the thumbnail from disk, and attaches listeners that
 * send the entry's values to three callbacks registered through setters. Those callbacks are
 * called without a null check, so each one must be set before a row can be tapped. Whether the
 * delete control shows comes from the shared flag mydata.isShowDelete.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private boolean isShowDelete;//是否显示删除
    private onItemclickListener mOnItemclickListener;
    private onItemDeleteListener mOnItemDeleteListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * The caller's list is stored by reference, so later changes to it reach getCount and getView.
     */
    public MyAdapter(Context context, List<Map<String, Object>> dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }
    @Override
    public int getCount() {
        return dataList.size();
    }
    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when entries shift.
        return position;
    }
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        try {
            // A recycled view already has its ViewHolder in its tag, because the tag is set when
            // the view is first inflated.
            if (view != null) {
                holder = (ViewHolder)view.getTag();
            } else {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.gridviewitem, null);
                holder.mimage = (ImageView)view.findViewById(R.id.image);
                holder.mdel = (TextView)view.findViewById(R.id.tv_more);
                holder.mTextView = (TextView)view.findViewById(R.id.vidername);
                holder.tv_time = (TextView)view.findViewById(R.id.tv_time);
                holder.tv_size = (TextView)view.findViewById(R.id.tv_size);
                holder.video_src = (TextView)view.findViewById(R.id.tv_videourl);
                view.setTag(holder);
            }
            // Each map must hold the keys tv_videourl, video_name, tv_time, tv_size, tv_videoid,
            // tv_videoimgurl and image. If a key is missing, toString throws, and the catch at the
            // end leaves the row half-filled.
            Map<String, Object> item = dataList.get(position);
            final String tv_videourl=item.get("tv_videourl").toString();
            final  String vidrname=item.get("video_name").toString();

            holder.mTextView.setText(vidrname);
            holder.tv_time.setText(item.get("tv_time").toString());
            holder.tv_size.setText(item.get("tv_size").toString());


            // tv_videoid must be stored as a decimal integer string, so "42" gives 42. Any other
            // text throws NumberFormatException, which the outer catch turns into a toast.
            final  int videid=Integer.parseInt(item.get("tv_videoid").toString());
            final  String tv_videoimgurl=item.get("tv_videoimgurl").toString();
            FileInputStream fis = null;

            try {
                // A missing thumbnail file is only logged. fis then stays null, and the close
                // below is skipped.
                fis = new FileInputStream(item.get("image").toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            // The stream is closed only after decodeStream has read the whole bitmap.
            if (fis != null) fis.close();
            holder.mimage.setImageBitmap(bitmap);
            // Listeners are attached again on every call because a recycled holder may have served
            // another position. The anonymous classes capture this row's final values.
            holder.mimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemclickListener.onClick(position,videid,vidrname,tv_videoimgurl,tv_videourl);
                    }
                });
            holder.mimage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemLongClickListener.onLongClick(position,videid,vidrname,tv_videoimgurl,tv_videourl);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire when the finger lifts.
                    return true;
                }
            });
            // A long press on the name does the same as a long press on the image.
            holder.mTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemLongClickListener.onLongClick(position,videid,vidrname,tv_videoimgurl,tv_videourl);
                    return true;
                }
            });
            // A tap on the name does the same as a tap on the image.
            holder.mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemclickListener.onClick(position,videid,vidrname,tv_videoimgurl,tv_videourl);
                }
            });
            holder.mdel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete control sends the same five values, so the receiver decides which
                    // entry to remove.
                    mOnItemDeleteListener.onDeleteClick(position,videid,vidrname,tv_videoimgurl,tv_videourl);
                }
            });

            //控制删除按钮的显隐
            holder.mdel.setVisibility(mydata.isShowDelete ? View.VISIBLE : View.GONE);
        }catch(Exception e){
            // Any failure while filling a row ends up here. The user sees the exception message as
            // a short toast, and the view is still returned.
            Toast.makeText(mContext, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
        return view;
    }
    /**
     * Caches the child views of one inflated item, so findViewById runs once per view rather than
     * on every bind.
     */
    class ViewHolder {
        ImageView mimage;
        TextView mTextView;
        TextView mdel;
        TextView tv_time;
        TextView tv_size;
        TextView video_src;
    }

    public void setOnItemDeleteClickListener(onItemDeleteListener mOnItemDeleteListener) {
        this.mOnItemDeleteListener = mOnItemDeleteListener;
    }
    public void setOnItemClickListener(onItemclickListener mOnItemclickListener) {
        this.mOnItemclickListener = mOnItemclickListener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener){
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }
    /**
     * All three callbacks get the same arguments: position, parsed id, name, image URL and video
     * URL.
     */
    public interface onItemDeleteListener {
        void onDeleteClick(int i,int id,String videoname,String videoimageurl,String videourl);
    }
    public interface onItemclickListener {
        void onClick(int i,int id,String videoname,String videoimageurl,String videourl);
    }
    public interface OnItemLongClickListener{
        void onLongClick(int i,int id,String videoname,String videoimageurl,String videourl);
    }
}
