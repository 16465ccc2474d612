/*
 * Base adapter for an Android list view that pairs a data list with holder objects made by
 * subclasses. getView calls onCreateViewHodel only when no recycled view is passed in, and it
 * stores the holder in the view's tag. When a view is reused it takes the holder back from the
 * tag. Both paths push the current position and item into the holder. setData only swaps the list
 * reference, so callers call notifyDataSetChanged themselves to redraw.
 */
package com.jaltano.bnsmallsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BnListAdapter<T,V extends BnListViewHolder> extends BaseAdapter {

    protected Context context;
    /**
     * Starts as an empty list, so getCount returns 0 before any data is set. The other
     * constructors and setData store the caller's list itself.
     */
    protected List<T> datalist = new ArrayList<T>();
    protected ViewGroup group;

    public BnListAdapter(Context context) {
        this.context = context;
    }

    public BnListAdapter(Context context, List<T> datalist) {
        this.context = context;
        this.datalist = datalist;
    }

    public BnListAdapter(Context context, List<T> datalist, ViewGroup group) {
        this.context = context;
        this.datalist = datalist;
        this.group = group;
    }

    public void setData(List<T> datalist) {
        this.datalist = datalist;
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public T getItem(int position) {
        try {
            return datalist.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An out-of-range position is caught here and returns null instead of throwing.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            V viewholder = onCreateViewHodel();
            View view = viewholder.getItemView();
            viewholder.setPosition(position);
            viewholder.setData(datalist.get(position));
            view.setTag(viewholder);
            convertView = view;
        } else {
            // Reuse depends on the tag set in the branch above, so every view passed back in must
            // have come from this adapter.
            BnListViewHolder viewHolder = (BnListViewHolder) convertView.getTag();
            viewHolder.setPosition(position);
            viewHolder.setData(datalist.get(position));
        }
        return convertView;
    }

    protected abstract V onCreateViewHodel();


    public List<T> getDatas(){
        return datalist;
    }

}
