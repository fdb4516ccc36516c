/*
 * Immutable row model for SettingListAdapter. The two-argument constructor leaves etcetera null,
 * and that null makes the adapter hide the third text line.
 */
package com.AlvoVio.ListAdapter;

public class SettingListItem {
    private String mTitle = null;
    private String mInfomation = null;
    private String mEtcetera = null;
    
    public SettingListItem(String title, String infomation) {
        this.mTitle = title;
        this.mInfomation = infomation;
    }
    
    public SettingListItem(String title, String infomation, String etcetera) {
        this.mTitle = title;
        this.mInfomation = infomation;
        this.mEtcetera = etcetera;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public String getInformation() {
        return mInfomation;
    }
    
    public String getEtcetera() {
        return mEtcetera;
    }
}
