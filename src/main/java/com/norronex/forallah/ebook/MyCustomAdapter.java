package com.norronex.forallah.ebook;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

// We extend a BaseAdapter -- that will allow to store values in ListViews
public class MyCustomAdapter extends BaseAdapter {
    private ArrayList<DicItem> mListItems;

    private LayoutInflater mLayoutInflater;

   //the constructor, we use to initialize our list view items and LayoutInflater

    public MyCustomAdapter(Context context, ArrayList<DicItem> listItems) {
        this.mListItems = listItems;
        this.mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    //Describe an item view and set some data to it.
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        //we check if the view is null. if a view row exists, then, we no longer inflate it

        ViewHolder holder = null;

        // Only new rows are inflated and searched; recycled rows reuse the holder stored in their
        // tag.
        if(view == null){

            holder = new ViewHolder();

            view = mLayoutInflater.inflate(R.layout.list_item, null);


            holder.itemID = view.findViewById(R.id.lstID);
            holder.itemName = view.findViewById(R.id.lstTitle);
            holder.itemFav = view.findViewById(R.id.lstFav);
            holder.itemPlay = view.findViewById(R.id.btnPlay);

            holder.ListContainer = view.findViewById(R.id.lstDicItem);



            // The else branch casts this tag back, so it must stay the ViewHolder.
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();


        }

        // A null entry skips binding, so a recycled row keeps its previous item's text and state.
        DicItem dicItem = mListItems.get(position);

        if(dicItem != null){


            // Without a title view, nothing in the row is bound.
            if (holder.itemName != null) {

                holder.itemName.setText(dicItem.Title);

                // active items are shown in black, inactive ones in red
                if (dicItem.IsActive) {
                    holder.itemName.setTextColor(Color.BLACK);
                }
                else{
                    holder.itemName.setTextColor(Color.RED);
                }

                holder.Data = dicItem;
                // IsFav, ID and IsActive must be non-null here; unboxing or toString on null
                // throws.
                holder.itemFav.setChecked(dicItem.IsFav);
                holder.itemID.setText(dicItem.ID.toString());


                holder.itemFav.setTag(dicItem);
                // Tags let code holding only a view reach its item; ID 7 gives play tag "sn_7".
                holder.itemPlay.setTag("sn_" + dicItem.ID.toString());
                holder.ListContainer.setTag(dicItem);


                // Enabled state is set on every bind, so a recycled row never keeps the previous
                // item's state.
                holder.itemFav.setEnabled(dicItem.IsActive);
                holder.itemPlay.setEnabled(dicItem.IsActive);
            }
        }


        return view;
    }


    private void onClick(View view) {

    }



    private static class ViewHolder {
        protected TextView itemName;
        protected TextView itemID;
        protected ToggleButton itemFav;
        protected ImageButton itemPlay;
        protected LinearLayout ListContainer;
        protected DicItem Data;

    }





}
