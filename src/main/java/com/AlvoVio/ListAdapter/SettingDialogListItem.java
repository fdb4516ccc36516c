/*
 * Immutable row model for SettingDialogListAdapter; an icon resource of 0 hides the icon, and
 * checked only sets the initial checkbox state.
 */
package com.AlvoVio.ListAdapter;

public class SettingDialogListItem {
    private int mIconResId;
    private String mTitle = null;
    private boolean mChecked = false;
    
    public SettingDialogListItem(int iconResId, String title, boolean checked) {
        this.mIconResId = iconResId;
        this.mTitle = title;
        this.mChecked = checked;
    }
    
    public int getIconResId() {
        return mIconResId;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public boolean getChecked() {
        return mChecked;
    }
}
