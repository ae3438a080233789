/*
 * Backs a single-choice list of priced items. Each row shows "title / price元", an optional second
 * line and a radio button, read from a map with the keys "title", "price" and "title2". The
 * selection is held in selectID rather than in the radio buttons, because getView resets each
 * recycled row's checked state from selectID. Tapping a radio button records its row and reports
 * it through OnMyCheckChangedListener.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.hengtaishipindongzuofenxi.R;

import java.util.List;
import java.util.Map;

public class ListViewAdapter extends BaseAdapter {


    private Context context;//上下文
    private LayoutInflater listContainer;//布局容器
    private List<Map<String,Object>>  listItems;
    /**
     * Sized once from the list length at construction, so positions added to listItems later fall
     * outside the array.
     */
    private boolean[] hasChecked;


    public ListViewAdapter(Context context, List<Map<String,Object>>  listItems){
        this.context=context;
        //创建视图容器并设置上下文
        this.listContainer=LayoutInflater.from(context);
        this.listItems=listItems;
        hasChecked=new boolean[getCount()];
    }

    //获取列表长度
    @Override
    public int getCount() {
        return listItems.size();
    }

    /**
     * getItem returns null and getItemId returns 0, so row data has to be read from listItems
     * directly.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    //定义了一个checked改变的private方法
    private void checkedChange(int position){
        //直接取反
        hasChecked[position]=!hasChecked[position];
    }

    //获取当前位置的checked
    public boolean hasChecked(int position)
    {
        return hasChecked[position];
    }

    //定义一个接口实现回调
    private OnMyCheckChangedListener mCheckChange;
    /**
     * Defaults to 0, so the first row shows as checked until setSelectID is called or another row
     * is tapped.
     */
    private int selectID;
    public interface OnMyCheckChangedListener {
        public void setSelectID(int selectID);

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e("method", "getView");
        ListItemView  listItemView = null;
        // Views are inflated and looked up only for new rows and kept in the tag. Recycled rows
        // reuse those references.
        if(convertView==null)
        {
            listItemView=new ListItemView();
            //获取list_item布局文件的视图
            convertView=listContainer.inflate(R.layout.custom_arrayadapter_layout, null);

            //获取控件对象
            listItemView.title= (TextView) convertView.findViewById(R.id.mybuytitle);
            listItemView.title2= (TextView) convertView.findViewById(R.id.mybuytcsminf1);
            listItemView.check=(RadioButton) convertView.findViewById(R.id.mybuyRadioButton);
            listItemView.check.setChecked(false);

            //设置控件集到convertView
            convertView.setTag(listItemView);
        }else {
            listItemView = (ListItemView)convertView.getTag();
        }

        //设置文字
        listItemView.title.setText(listItems.get(position).get("title")+" / "+listItems.get(position).get("price")+"元");
        String title2=(String) listItems.get(position).get("title2");
        listItemView.title2.setText(title2);
        // title2 must be a non-null String, since it is cast and equals is called on it. The value
        // "no" hides the second line.
        if (title2.equals("no")){
            listItemView.title2.setVisibility(View.GONE);
            listItemView.title2.setText("");
        }
        else {
            listItemView.title2.setVisibility(View.VISIBLE);
        }

        //根据selectID来设置选中状况
        if (selectID==position){
            listItemView.check.setChecked(true);
        }else {
            listItemView.check.setChecked(false);
        }
        // Only this row's listener runs. Other visible radio buttons are not redrawn here, so they
        // change only when getView runs for them again.
        listItemView.check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //设置实现接口的对象选择id的值
                selectID = position;
                if (mCheckChange !=null){
                    mCheckChange.setSelectID(selectID);
                }
            }
        });


        return convertView;
    }

    //设置选择使用方法的set方法
    public void setSelectID(int position) {
        selectID = position;
    }
    //设置回调函数入口的set方法，让外部能够设置mCheckChange
    public void setOncheckChanged(OnMyCheckChangedListener mCheckChange) {
        this.mCheckChange = mCheckChange;
    }
        //自定义控件集合
    public final class ListItemView{
        public ImageView image;
        public TextView title;
        public TextView title2;
        public Button detail;
        public RadioButton check;
    }

}
