/*
 * Binds a list of AlvoVioListItem entries to rows, inflating one layout per new row and keeping
 * its child views in a ViewHolder stored as the row's tag. getView picks one of two rendering
 * paths by item category. Shared code then fills the title, the date or label, and the select-mode
 * check box. Each row can open a status selector or a level selector: the adapter records which
 * position has each one open, and getView applies that on the next bind. Touches on the selector
 * views all go to the one OnTouchListener given to the constructor, each view tagged with its row
 * position, while column visibility comes from settings read through FileManager on every bind.
 */
package com.AlvoVio.ListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;

import java.util.ArrayList;

/**
 * Adapter that binds AlvoVioListItem rows into one reusable row layout. It renders two row
 * families: categories 0 and 2, and everything else (category 1 and 3 and above). It also tracks
 * at most one open status selector and one open level selector, each by row position.
 */
public class AlvoVioMultiAdapter extends ArrayAdapter<AlvoVioListItem> {

	private Context m_Context;
	private LayoutInflater m_LayoutInflater;
	/**
	 * The list actually rendered: getCount and getItem read this field, so replacing it through
	 * setArrayListItem changes what the list shows even though the ArrayAdapter superclass still
	 * holds the list passed to the constructor.
	 */
	private ArrayList<AlvoVioListItem> m_AD_ArrayList_Item;
	private int m_layoutResourceId = 0;
	/**
	 * One listener shared by every status and level control in every row; the row position stored
	 * as each control's tag is what distinguishes rows.
	 */
	private OnTouchListener mTouchListener;	

	/**
	 * Used in getView to read the column visibility settings, once per setting each time a row is
	 * bound.
	 */
	private FileManager m_FileManager;
	
	/**
	 * Row whose status selector may be open; the initial -1 matches no row, so nothing opens until
	 * setStatusSelectLayoutVisible is called. Only one position is held, so recording a new row
	 * closes the previous one on the next redraw.
	 */
	private int m_show_status_select_layout_positon=-1;
	/**
	 * Takes effect only together with the matching position: position 3 with false renders row 3
	 * closed, exactly like any other row.
	 */
	private boolean m_status_select_layout_visible_state=false;
	/**
	 * Same scheme as the status selector but tracked separately, so a status and a level selector
	 * can be open at once, even on different rows.
	 */
	private int m_show_level_select_layout_positon=-1;
	private boolean m_level_select_layout_visible_state=false;
	
	/**
	 * When true, getView shows the check box on rows that have a guid or a title.
	 */
	private boolean m_isSelectMode=false;
	/**
	 * Only read in the second rendering path: values 1 and 2 enable touch handling on the
	 * selectors, and 6 hides the folder icon, status and level columns.
	 */
	private int m_type = 0;
	/**
	 * Running counter moved by setCheckedCount; it is kept apart from the per-item delete flags
	 * that getSelectedCount scans.
	 */
	private int m_isCheckedCount = 0;
	
	/**
	 * In table mode, times of category 1 items are hidden.
	 */
	private boolean m_TableMode = false;
	
	public AlvoVioMultiAdapter(Context context, int resource,
			ArrayList<AlvoVioListItem> Item, boolean isSelectMode, int type, OnTouchListener touchListner, boolean isTableMode) {
		super(context, resource, Item);
		m_Context = context;
        m_LayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_AD_ArrayList_Item = Item;
        m_layoutResourceId = resource;
        m_isSelectMode = isSelectMode;
        m_type = type;
        mTouchListener = touchListner;
        m_TableMode = isTableMode;
        // Created once and reused for every settings lookup in getView.
        m_FileManager = new FileManager(m_Context);
	}

	/**
	 * Swaps the backing list and modes without notifying observers, so rows change only after
	 * notifyDataSetChanged or another redraw. Recorded selector positions are kept and may then
	 * refer to a different item in the new list.
	 */
	public void setArrayListItem(ArrayList<AlvoVioListItem> Item, boolean isSelectMode, int type){
		m_AD_ArrayList_Item = Item;
		m_isSelectMode = isSelectMode;
		m_type = type;
	}

	/**
	 * Same as the three-argument form but keeps the current m_type.
	 */
	public void setArrayListItem(ArrayList<AlvoVioListItem> Item, boolean isSelectMode){
		m_AD_ArrayList_Item = Item;
		m_isSelectMode = isSelectMode;
	}
			
	public ArrayList<AlvoVioListItem> getArrayItem(){
		return m_AD_ArrayList_Item;
	}

