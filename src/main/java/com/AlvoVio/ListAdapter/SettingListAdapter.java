/*
 * An ArrayAdapter that shows SettingListItem rows with a title, an information line and an
 * optional third line. Rows are recycled through a ViewHolder stored in the row's tag. Each bind
 * copies whichever texts are non-null into the holder's TextViews. The third line is shown only
 * when the item has one.
 */
package com.AlvoVio.ListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.AlvoVio.R;

import java.util.ArrayList;

public class SettingListAdapter extends ArrayAdapter<SettingListItem> {
    
    private LayoutInflater mLayoutInflater = null;
    /**
     * getCount, getItem and getView read this list directly, so setItem changes what they return.
     */
    private ArrayList<SettingListItem> mListArrayListItem;
    private int mLayout;
    
    public SettingListAdapter(Context context, int layout, ArrayList<SettingListItem> item) 
    {
        super(context, layout, item);
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayout = layout;
        mListArrayListItem = item;
    }
    
    public int getCount() {
        return mListArrayListItem.size();
    }
    
    public SettingListItem getItem(int position) {
        return mListArrayListItem.get(position);
    }
    
    /**
     * Replaces only the reference; the list view picks it up when notifyDataSetChanged is called.
     */
    public void setItem(ArrayList<SettingListItem> item) {
        mListArrayListItem = item;
    }
    
    public long getItemId(int position) {
        return position;
    }

    public View getView( int position, View convertView, ViewGroup parent) { 
        final ViewHolder holder;
        View v = convertView;
        if (v == null) {
            v = mLayoutInflater.inflate(mLayout, parent, false);
            holder = new ViewHolder();

            holder.title = (TextView)v.findViewById(R.id.list_item_title);
            holder.information = (TextView)v.findViewById(R.id.list_item_information);
            holder.etcetera = (TextView)v.findViewById(R.id.list_item_etcetera);
            v.setTag(holder);
        } 
        else {
            holder = (ViewHolder) v.getTag();
        }
        
        if(mListArrayListItem.get(position).getTitle() != null)
            holder.title.setText(mListArrayListItem.get(position).getTitle());
        
        if(mListArrayListItem.get(position).getInformation() != null)
            holder.information.setText(mListArrayListItem.get(position).getInformation());
        
        // Visibility is set on both branches because a recycled row may arrive with the third line
        // either hidden or shown.
        if(mListArrayListItem.get(position).getEtcetera() != null)
        {
            holder.etcetera.setText(mListArrayListItem.get(position).getEtcetera());
            holder.etcetera.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.etcetera.setVisibility(View.GONE);
        }
        
        return v;
    }
    
    class ViewHolder {
        public TextView title;
        public TextView information;  
        public TextView etcetera;
    }
}
