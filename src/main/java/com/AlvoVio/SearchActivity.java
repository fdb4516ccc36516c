/*
 * Runs a text search over saved items and lets the user open a hit in the viewer. The typed text
 * is trimmed, stored in m_SearchText and turned into a LIKE query on Title and Content through
 * CreateViewCommonList. The result list is copied into the shared adapter, and an empty-results
 * label is shown or hidden. A clicked row starts ViewerActivity for result RESULT_VIEWER. When the
 * viewer returns OK, the stored text is searched again so the list shows any changes. search()
 * must set m_SearchText before updateList() runs, because updateList() reads it.
 */
package com.AlvoVio;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.ListAdapter.AlvoVioListItem;
import com.AlvoVio.ListAdapter.AlvoVioMultiAdapter;
import com.AlvoVio.Utils.FunctionUtils;
import com.AlvoVio.View.CreateViewCommonList;
import com.AlvoVio.Viewer.ViewerActivity;

import java.util.ArrayList;

/**
 * Finds the items (memos, diary entries, plans, anniversaries) whose title or content holds the
 * typed text, and opens one in the viewer.
 */
public class SearchActivity extends G9Activity 
{
	private EditText		m_search_edittext;
	private TextView		m_empty;
	private ListView		m_ListView;
	private CreateViewCommonList CreateView;
	private ArrayList<AlvoVioListItem> m_ArrayList_Item = new ArrayList<AlvoVioListItem>();
	private AlvoVioMultiAdapter	m_MultiAdapter = null;
	
	/**
	 * The text of the last search, run again when the viewer reports a change.
	 */
	private String			m_SearchText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		
		findViewById(R.id.top_left_btn_img).setBackgroundResource(R.drawable.button_menu_home);
		((TextView)findViewById(R.id.top_title_text)).setText(getString(R.string.search));
		m_empty = (TextView)findViewById(R.id.empty);
		new FunctionUtils(this, null).setBackgroundOfListNViewer((ImageView)findViewById(R.id.bg_img), findViewById(R.id.bg_cover), true);
		
		m_search_edittext = (EditText)findViewById(R.id.search_edittext);
		m_search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// Only the keyboard's search action is handled here. Returning false leaves any
				// other action, such as Done, to the default editor handling.
				if(actionId != EditorInfo.IME_ACTION_SEARCH)
					return false;
				search();
				return true;
			}
		});
		
		// Type 1 lists Activity rows of every category; the select-all bar stays hidden.
		CreateView = new CreateViewCommonList(this, 1);
		LinearLayout listLayout = CreateView.getLayout();
		// The built layout must hold its ListView at child index 1, or this cast throws.
		m_ListView = (ListView)listLayout.getChildAt(1);
		((FrameLayout)findViewById(R.id.middle_layout)).addView(listLayout);
		// The adapter starts on the empty list field; each search later hands it a new list
		// through setArrayListItem.
		m_MultiAdapter = new AlvoVioMultiAdapter(this, R.layout.list_item, m_ArrayList_Item, false, 1, null, false);
		m_ListView.setAdapter(m_MultiAdapter);
		m_ListView.setOnItemClickListener(OnItemClickListner);
		
		findViewById(R.id.top_left_btn).setOnClickListener(ClickListner);
		findViewById(R.id.search_btn).setOnClickListener(ClickListner);
	}
	
	/**
	 * Takes the typed text as the new search. An empty field shows its hint instead.
	 */
	private void search()
	{
		// Trimming makes input of only spaces count as empty, so it shows the hint instead of
		// searching.
		String text = m_search_edittext.getText().toString().trim();
		if(text.length() == 0)
		{
			Toast.makeText(this, getString(R.string.st_search_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		m_SearchText = text;
		updateList();
	}
	
	private void updateList()
	{
		// The same %text% pattern is bound to both placeholders, so a match in either column
		// counts. For example, "bank" becomes "%bank%" and matches the title "Piggy bank". Any %
		// or _ the user types still acts as a LIKE wildcard.
		String[] args = {"%" + m_SearchText + "%", "%" + m_SearchText + "%"};
		// clone() makes a shallow copy, so the adapter does not hold the same ArrayList object
		// that setListView returned.
		m_ArrayList_Item = (ArrayList<AlvoVioListItem>) CreateView.setListView("Title LIKE ? OR Content LIKE ? ", args, "StartDate DESC, ModifyTime DESC ", false).clone();
		// The adapter does not redraw until notifyDataSetChanged is called after its list is
		// replaced.
		m_MultiAdapter.setArrayListItem(m_ArrayList_Item, false);
		m_MultiAdapter.notifyDataSetChanged();
		
		if(m_ArrayList_Item.size() == 0)
			m_empty.setVisibility(View.VISIBLE);
		else
			m_empty.setVisibility(View.GONE);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The null check skips the refresh when no search has run yet; otherwise updateList would
    	// build the pattern "%null%".
    	if(resultCode == RESULT_OK && requestCode == RESULT_VIEWER && m_SearchText != null)
    		updateList();
    }
	
	private View.OnClickListener ClickListner = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// The search button and the keyboard's search action both go through search(), so both
			// give the same empty-text hint.
			switch(v.getId()) 
			{
				case R.id.search_btn:
					search();
					break;
				case R.id.top_left_btn:
					finish();
					break;
			}
		}
	};
	
    /**
     * Memos and diary entries open as TYPE 0, everything else as TYPE 1; the type decides the
     * viewer's menu. FROM_SEARCH makes the viewer show the one item.
     */
    private AdapterView.OnItemClickListener OnItemClickListner = new AdapterView.OnItemClickListener() 
    {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// The item is read from the adapter rather than m_ArrayList_Item, so it matches the
			// rows the list is showing.
			AlvoVioListItem listItem = m_MultiAdapter.getItem(position);
			int category = listItem.getCategory();
			// Diary entries count as memos here, so they get TYPE 0 and the memo title.
			boolean isMemo = category == CATEGORY_MEMO || category == CATEGORY_DIARY;
			
			Intent intent = new Intent(SearchActivity.this, ViewerActivity.class);
			intent.putExtra("GUID", listItem.getGuid());
			intent.putExtra("FROM_SEARCH", true);
			intent.putExtra("TYPE", isMemo ? 0 : 1);
			intent.putExtra("TITLE", getString(isMemo ? R.string.memo : R.string.plan));
			// Only diary entries add MEMO_DIARY; memos leave it unset.
			if(category == CATEGORY_DIARY)
				intent.putExtra("MEMO_DIARY", true);
			// The request code must match RESULT_VIEWER in onActivityResult, or a change made in
			// the viewer will not re-run the search.
			startActivityForResult(intent, RESULT_VIEWER);
		}
    };
}