	@Override
	public int getCount() {
		return m_AD_ArrayList_Item.size();
	}

	@Override
	public AlvoVioListItem getItem(int position) {
		return m_AD_ArrayList_Item.get(position);
	}

	/**
	 * Ids are plain positions, so they are not stable when items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Scans the whole list and counts items whose delete flag is set; an empty list gives 0.
	 */
	public int getSelectedCount()
	{
		int result = 0;
		for(int n = 0; n < getCount(); n++)
		{
			if(m_AD_ArrayList_Item.get(n).getisdeleteChecked() == true)
			{
				result++;
			}
		}
		return result;
	}
	
	/**
	 * Moves the counter by one in either direction with no bounds, so more false calls than true
	 * calls drive it negative.
	 */
	public void setCheckedCount(boolean check)
	{
		if(check)
			m_isCheckedCount++;
		else
			m_isCheckedCount--;
	}

	public int getCheckedCount()
	{
		return m_isCheckedCount;
	}
	
	/**
	 * Sets the counter outright; later setCheckedCount calls move it from this value.
	 */
	public void initCheckedCount(int count)
	{
		m_isCheckedCount = count;
	}
	
	public void setSelectedMode(boolean state){
		m_isSelectMode=state;
	}
	
	/**
	 * Only records state; the selector opens or closes when getView next binds that position.
	 * Example: (5, true) shows row 5's selector and hides it on every other row.
	 */
	public void setStatusSelectLayoutVisible(int position, boolean state){
		m_show_status_select_layout_positon=position;
		m_status_select_layout_visible_state=state;
	}
	
	public boolean getStatus_select_layout_visible_state(){
		return m_status_select_layout_visible_state;
	}
	
	/**
	 * Level-selector counterpart with the same single-position rule.
	 */
	public void setLevelSelectLayoutVisible(int position, boolean state){
		m_show_level_select_layout_positon=position;
		m_level_select_layout_visible_state=state;
	}
	
	public boolean getLevel_select_layout_visible_state(){
		return m_level_select_layout_visible_state;
	}
	
	/**
	 * Holds the row's child views, looked up once per inflated layout. The selector fields are
	 * null when the layout resource lacks the selector containers; getView tests only the two
	 * container fields and then uses their children directly.
	 */
	class ViewHolder {
		public TextView listItem_title;
		public TextView listItem_etc;
		public TextView listItem_date;
		public TextView listItem_complete_line;
		public TextView listItem_group;
		public ImageView listItem_status;
		public ImageView listItem_folder_icon;
		public LinearLayout listItem_status_layout;
		public LinearLayout listItem_layout;
		public TextView listItem_level;
		public LinearLayout listItem_level_layout;
		public ImageView listItem_deletecheck; // 삭제 유무 Check
		
		public LinearLayout listItem_status_select_layout;
		public LinearLayout listItem_status_select_plan;
		public LinearLayout listItem_status_select_processing;
		public LinearLayout listItem_status_select_complete;
		public LinearLayout listItem_status_select_cancel;
		public LinearLayout listItem_status_select_notuse;
		
		public LinearLayout listItem_level_select_layout;
		public TextView listItem_level_select_A;
		public TextView listItem_level_select_B;
		public TextView listItem_level_select_C;
		public TextView listItem_level_select_D;
		public TextView listItem_level_select_notuse;
	}

