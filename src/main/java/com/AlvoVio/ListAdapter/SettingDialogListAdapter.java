/*
 * An ArrayAdapter that shows SettingDialogListItem rows, each with an optional icon, a title and a
 * checkbox. Rows are recycled through a ViewHolder kept in the row's tag. Touching either the row
 * or its checkbox toggles the checkbox on release and reports the row position and the new checked
 * state to a DialogInterfaceListener. The toggled state lives only in the checkbox view, because
 * each bind resets the checkbox from the item's checked value.
 */
package com.AlvoVio.ListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AlvoVio.R;

import java.util.ArrayList;

public class SettingDialogListAdapter extends ArrayAdapter<SettingDialogListItem> {
    
    private LayoutInflater mLayoutInflater = null;
    /**
     * getCount, getItem and getView read this list directly instead of ArrayAdapter's own storage,
     * so setItem changes what is displayed.
     */
    private ArrayList<SettingDialogListItem> mListArrayListItem;
    private DialogInterfaceListener mDialogInterfaceListener = null;
    private int mLayout;
    
    public SettingDialogListAdapter(Context context, 
                                    int layout, 
                                    ArrayList<SettingDialogListItem> item, 
                                    DialogInterfaceListener Listener) 
    {
        super(context, layout, item);
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayout = layout;
        mListArrayListItem = item;
        mDialogInterfaceListener = Listener;
    }
    
    public int getCount() {
        return mListArrayListItem.size();
    }
    
    public SettingDialogListItem getItem(int position) {
        return mListArrayListItem.get(position);
    }
    
    /**
     * Swaps only the list reference and does not notify observers; the view shows the new rows
     * once notifyDataSetChanged is called.
     */
    public void setItem(ArrayList<SettingDialogListItem> item) {
        mListArrayListItem = item;
    }
    
    public long getItemId(int position) {
        return position;
    }

    public View getView( int position, View convertView, ViewGroup parent) { 
        final ViewHolder holder;
        View v = convertView;
        // Inflated with attachToRoot false, because the ListView attaches the row itself.
        if (v == null) {
            v = mLayoutInflater.inflate(mLayout, parent, false);
            holder = new ViewHolder();

            holder.list_item_layout = (LinearLayout) v.findViewById(R.id.list_item_layout);
            holder.icon = (ImageView)v.findViewById(R.id.list_item_icon);
            holder.title = (TextView)v.findViewById(R.id.list_item_title);
            holder.checkbox = (CheckBox)v.findViewById(R.id.list_item_checkbox);
            // The position is stored in the holder and updated again on recycled rows, because the
            // row touch listener reads it from the row's tag.
            holder.position = position;
            v.setTag(holder);
        } 
        else {
            holder = (ViewHolder) v.getTag();
            // recycled rows must report the position they now show
            holder.position = position;
        }
        
        // An icon resource id of 0 means no icon, and GONE removes the icon's space from the row.
        if(mListArrayListItem.get(position).getIconResId() != 0)
        {
            holder.icon.setImageResource(mListArrayListItem.get(position).getIconResId());
            holder.icon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.icon.setVisibility(View.GONE);
        }
        
        if(mListArrayListItem.get(position).getTitle() != null)
            holder.title.setText(mListArrayListItem.get(position).getTitle());
        holder.checkbox.setChecked(mListArrayListItem.get(position).getChecked());
        
        // The same listener instances are reattached on every bind, so recycling never leaves a
        // row without its handlers.
        v.setOnTouchListener(touchListener);
        // Boxed as an Integer; checkboxTouchListener unboxes it to learn which row it belongs to.
        holder.checkbox.setTag(position);
        holder.checkbox.setOnTouchListener(checkboxTouchListener);
        
        return v;
    }
    
    class ViewHolder {
    	
        public LinearLayout list_item_layout;
        public ImageView icon;
        public TextView title;
        public CheckBox checkbox;
        public int position;
    }
    
    /**
     * On press it paints an opaque amber. On release or cancel it sets the same RGB with zero
     * alpha, which is fully transparent.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(0xfffebc24);
                    break;
                    
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundColor(0x00febc24);
                    break;
                    
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(0x00febc24);
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    
                    // Toggles the row's checkbox by hand, because this listener consumes the row's
                    // touches.
                    CheckBox checkbox = (CheckBox) v.findViewById(R.id.list_item_checkbox);
                    if(checkbox.isChecked())
                    	checkbox.setChecked(false);
                    else
                    	checkbox.setChecked(true);

                    // For example, releasing a touch on row 2 while its box was unchecked calls
                    // onClick(2, true).
                    mDialogInterfaceListener.onClick(((ViewHolder)v.getTag()).position, checkbox.isChecked());

                    break;
            }
            return true;
        }   
    };
    
    /**
     * Returns true for every action, so the CheckBox never receives the touch and its built-in
     * toggle never runs. The single toggle on ACTION_UP below therefore flips the state exactly
     * once.
     */
    private View.OnTouchListener checkboxTouchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_UP:
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    
                    if(((CheckBox)v).isChecked())
                        ((CheckBox)v).setChecked(false);
                    else
                        ((CheckBox)v).setChecked(true);

                    // Reports the same position and new state as a row tap would, using the
                    // position stored in the checkbox's tag.
                    mDialogInterfaceListener.onClick((Integer)v.getTag(), ((CheckBox)v).isChecked());
                    
                    break;
            }
            return true;
        }   
    };
    
    public interface DialogInterfaceListener
    {
        public void onClick(int position, boolean checked);
    }
}
