/*
 * Holds one inflated row view for BnListAdapter. The constructor inflates the layout without
 * attaching it to the parent and then calls initView. Because this runs inside the superclass
 * constructor, the subclass's own field initialisers have not run yet when initView executes.
 */
package com.jaltano.bnsmallsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BnListViewHolder<T> {

    protected Context context;
    protected View itemView;
    protected int position;

    public abstract void initView();

    public abstract void setData(T data);

    public BnListViewHolder(Context context, int layoutId,ViewGroup parent){
        this.context = context;
        this.itemView = LayoutInflater.from(context).inflate(layoutId,parent,false);
        initView();
    }

    public void setPosition(int pos) {
        this.position = pos;
    }


    public View getItemView() {
        return itemView;
    }


}