	/**
	 * Maps levels 1 to 4 to the letters A to D with a trailing space; any other value, including 0
	 * or a negative, yields an empty string. Example: 3 gives "C ".
	 */
	private String getItemLevel(int iLevel)
	{
		String sLevel = "";
		
		switch(iLevel)
		{
			case 1: { sLevel = "A "; break; }
			case 2: { sLevel = "B "; break; }
			case 3: { sLevel = "C "; break; }
			case 4: { sLevel = "D "; break; }
		}
		
		return sLevel;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
        // New rows inflate the layout and look up each child once; recycled rows reuse the holder
        // from the tag. Because views are recycled, every property set below for one item must be
        // set or reset again for the next one.
        if (convertView == null){  
        	convertView = m_LayoutInflater.inflate(m_layoutResourceId, parent, false);
        	holder = new ViewHolder();
        	
        	holder.listItem_layout = (LinearLayout)convertView.findViewById(R.id.listItem_layout);
        	holder.listItem_folder_icon = (ImageView)convertView.findViewById(R.id.listItem_folder_icon);
            holder.listItem_status_layout = (LinearLayout)convertView .findViewById(R.id.listItem_status_layout); // 진행상태 layout
        	holder.listItem_status = (ImageView)convertView.findViewById(R.id.listItem_status); // 진행상태
        	holder.listItem_level_layout = (LinearLayout)convertView.findViewById(R.id.listItem_level_layout); // 등급 layout
        	holder.listItem_level = (TextView)convertView.findViewById(R.id.listItem_level); // 등급
            holder.listItem_title = (TextView)convertView.findViewById(R.id.listItem_title); // 제목
            holder.listItem_complete_line = (TextView)convertView.findViewById(R.id.listItem_complete_line); // 완료 line
            holder.listItem_date = (TextView)convertView.findViewById(R.id.listItem_date); // 날짜, 시간
            holder.listItem_etc = (TextView)convertView.findViewById(R.id.listItem_etc);
            holder.listItem_deletecheck = (ImageView)convertView.findViewById(R.id.listItem_deletecheck); //삭제 Check 유무
            
            holder.listItem_status_select_layout = (LinearLayout)convertView.findViewById(R.id.listItem_status_select_layout);
            holder.listItem_status_select_plan = (LinearLayout)convertView.findViewById(R.id.listItem_status_select_plan);
            holder.listItem_status_select_processing=(LinearLayout)convertView.findViewById(R.id.listItem_status_select_processing);
            holder.listItem_status_select_complete=(LinearLayout)convertView.findViewById(R.id.listItem_status_select_complete);
            holder.listItem_status_select_cancel=(LinearLayout)convertView.findViewById(R.id.listItem_status_select_cancel);
            holder.listItem_status_select_notuse=(LinearLayout)convertView.findViewById(R.id.listItem_status_select_notuse);
            
            holder.listItem_level_select_layout=(LinearLayout)convertView.findViewById(R.id.listItem_level_select_layout);
            holder.listItem_level_select_A=(TextView)convertView.findViewById(R.id.listItem_level_select_A);
            holder.listItem_level_select_B=(TextView)convertView.findViewById(R.id.listItem_level_select_B);
            holder.listItem_level_select_C=(TextView)convertView.findViewById(R.id.listItem_level_select_C);
            holder.listItem_level_select_D=(TextView)convertView.findViewById(R.id.listItem_level_select_D);
            holder.listItem_level_select_notuse=(TextView)convertView.findViewById(R.id.listItem_level_select_notuse);
            
            holder.listItem_group = (TextView)convertView.findViewById(R.id.listItem_group);
            
            // The holder lives on the row root's tag; the sub-views instead get position tags at
            // the end of getView.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // First family: categories other than 1 that are at most 2, meaning 0, 2 or any negative
        // value. Category 1 fails the first test and 3 fails the second, so both go to the else
        // branch.
        if(m_AD_ArrayList_Item.get(position).getCategory() != 1 && m_AD_ArrayList_Item.get(position).getCategory() <= 2)
        {
        	// Status controls take touches only for items with a guid and only when the layout has
        	// the selector; otherwise the status column's listener is cleared so a recycled view
        	// does not keep one from an earlier row.
        	if(m_AD_ArrayList_Item.get(position).getGuid() != null && holder.listItem_status_select_layout != null){
            	holder.listItem_status_layout.setOnTouchListener(mTouchListener);
            	holder.listItem_status_select_plan.setOnTouchListener(mTouchListener);
            	holder.listItem_status_select_processing.setOnTouchListener(mTouchListener);
            	holder.listItem_status_select_complete.setOnTouchListener(mTouchListener);
            	holder.listItem_status_select_cancel.setOnTouchListener(mTouchListener);
            	holder.listItem_status_select_notuse.setOnTouchListener(mTouchListener);
    		}else
    			holder.listItem_status_layout.setOnTouchListener(null);
    		
    		//status 선택 화면 show, hide
    		if(holder.listItem_status_select_layout!=null){
    			// The selector is shown, with the status column highlighted, only when this is the
    			// recorded position and the state is true; every other case hides it and clears
    			// the highlight, undoing state left on a recycled view.
    			if(m_show_status_select_layout_positon==position){
		    		if(m_status_select_layout_visible_state){//visible
		    			holder.listItem_status_select_layout.setVisibility(View.VISIBLE);
		    			holder.listItem_status_layout.setBackgroundColor(0xFF686868);
		    		}else{//gone
		    			holder.listItem_status_select_layout.setVisibility(View.GONE);
		    			holder.listItem_status_layout.setBackgroundDrawable(null);
		    		}
	    		}else{
	    			holder.listItem_status_select_layout.setVisibility(View.GONE);
	    			holder.listItem_status_layout.setBackgroundDrawable(null);
	    		}
    		}
    		
    		// Same attachment rule for the level column and its five choices.
    		if(m_AD_ArrayList_Item.get(position).getGuid()!=null && holder.listItem_level_select_layout!=null){
    			holder.listItem_level_layout.setOnTouchListener(mTouchListener);
    			holder.listItem_level_select_A.setOnTouchListener(mTouchListener);
    			holder.listItem_level_select_B.setOnTouchListener(mTouchListener);
    			holder.listItem_level_select_C.setOnTouchListener(mTouchListener);
    			holder.listItem_level_select_D.setOnTouchListener(mTouchListener);
    			holder.listItem_level_select_notuse.setOnTouchListener(mTouchListener);
    		}else
    			holder.listItem_level_layout.setOnTouchListener(null);
    		
    		if(holder.listItem_level_select_layout!=null){
	    		// Follows the status pattern; the level letter is set white on the open highlight
	    		// and black otherwise, and the level color switch further down then sets the final
	    		// color for levels 1 to 4.
	    		if(m_show_level_select_layout_positon==position){
		    		if(m_level_select_layout_visible_state){
		    			holder.listItem_level_select_layout.setVisibility(View.VISIBLE);
		    			holder.listItem_level_layout.setBackgroundColor(0xFF686868);
		    			holder.listItem_level.setTextColor(Color.WHITE);
		    		}else{
		    			holder.listItem_level_select_layout.setVisibility(View.GONE);
		    			holder.listItem_level_layout.setBackgroundDrawable(null);
		    			holder.listItem_level.setTextColor(Color.BLACK);
		    		}
	    		}else{
	    			holder.listItem_level_select_layout.setVisibility(View.GONE);
		    		holder.listItem_level_layout.setBackgroundDrawable(null);
	    			holder.listItem_level.setTextColor(Color.BLACK);
	    		}
    		}
    		    		
    		// Provisional title color: the completion block below sets the title color again for
    		// every item in this family.
    		if(m_AD_ArrayList_Item.get(position).getisHoliday() ==1)
    			holder.listItem_title.setTextColor(0xffD43333);
    			
        	else
        		holder.listItem_title.setTextColor(Color.BLACK);
    		
        	// The folder icon is hidden for every row in this family.
        	holder.listItem_folder_icon.setVisibility(View.GONE);
    		// Category 0 rows read the memo column settings; a column shows only when its setting
    		// is exactly "item_on", so a missing setting (null) hides it.
    		if(m_AD_ArrayList_Item.get(position).getCategory() == 0)
    		{
    			// 사용자 메모 Item 설정
    			String ItemName = m_FileManager.getSettingFile( "Listview_Item_Memo_Status");
    			boolean statuslayoutvisible = false;
    			if( ItemName != null )
            	{
    				if( ItemName.equals("item_on") ) //표시
    					statuslayoutvisible = true;
    			}
            	
            	ItemName = m_FileManager.getSettingFile( "Listview_Item_Memo_Level");
            	boolean levellayoutvisible = false;
            	if( ItemName != null )
            	{
            		if( ItemName.equals("item_on") )
            			levellayoutvisible = true;
            	}
            	
            	if(statuslayoutvisible == true)
            		holder.listItem_status_layout.setVisibility(View.VISIBLE);
            	else
            		holder.listItem_status_layout.setVisibility(View.GONE);
            	
            	if(levellayoutvisible == true)
            		holder.listItem_level_layout.setVisibility(View.VISIBLE);
            	else
            		holder.listItem_level_layout.setVisibility(View.GONE);
            	
    			holder.listItem_folder_icon.setVisibility(View.GONE);
    		}
    		else
    		{
    			// Categories 2 and below, other than 0, never show the status or level columns.
    			holder.listItem_status_layout.setVisibility(View.GONE);
            	holder.listItem_level_layout.setVisibility(View.GONE);
    		}
    		
    		// INVISIBLE, unlike GONE, keeps the group marker's layout space.
    		holder.listItem_group.setVisibility(View.INVISIBLE);
    		// A row with neither guid nor title gets a white background; any other row clears it,
    		// resetting a recycled view.
    		if(m_AD_ArrayList_Item.get(position).getGuid() == null && m_AD_ArrayList_Item.get(position).getTitle() == null)
    			holder.listItem_layout.setBackgroundColor(Color.WHITE);
    		else
            	holder.listItem_layout.setBackgroundDrawable(null);

    		holder.listItem_level.setText(getItemLevel(m_AD_ArrayList_Item.get(position).getLevel())); // 등급
    		
    		// Colors for levels 1 to 4; any other level leaves the color set earlier untouched.
    		switch(m_AD_ArrayList_Item.get(position).getLevel())
    		{
    			case 1:
    				holder.listItem_level.setTextColor(Color.RED);
    				break;
    			case 2:
    				holder.listItem_level.setTextColor(Color.BLUE);
    				break;
    			case 3:
    				holder.listItem_level.setTextColor(Color.GREEN);
    				break;
    			case 4:
    				holder.listItem_level.setTextColor(0xff996600);
    				break;
    		}
    		
    		// Icons appear only for items with a guid and status 1 to 4; anything else clears the
    		// image so a recycled view shows no stale icon.
    		if(m_AD_ArrayList_Item.get(position).getGuid() != null && m_AD_ArrayList_Item.get(position).getStatus() > 0 && m_AD_ArrayList_Item.get(position).getStatus() < 5)
    		{
    			switch( m_AD_ArrayList_Item.get(position).getStatus() )
    			{
    				case 1: // 계획
    						holder.listItem_status.setImageResource(R.drawable.icon_status_plan); break;
    				case 2: // 진행중
    						holder.listItem_status.setImageResource(R.drawable.icon_status_processing); break;
    				case 3: // 완료
    						holder.listItem_status.setImageResource(R.drawable.icon_status_complete); break;
    				case 4: // 취소
    						holder.listItem_status.setImageResource(R.drawable.icon_status_cancel); break;
    				default: break;
    			}
    			holder.listItem_status.setScaleType(ScaleType.FIT_CENTER);
    		}
    		else
    		{
    			holder.listItem_status.setImageDrawable(null);    			
    		}
    		
    		// Status 3 copies the title into the overlay view with fully transparent text (alpha
    		// 0x00), so only its background color shows. setTime 1 picks one color and any other
    		// value the gray; the title text gets the same color.
    		if(m_AD_ArrayList_Item.get(position).getStatus() == 3) // 완료
    		{
    			holder.listItem_complete_line.setText(m_AD_ArrayList_Item.get(position).getTitle());
    			holder.listItem_complete_line.setTextColor(0x00FFFFFF);
    			if(m_AD_ArrayList_Item.get(position).getSetTime() == 1)
    				holder.listItem_complete_line.setBackgroundColor(0xffB7B7F7); // 시각지정
    			else
    				holder.listItem_complete_line.setBackgroundColor(0xff9F9E9E); // 시각없음
    			holder.listItem_complete_line.setVisibility(View.VISIBLE);
    			
    			if(m_AD_ArrayList_Item.get(position).getSetTime() == 1)
    				holder.listItem_title.setTextColor(0xffB7B7F7); // 시각지정
        		else
        			holder.listItem_title.setTextColor(0xff9F9E9E); // 시각없음
    		}
    		else
    		{
    			holder.listItem_complete_line.setVisibility(View.GONE);

    			// Final title color for items that are not status 3: holiday 1 wins, then setTime
    			// 1, then black.
    			if(m_AD_ArrayList_Item.get(position).getisHoliday() == 1)
    				holder.listItem_title.setTextColor(0xffD43333);
    			else if(m_AD_ArrayList_Item.get(position).getSetTime() == 1)
            		holder.listItem_title.setTextColor(0xff2C73F5); // 시각지정
        		else
        			holder.listItem_title.setTextColor(Color.BLACK);
    		}
        }
        else
        {	
        	//status 선택 화면 show, hide
        	if(m_AD_ArrayList_Item.get(position).getGuid()!=null && holder.listItem_status_select_layout!=null && (m_type==1 || m_type==2)){
            	// In this family the selector controls also require m_type 1 or 2, on top of the
            	// guid and layout checks.
            	holder.listItem_status_layout.setOnTouchListener(mTouchListener);
            	holder.listItem_status_select_plan.setOnTouchListener(mTouchListener);
            	holder.listItem_status_select_processing.setOnTouchListener(mTouchListener);
            	holder.listItem_status_select_complete.setOnTouchListener(mTouchListener);
            	holder.listItem_status_select_cancel.setOnTouchListener(mTouchListener);
            	holder.listItem_status_select_notuse.setOnTouchListener(mTouchListener);
    		}else
    			holder.listItem_status_layout.setOnTouchListener(null);
    		
    		// Open and close rule identical to the first family.
    		if(holder.listItem_status_select_layout!=null){
	    		if(m_show_status_select_layout_positon==position){
	    			if(m_status_select_layout_visible_state){//visible
	    				holder.listItem_status_select_layout.setVisibility(View.VISIBLE);
	    				holder.listItem_status_layout.setBackgroundColor(0xFF686868);
	    			}else{//gone
	    				holder.listItem_status_select_layout.setVisibility(View.GONE);
	    				holder.listItem_status_layout.setBackgroundDrawable(null);
	    			}
	    		}else{
	    			holder.listItem_status_select_layout.setVisibility(View.GONE);
	    			holder.listItem_status_layout.setBackgroundDrawable(null);
	    		}
    		}
    		
    		// Level controls use the same m_type restriction.
    		if(m_AD_ArrayList_Item.get(position).getGuid()!=null && holder.listItem_level_select_layout!=null && (m_type==1 || m_type==2)){
    			holder.listItem_level_layout.setOnTouchListener(mTouchListener);
    			holder.listItem_level_select_A.setOnTouchListener(mTouchListener);
    			holder.listItem_level_select_B.setOnTouchListener(mTouchListener);
    			holder.listItem_level_select_C.setOnTouchListener(mTouchListener);
    			holder.listItem_level_select_D.setOnTouchListener(mTouchListener);
    			holder.listItem_level_select_notuse.setOnTouchListener(mTouchListener);
    		}else
    			holder.listItem_level_layout.setOnTouchListener(null);
    		
    		if(holder.listItem_level_select_layout!=null){
	    		if(m_show_level_select_layout_positon==position){
	    			if(m_level_select_layout_visible_state){
	    				holder.listItem_level_select_layout.setVisibility(View.VISIBLE);
	    				holder.listItem_level_layout.setBackgroundColor(0xFF686868);
	    				holder.listItem_level.setTextColor(Color.WHITE);
	    			}else{
	    				holder.listItem_level_select_layout.setVisibility(View.GONE);
	    				holder.listItem_level_layout.setBackgroundDrawable(null);
	    				holder.listItem_level.setTextColor(Color.BLACK);
	    			}
	    		}else{
	    			holder.listItem_level_select_layout.setVisibility(View.GONE);
	    			holder.listItem_level_layout.setBackgroundDrawable(null);
	    			holder.listItem_level.setTextColor(Color.BLACK);
	    		}
    		}
    		
    		
        	// Here a missing guid alone whitens the row, whereas the first family also requires a
        	// missing title.
        	if(m_AD_ArrayList_Item.get(position).getGuid() == null)
    			holder.listItem_layout.setBackgroundColor(Color.WHITE);
    		else
            	holder.listItem_layout.setBackgroundDrawable(null);
        
            // Opposite default from the memo settings: a column shows unless its setting is
            // exactly "item_off", so a null setting shows it.
            String itemName = m_FileManager.getSettingFile( "Listview_Item_Status");
            boolean statuslayoutvisible = true;
            if( itemName != null )
            {
            	if( itemName.equals("item_off") )
            		statuslayoutvisible = false;
            }

            itemName = m_FileManager.getSettingFile( "Listview_Item_Level");
            boolean levellayoutvisible = true;
            if( itemName != null )
            {
            	if( itemName.equals("item_off") )
            		levellayoutvisible = false;
            }
            
    		// m_type 6 hides the folder icon, status and level columns whatever the settings say.
    		if(m_type == 6)
    		{
    			holder.listItem_folder_icon.setVisibility(View.GONE);
    			holder.listItem_status_layout.setVisibility(View.GONE);
    			holder.listItem_level_layout.setVisibility(View.GONE);
    		}
    		else
    		{
    			if(statuslayoutvisible == true)
    				holder.listItem_status_layout.setVisibility(View.VISIBLE);
    			else
    				holder.listItem_status_layout.setVisibility(View.GONE);
    			holder.listItem_folder_icon.setVisibility(View.GONE);
    			if(levellayoutvisible == true)
    				holder.listItem_level_layout.setVisibility(View.VISIBLE);
    			else
    				holder.listItem_level_layout.setVisibility(View.GONE);
    		}
    		
    		// status layout이 숨겨진 경우 등급 선택 layout의 왼쪽 여백 조정
    		if(holder.listItem_level_select_layout!=null && statuslayoutvisible==false){
        		// With the status column setting off, the level selector gets a left margin of 47
        		// dp, converted to pixels by screen density and truncated: density 1.5 gives 70.5,
        		// stored as 70. The cast requires the selector's parent to be a FrameLayout.
        		FrameLayout.LayoutParams lp;
    			lp=(FrameLayout.LayoutParams) holder.listItem_level_select_layout.getLayoutParams();
    			int margin=(int) (47*CalculUtils.getDensity(m_Context));
    			lp.leftMargin = margin;
    			holder.listItem_level_select_layout.setLayoutParams(lp);
    		}
    		
    		// Level letter and colors use the same mapping as the first family.
    		holder.listItem_level.setText(getItemLevel(m_AD_ArrayList_Item.get(position).getLevel())); // 등급
    		
    		switch(m_AD_ArrayList_Item.get(position).getLevel())
    		{
    			case 1:
    				holder.listItem_level.setTextColor(Color.RED);
    				break;
    			case 2:
    				holder.listItem_level.setTextColor(Color.BLUE);
    				break;
    			case 3:
    				holder.listItem_level.setTextColor(Color.GREEN);
    				break;
    			case 4:
    				holder.listItem_level.setTextColor(0xff996600);
    				break;
    		}
    		
    		// Same icon rule as the first family: guid present and status 1 to 4, otherwise the
    		// image is cleared.
    		if(m_AD_ArrayList_Item.get(position).getGuid() != null && m_AD_ArrayList_Item.get(position).getStatus() > 0 && m_AD_ArrayList_Item.get(position).getStatus() < 5)
    		{
    			switch( m_AD_ArrayList_Item.get(position).getStatus() )
    			{
    				case 1: // 계획
    					holder.listItem_status.setImageResource(R.drawable.icon_status_plan); break;
    				case 2: // 진행중
    					holder.listItem_status.setImageResource(R.drawable.icon_status_processing); break;
    				case 3: // 완료
    					holder.listItem_status.setImageResource(R.drawable.icon_status_complete); break;
    				case 4: // 취소
    					holder.listItem_status.setImageResource(R.drawable.icon_status_cancel); break;
    				default: break;
    			}
    			holder.listItem_status.setScaleType(ScaleType.FIT_CENTER);
    		}
    		else
    		{
    			holder.listItem_status.setImageDrawable(null);    			
    		}
    		
    		// Completion rendering matches the first family; unlike there, the title color of
    		// other items ignores the holiday flag.
    		if(m_AD_ArrayList_Item.get(position).getStatus() == 3) // 완료
    		{
    			holder.listItem_complete_line.setText(m_AD_ArrayList_Item.get(position).getTitle());
    			holder.listItem_complete_line.setTextColor(0x00FFFFFF);
    			if(m_AD_ArrayList_Item.get(position).getSetTime() == 1)
    				holder.listItem_complete_line.setBackgroundColor(0xffB7B7F7); // 시각지정
    			else
    				holder.listItem_complete_line.setBackgroundColor(0xff9F9E9E); // 시각없음
    			holder.listItem_complete_line.setVisibility(View.VISIBLE);
    			
    			if(m_AD_ArrayList_Item.get(position).getSetTime() == 1)
    				holder.listItem_title.setTextColor(0xffB7B7F7); // 시각지정
        		else
        			holder.listItem_title.setTextColor(0xff9F9E9E); // 시각없음
    		}
    		else
    		{
    			holder.listItem_complete_line.setVisibility(View.GONE);

    			if(m_AD_ArrayList_Item.get(position).getSetTime() == 1)
            		holder.listItem_title.setTextColor(0xff2C73F5); // 시각지정
        		else
        			holder.listItem_title.setTextColor(Color.BLACK);
    		}
    		
    		// The group marker takes the item's color and shows for items with a non-empty parent
    		// guid or for folders; otherwise INVISIBLE keeps its space.
    		holder.listItem_group.setBackgroundColor(m_AD_ArrayList_Item.get(position).getColor()); // 그룹 
    		if(m_AD_ArrayList_Item.get(position).getPGUID() != null && m_AD_ArrayList_Item.get(position).getPGUID().length() > 0)
    			holder.listItem_group.setVisibility(View.VISIBLE);
    		else if(m_AD_ArrayList_Item.get(position).isFolder() == true)
    			holder.listItem_group.setVisibility(View.VISIBLE);
    		else
        		holder.listItem_group.setVisibility(View.INVISIBLE);
        }

        // Shared by both families: a null or empty title is shown as empty text.
        String title = m_AD_ArrayList_Item.get(position).getTitle();
        if( title != null && title.length() > 0 )
        	holder.listItem_title.setText(m_AD_ArrayList_Item.get(position).getTitle()); // 제목
        else
        	holder.listItem_title.setText("");
        
		// Tested in order: a non-folder category 1 item with a time shows it unless in table mode;
		// category 3 and above show the time; categories 0 and 2 show it only when non-empty; the
		// rest fall back to a non-empty label. Example: category 1 with a null time fails the
		// first three tests and lands on the label.
		if(!m_AD_ArrayList_Item.get(position).isFolder() && m_AD_ArrayList_Item.get(position).getTime() != null && m_AD_ArrayList_Item.get(position).getCategory() == 1) // 날짜/시간 Item
		{
			if(!m_TableMode)
			{
	    		holder.listItem_date.setText(m_AD_ArrayList_Item.get(position).getTime());
	        	holder.listItem_date.setVisibility(View.VISIBLE);
			}
			else
			{
		        holder.listItem_date.setVisibility(View.GONE);
			}
		}
		else if(m_AD_ArrayList_Item.get(position).getCategory() >= 3)
		{
			// The time is set even when null or empty, and the view stays visible.
			holder.listItem_date.setText(m_AD_ArrayList_Item.get(position).getTime());
	        holder.listItem_date.setVisibility(View.VISIBLE);
		}
    	else if(m_AD_ArrayList_Item.get(position).getCategory() == 2 || m_AD_ArrayList_Item.get(position).getCategory() == 0)
    	{
    		holder.listItem_date.setText(m_AD_ArrayList_Item.get(position).getTime());
    		if(m_AD_ArrayList_Item.get(position).getTime() != null && m_AD_ArrayList_Item.get(position).getTime().length() > 0)
    			holder.listItem_date.setVisibility(View.VISIBLE);
    		else
    			holder.listItem_date.setVisibility(View.GONE);
    	}
        else // 시간, 날짜 미입력 Item
        {
        	if(m_AD_ArrayList_Item.get(position).getLabel() != null && m_AD_ArrayList_Item.get(position).getLabel().length() > 0)
        	{
        		holder.listItem_date.setText(m_AD_ArrayList_Item.get(position).getLabel());
        		holder.listItem_date.setVisibility(View.VISIBLE);
        	}else
        		holder.listItem_date.setVisibility(View.GONE);
        }
    	
		//Select mode용 Delete Check (선택 mode용)
		if(holder.listItem_deletecheck != null)
		{
			// The check box appears only in select mode and only on rows with a guid or a title,
			// and its image mirrors the item's delete flag.
			if( m_isSelectMode == true && 
					(m_AD_ArrayList_Item.get(position).getGuid()!=null || m_AD_ArrayList_Item.get(position).getTitle()!=null))
			{
				holder.listItem_deletecheck.setVisibility(View.VISIBLE);
				
				if(m_AD_ArrayList_Item.get(position).getisdeleteChecked())
					holder.listItem_deletecheck.setImageResource(R.drawable.check_box);
				else
					holder.listItem_deletecheck.setImageResource(R.drawable.uncheck_box);
			}
			else
				holder.listItem_deletecheck.setVisibility(View.GONE);
		}
		

		// Each status control is tagged with the row position, boxed as an Integer, so the shared
		// listener can read which row was touched. Tagging depends only on the guid and the
		// selector's presence, not on m_type.
		if(m_AD_ArrayList_Item.get(position).getGuid()!=null && holder.listItem_status_select_layout!=null){
			holder.listItem_status_layout.setTag( position );
	    	holder.listItem_status_select_plan.setTag( position );
	    	holder.listItem_status_select_processing.setTag( position );
	    	holder.listItem_status_select_complete.setTag( position );
	    	holder.listItem_status_select_cancel.setTag( position );
	    	holder.listItem_status_select_notuse.setTag( position );
		}
		
    	// Same position tagging for the level controls.
    	if(m_AD_ArrayList_Item.get(position).getGuid()!=null && holder.listItem_level_select_layout!=null){
	    	holder.listItem_level_layout.setTag( position );
	    	holder.listItem_level_select_A.setTag( position );
	    	holder.listItem_level_select_B.setTag( position );
	    	holder.listItem_level_select_C.setTag( position );
	    	holder.listItem_level_select_D.setTag( position );
	    	holder.listItem_level_select_notuse.setTag( position );
		}
        return convertView;
    }
}
