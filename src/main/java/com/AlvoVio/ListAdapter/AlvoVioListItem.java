/*
 * A plain holder for one list entry's identity, text, timing, category and display flags. Four
 * overloaded constructors each fill a different optional subset, and any field a constructor skips
 * keeps the Java default of null, 0 or false. After construction only type, level, status, the
 * delete check and focus can change. The focus flag starts false in every constructor.
 */
package com.AlvoVio.ListAdapter;

public class AlvoVioListItem {

    private String m_Guid;
    private String m_Label;    
    private String m_Time;
    private String m_Title;
    private int m_Level;
    private int m_Settime;  
    private int m_status;
    private boolean m_isFolder;
    /**
     * Set by no constructor, so every new item starts unchecked until setisdeleteChecked is
     * called.
     */
    private boolean m_isdeleteChecked;
    private String m_pGUID;
    private long m_StartTime;
    private long m_EndTime;
    private int m_Category;
    private String m_ReceiverNumber;
    private int m_type;
    /**
     * Explicitly false here; only the last three constructors can set it true.
     */
    private boolean m_isLunar = false;
    private String m_mapAddress;
    private int m_isholiday;
    private String m_AlarmBaseTime;
    private int m_Color;
    private boolean m_isFocused;
    private String m_Etc;
    private int m_voice0video1;
    
	/**
	 * The only constructor that stores isHoliday and alarmBaseTime. It leaves the lunar flag
	 * false, mapAddress and etc null, and voice0video1 at 0.
	 */
	public AlvoVioListItem(String guid, String label, String time, String title, int category, int level, int settime, int status,
			long StartTime, long EndTime, boolean folder, String PGUID, String receiverNumber, int type, int isHoliday, String alarmBaseTime, int color)
	{
		m_Guid = guid;
		m_Label = label;
		m_Time = time;
		m_Title = title;
		m_Level = level;
		m_Settime = settime;
		m_status = status;
		m_Category = category;
		m_StartTime = StartTime;
		m_EndTime = EndTime;
		m_isFolder = folder;
		m_pGUID = PGUID;
		m_ReceiverNumber = receiverNumber;
		m_type = type;
		m_isholiday = isHoliday; 
		m_AlarmBaseTime = alarmBaseTime;
		m_Color = color;
		m_isFocused = false; 
	}
	
	/**
	 * Differs from the first overload by taking a boolean isLunar and a mapAddress where that one
	 * takes an int isHoliday and an alarmBaseTime. As a result getisHoliday returns 0 and
	 * getAlarmBaseTime returns null.
	 */
	public AlvoVioListItem(String guid, String label, String time, String title, int category, int level, int settime, int status,
			long StartTime, long EndTime, boolean folder, String PGUID, String receiverNumber, int type, boolean isLunar, String mapAddress, int color)
	{
		m_Guid = guid;
		m_Label = label;
		m_Time = time;
		m_Title = title;
		m_Level = level;
		m_Settime = settime;
		m_status = status;
		m_Category = category;
		m_StartTime = StartTime;
		m_EndTime = EndTime;
		m_isFolder = folder;
		m_pGUID = PGUID;
		m_ReceiverNumber = receiverNumber;
		m_type = type;
		m_isLunar = isLunar;
		m_mapAddress = mapAddress;
		m_Color = color;
		m_isFocused = false;
	}
	
	/**
	 * Same as the previous overload plus a trailing voice0video1 value; it is the only constructor
	 * that sets that field.
	 */
	public AlvoVioListItem(String guid, String label, String time, String title, int category, int level, int settime, int status,
			long StartTime, long EndTime, boolean folder, String PGUID, String receiverNumber, int type, boolean isLunar, String mapAddress, int color, int voice0video1)
	{
		m_Guid = guid;
		m_Label = label;
		m_Time = time;
		m_Title = title;
		m_Level = level;
		m_Settime = settime;
		m_status = status;
		m_Category = category;
		m_StartTime = StartTime;
		m_EndTime = EndTime;
		m_isFolder = folder;
		m_pGUID = PGUID;
		m_ReceiverNumber = receiverNumber;
		m_type = type;
		m_isLunar = isLunar;
		m_mapAddress = mapAddress;
		m_Color = color;
		m_voice0video1 = voice0video1;
		m_isFocused = false;
	}
	
	
    /**
     * Takes an extra etc string right after receiverNumber, and Java picks this overload by that
     * parameter position. isHoliday and voice0video1 stay 0 and alarmBaseTime stays null.
     */
    public AlvoVioListItem(String guid, String label, String time, String title, int category, int level, int settime, int status,
    		long StartTime, long EndTime, boolean folder, String PGUID, String receiverNumber, String etc, int type, boolean isLunar, String mapAddress, int color)
    {
        m_Guid = guid;
        m_Label = label;
        m_Time = time;
        m_Title = title;
        m_Level = level;
        m_Settime = settime;
        m_status = status;
        m_Category = category;
        m_StartTime = StartTime;
        m_EndTime = EndTime;
        m_isFolder = folder;
        m_pGUID = PGUID;
        m_ReceiverNumber = receiverNumber;
        m_Etc = etc;
		m_type = type;
		m_isLunar = isLunar;
		m_mapAddress = mapAddress;
		m_Color = color;
		m_isFocused = false;
    }
	
	/**
	 * Protected, so focus can only be read or changed from this package or from subclasses.
	 */
	protected boolean getFocused()
	{
		return m_isFocused;
	}
	
	protected void setFocused(boolean focused)
	{
		m_isFocused = focused;
	}
	
	public void setType(int type)
	{
		m_type = type;
	}
	
	public String getPGUID() {
		return m_pGUID;
	}
	
    public String getGuid() {
        return m_Guid;
    }
    
    public String getLabel() {
        return m_Label;
    }

    public String getTime() {
        return m_Time;
    }
    
    public String getTitle() {
        return m_Title;
    }
    
    public int getColor() {
        return m_Color;
    }
	
    public long getStartTime()
    {
    	return m_StartTime;
    }
    
    public long getEndTime()
    {
    	return m_EndTime;
    }
    
    public void setLevel(int level) {
        m_Level = level;
    }
    
    public int getLevel() {
        return m_Level;
    }
    
    public int getSetTime() {
        return m_Settime;
    }

    public boolean isFolder() {
        return m_isFolder;
    }
    
    public boolean getisdeleteChecked() {
        return m_isdeleteChecked;
    }
    
    public void setisdeleteChecked(boolean isChecked) {
        m_isdeleteChecked = isChecked;
    }
    
    public int getCategory() {
        return m_Category;
    }

	public void setStatus(int status) {
		m_status = status;
	}
	
	public int getStatus(){
		return m_status;
	}
    
	public String getReceiverNumber() {
		return m_ReceiverNumber;
	}
	
	public int getType(){
		return m_type;
	}

	public boolean getLunar() {
		return m_isLunar;
	}
	
	public String getMapAddress(){
		return m_mapAddress;
	}
	
	/**
	 * Returns 0 unless the item was built with the first constructor.
	 */
	public int getisHoliday(){
		return m_isholiday;
	}
	public String getAlarmBaseTime(){
		return m_AlarmBaseTime;
	}
	
	public String getEtc()
	{
		return m_Etc;
	}
	
	/**
	 * Returns 0 unless the item was built with the constructor that takes voice0video1.
	 */
	public int getVoiceOrVideoMemo()
	{
		return m_voice0video1;
	}
}
