/*
 * Reads and writes whole files as byte arrays, either in the app's private storage through the
 * Context or at an explicit File, and splits path strings into folder, name and MIME type.
 * Failures are swallowed: the save methods return false and the load methods return null. A small
 * key-value store sits on top of these. getSettingFile and setSettingFile load Setting.txt through
 * loadData and treat each line as name:value. setSettingFile then rewrites the whole file through
 * saveData, so the two methods share state only through that file.
 */
package com.AlvoVio.Utils;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {
	private Context	m_Context = null;
	
	public FileManager(Context context){
		m_Context = context;
	}
	
	/**
	 * Writes the string with the platform default charset, and MODE_PRIVATE replaces any earlier
	 * content. The result starts as true and is cleared only when opening, writing or closing
	 * throws.
	 */
	public boolean saveData(String Filename, String Data){
		boolean l_Return = true;
		
		try{
			FileOutputStream l_FileOutputStream = m_Context.openFileOutput(Filename, Context.MODE_PRIVATE);
			try{
				l_FileOutputStream.write(Data.getBytes());
			}
			finally{
				l_FileOutputStream.close();
			}
		}
		catch(FileNotFoundException e){ l_Return = false; }
		catch(IOException e){ l_Return = false; }
		
		return l_Return;
	}
	
	/**
	 * Unlike the String overload, l_Return becomes true only after both the write and the close
	 * succeed.
	 */
	public boolean saveData(File file, byte[] Data){
		boolean l_Return = false;
		
		try{
			FileOutputStream l_FileOutputStream = new FileOutputStream(file);
			try{
				l_FileOutputStream.write(Data);
			}
			finally{
				l_FileOutputStream.close();
			}
			l_Return = true;
		}
		catch(FileNotFoundException e){ l_Return = false; }
		catch(IOException e){ l_Return = false; }
		
		return l_Return;
	}
	
	public byte[] loadData(String Filename){
		byte[] l_Date = null;
		
		try{
			FileInputStream l_FileInputStream = m_Context.openFileInput(Filename);
			try{
				// Sizes the buffer from available() and fills it with a single read call.
				l_Date = new byte[l_FileInputStream.available()];
				l_FileInputStream.read(l_Date);
			}
			finally{
				l_FileInputStream.close();
			}
		}
		catch(FileNotFoundException fe){}
		catch(IOException e){}
		
		return l_Date;
	}
	
	/**
	 * Works like loadData(String) but opens the given File directly instead of app-private
	 * storage.
	 */
	public byte[] loadData(File file){
		byte[] l_Date = null;
		
		try{
			FileInputStream l_FileInputStream = new FileInputStream(file);
			try{
				l_Date = new byte[l_FileInputStream.available()];
				l_FileInputStream.read(l_Date);
			}
			finally{
				l_FileInputStream.close();
			}
		}
		catch(FileNotFoundException fe){}
		catch(IOException e){}
		
		return l_Date;
	}
	
//////////////////////////////////////////////
// 파일 Path 추출
//////////////////////////////////////////////
	static public String getFilePath(String _path){
		// Returns everything before the last '/', but null when there is no '/' or only one. For
		// example, "/sdcard/a.txt" gives "/sdcard", while "/a.txt" and "dir/a.txt" both give null
		// because their first and last '/' coincide.
		String path = null;
		
		if(_path != null){
			int FileSeperator = _path.lastIndexOf('/');
			if(FileSeperator == -1 || FileSeperator == _path.indexOf('/')){
			}
			else{
				path = _path.substring(0, FileSeperator);
				Log.i("FileManager", "<savePlogFile> Path :" + path);
			}
		}
		return path;
	}
	
//////////////////////////////////////////////
// 경로 제외 파일 명칭 추출
//////////////////////////////////////////////
	static public String getFileName(String _path){
		// Returns the text after the last '/', so "/sdcard/a.txt" gives "a.txt". A path ending in
		// '/' gives "" and a path with no '/' gives null.
		String name = null;
		
		if(_path != null){
			int FileSeperator = _path.lastIndexOf('/');
			if(FileSeperator == -1){
			}
			else{
				name = _path.substring(FileSeperator+1, (_path.length()));
				Log.i("AlvoVio", "getFileName() :: Name = " + name);
			}
		}
		return name;
	}
	
	static public String getFileMimeType(String _name) {
		MimeTypeMap mtm;
		String mimetype = null;
		
		mtm = MimeTypeMap.getSingleton();
		if(_name != null){
			// Takes the text after the last '.' and lower-cases it, so "Clip.MP4" looks up "mp4".
			// A null name, a name with no dot, or an extension the map doesn't know all yield
			// null.
			int ExtentionSeperator = _name.lastIndexOf(".");
			if(ExtentionSeperator != -1){
				String fileExtension = (_name.substring(ExtentionSeperator+1, (_name.length()))).toLowerCase();
				mimetype = mtm.getMimeTypeFromExtension(fileExtension);
				Log.e("AlvoVio", "error in FileManager : getFileMimeType() --> mtm.getMimeTypeFromExtension(fileExtension) :" + mtm. getMimeTypeFromExtension(fileExtension));
			}
		}
		
		return mimetype;
	}

	static public String changeFileName(String filename){
		String name = null;
		String chagename = null;
		String extention = null;
		String subStr = null;
		int Seperator = 0;
		int number = 0;
		int Seperator2 = 0;
		
		// The extension is split off at the last '.' with the dot kept. If the stem ends in _ and
		// an integer, that number is incremented: "rec_3.amr" becomes "rec_4.amr". Otherwise "_0"
		// is appended, so "rec.amr" gives "rec_0.amr" and "a_b.amr" gives "a_b_0.amr".
		Seperator2 = filename.lastIndexOf('.');
		if(Seperator2 != -1){
			name = filename.substring(0, Seperator2);
			extention = filename.substring(Seperator2, filename.length());
		}
		else
			name = filename;
		
		Seperator = name.lastIndexOf('_');
		if(Seperator != -1){
			subStr = name.substring(0, Seperator);
			try{
				number = Integer.parseInt(name.substring(Seperator+1, name.length())) + 1;
				chagename = (subStr + "_" + number);
			}
			catch(NumberFormatException e){
				chagename = (name + "_" + number);
			}
		}
		else
			chagename = (name + "_" + number);
			
		if(extention != null)
			chagename += extention;
		return chagename;
	}
	
	public String getSettingFile(String name){
		String[] m_temp = {""};
		String m_StringData = null;
		// Returns the rest of the first line that starts with name followed by ':'. For example,
		// the line "lang:ko" with name "lang" returns "ko". A missing file or key returns null.
		byte[] m_ByteData = loadData("Setting.txt");
		
		if(m_ByteData != null)
			m_StringData = new String(m_ByteData);
		
		if(m_StringData != null){
			m_temp = m_StringData.split("\n");
			for(int i=0; i<m_temp.length; i++){
				if(m_temp[i].startsWith(name+":"))
					return m_temp[i].substring(name.length()+1);
			}
		}
		return null;
	}
	
	public void setSettingFile(String name, String valueName){
		boolean found = false;
		String[] m_temp = {""};
		String m_StringData = null;
		// Replaces the first matching name: line, or appends name:value without a trailing
		// newline, then rewrites the file. Every existing line is rejoined with '\n'. When the
		// file is missing, m_temp stays {""}, so the new file reads "\nname:value".
		byte[] m_ByteData = loadData("Setting.txt");
		
		if(m_ByteData != null)
			m_StringData = new String(m_ByteData);

		if(m_StringData != null){
			m_temp = m_StringData.split("\n");
			for(int i=0; i<m_temp.length; i++){
				if(m_temp[i].startsWith(name+":")){
					m_temp[i] = name+":"+valueName;
					found = true;
					break;
				}
			}
		}
		
		String Data = "";
		for(int j=0; j<m_temp.length; j++)
			Data = Data.concat(m_temp[j]+"\n");

		if(!found)
			Data += name+":"+valueName;
		
		saveData("Setting.txt", Data);
	}
}
