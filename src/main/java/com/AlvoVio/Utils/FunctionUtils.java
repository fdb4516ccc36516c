/*
 * Gathers the app's shared helpers around one Context and one Handler. They normalize phone
 * numbers from the SIM country, delete, move and regroup list items through DBAdapter and
 * AlvoVioMultiAdapter, and pack or unpack sync zips. They also expand anniversaries into per-year
 * Activity rows, match days against anniversary lists, decode and rotate images, and share entries
 * by mail chooser or XML-RPC blog post. Results reach the owning screen as Handler messages, so
 * worker threads never touch views directly. The check* methods leave per-day text and flags in
 * fields that callers read through getters afterwards. The dialog methods fill list arrays that
 * their click listeners read later, and setDialogProgress must run before any method that shows
 * the progress dialog. For sync, ZipSyncFilesNew builds an outgoing zip of changes since the
 * stored base time, and SyncFileMerge or doUploadedSyncfile unzip an incoming one, merge its
 * database and move its attachments into the media folders.
 */
package com.AlvoVio.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.AlvoVio.Alarm.AlarmService;
import com.AlvoVio.Calendar.LunarDate;
import com.AlvoVio.ChangedateActivity;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.ListAdapter.AlvoVioMultiAdapter;
import com.AlvoVio.R;
import com.AlvoVio.Widget.UpdateWidget_4x1;
import com.AlvoVio.Widget.UpdateWidget_4x2;
import com.AlvoVio.Widget.UpdateWidget_4x4;
import com.AlvoVio.Widget.UpdateWidget_4x4_Week;
import com.AlvoVio.Widget.UpdateWidget_5x1;
import com.AlvoVio.Widget.UpdateWidget_5x2;
import com.AlvoVio.Widget.UpdateWidget_5x5;
import com.AlvoVio.Widget.UpdateWidget_5x5_Week;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class FunctionUtils {
	/**
	 * Values compared with the SetTime column: deleteSetTime only acts on rows holding
	 * TYPE_TIME_SETTING_MODE and writes TYPE_TIME_SETTING_NONE_MODE back.
	 */
	private final int TYPE_TIME_SETTING_NONE_MODE = 0;
	private final int TYPE_TIME_SETTING_MODE = 1;
	
	/**
	 * Static and shared by every instance; checkAnniversary only appends to it and nothing in this
	 * class clears it, so a caller that wants text for one day must reset it first.
	 */
	public static String m_AnniandNationalHolidayText = "";
	/**
	 * Staging folder for outgoing sync data: ZipSyncFilesNew and copyAttachedFilesToSendToServer
	 * copy files here, everything here is zipped, then every file in it is deleted.
	 */
	private final String SEND_PATH_FORZIP = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/AlvoVio/Sendforzip/";
	private Context context;
	private Handler mHandler;
	private FileManager m_FileManager;
	/**
	 * Sent as the "TYPE" extra of the ChangedateActivity intents; stays 0 when the two-argument
	 * constructor is used.
	 */
	private int mType = 0;
	/**
	 * The next four fields hold only the result of the latest check* call, read back through the
	 * getters below.
	 */
	private String m_AnniversaryText = "";
	private String m_NationalHolidayText = "";
	private boolean isHoliday = false;
	private int m_AnniversaryArrayListIndex = 0;
	/**
	 * Replaced with the current time on every ZipSyncFilesNew call; that value also becomes the
	 * outgoing zip's file name.
	 */
	public static long m_SYNC_BASE_TIME = 1343874101851L;
	/**
	 * Filled by changeMemoCategory and makeActivityGroup and indexed by the position the user
	 * taps, so opening a second list dialog replaces the arrays the first dialog's listener reads.
	 */
	private String[] m_ListStrs, m_ListGUIDs;
	private String[] m_ListMemoType;
	/**
	 * Must be supplied through setDialogProgress before changeMemoCategory, makeActivityGroup or
	 * blogPost run, because their code calls show() and setMessage() on it directly.
	 */
	private ProgressDialog mPdProgress;
	
	public void setDialogProgress(ProgressDialog dp){
		mPdProgress = dp;
	}
	
	/**
	 * Leaves mType at 0; use the three-argument constructor when ChangeDate intents need a
	 * specific TYPE extra.
	 */
	public FunctionUtils(Context c, Handler h) {
		context = c;
		mHandler = h;
		m_FileManager = new FileManager(context);
	}

	public FunctionUtils(Context c, int type, Handler h) {
		context = c;
		mHandler = h;
		mType = type;
		m_FileManager = new FileManager(context);
	}
	
	/**
	 * Maps the SIM's ISO country code to an international dialing prefix with a case-insensitive
	 * if/else chain. Several codes share one prefix, e.g. "CA", "PR" and "US" all give "+1", and
	 * "GB" and "IM" both give "+44". Any code not listed keeps the "+82" default, which is also
	 * the "KR" result.
	 */
	public String getCountryCode() 
	{
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String SimCountryIso = telephonyManager.getSimCountryIso();
		// The fallback for unmatched codes; because it is always assigned, this method never
		// returns null.
		String CountryCode = "+82";
		if (SimCountryIso.equalsIgnoreCase("BS")){
			CountryCode = "+1242";
		} else if (SimCountryIso.equalsIgnoreCase("BB")){
			CountryCode = "+1246";
		} else if (SimCountryIso.equalsIgnoreCase("AI")){
			CountryCode = "+1264";
		} else if (SimCountryIso.equalsIgnoreCase("AG")){
			CountryCode = "+1268";
		} else if (SimCountryIso.equalsIgnoreCase("VG")){
			CountryCode = "+1284";
		} else if (SimCountryIso.equalsIgnoreCase("VI")){
			CountryCode = "+1340";
		} else if (SimCountryIso.equalsIgnoreCase("KY")){
			CountryCode = "+1345";
		} else if (SimCountryIso.equalsIgnoreCase("BM")){
			CountryCode = "+1441";
		} else if (SimCountryIso.equalsIgnoreCase("GD")){
			CountryCode = "+1473";
		} else if (SimCountryIso.equalsIgnoreCase("MF"))   {
			CountryCode = "+1599";
		} else if (SimCountryIso.equalsIgnoreCase("TC")){
			CountryCode = "+1649";
		} else if (SimCountryIso.equalsIgnoreCase("MS")){
			CountryCode = "+1664";
		} else if (SimCountryIso.equalsIgnoreCase("MP"))   {
			CountryCode = "+1670";
		} else if (SimCountryIso.equalsIgnoreCase("GU"))   {
			CountryCode = "+1671";
		} else if (SimCountryIso.equalsIgnoreCase("AS"))   {
			CountryCode = "+1684";
		} else if (SimCountryIso.equalsIgnoreCase("LC"))   {
			CountryCode = "+1758";
		} else if (SimCountryIso.equalsIgnoreCase("DM"))   {
			CountryCode = "+1767";
		} else if (SimCountryIso.equalsIgnoreCase("VC"))   {
			CountryCode = "+1784";
		} else if (SimCountryIso.equalsIgnoreCase("DO"))   {
			CountryCode = "+1809";
		} else if (SimCountryIso.equalsIgnoreCase("TT"))   {
			CountryCode = "+1868";
		} else if (SimCountryIso.equalsIgnoreCase("KN"))   {
			CountryCode = "+1869";
		} else if (SimCountryIso.equalsIgnoreCase("JM"))   {
			CountryCode = "+1876";
		} else if (SimCountryIso.equalsIgnoreCase("CA"))   {
			CountryCode = "+1";
		} else if (SimCountryIso.equalsIgnoreCase("PR"))   {
			CountryCode = "+1";
		} else if (SimCountryIso.equalsIgnoreCase("US"))   {
			CountryCode = "+1";
		} else if (SimCountryIso.equalsIgnoreCase("EG"))   {
			CountryCode = "+20";
		} else if (SimCountryIso.equalsIgnoreCase("MA"))   {
			CountryCode = "+212";
		} else if (SimCountryIso.equalsIgnoreCase("DZ"))   {
			CountryCode = "+213";
		} else if (SimCountryIso.equalsIgnoreCase("TN"))   {
			CountryCode = "+216";
		} else if (SimCountryIso.equalsIgnoreCase("LY"))   {
			CountryCode = "+218";
		} else if (SimCountryIso.equalsIgnoreCase("GM"))   {
			CountryCode = "+220";
		} else if (SimCountryIso.equalsIgnoreCase("SN"))   {
			CountryCode = "+221";
		} else if (SimCountryIso.equalsIgnoreCase("MR"))   {
			CountryCode = "+222";
		} else if (SimCountryIso.equalsIgnoreCase("ML"))   {
			CountryCode = "+223";
		} else if (SimCountryIso.equalsIgnoreCase("GN"))   {
			CountryCode = "+224";
		} else if (SimCountryIso.equalsIgnoreCase("CI"))   {
			CountryCode = "+225";
		} else if (SimCountryIso.equalsIgnoreCase("BF"))   {
			CountryCode = "+226";
		} else if (SimCountryIso.equalsIgnoreCase("NE"))   {
			CountryCode = "+227";
		} else if (SimCountryIso.equalsIgnoreCase("TG"))   {
			CountryCode = "+228";
		} else if (SimCountryIso.equalsIgnoreCase("BJ"))   {
			CountryCode = "+229";
		} else if (SimCountryIso.equalsIgnoreCase("MU"))   {
			CountryCode = "+230";
		} else if (SimCountryIso.equalsIgnoreCase("LR"))   {
			CountryCode = "+231";
		} else if (SimCountryIso.equalsIgnoreCase("SL"))   {
			CountryCode = "+232";
		} else if (SimCountryIso.equalsIgnoreCase("GH"))   {
			CountryCode = "+233";
		} else if (SimCountryIso.equalsIgnoreCase("NG"))   {
			CountryCode = "+234";
		} else if (SimCountryIso.equalsIgnoreCase("TD"))   {
			CountryCode = "+235";
		} else if (SimCountryIso.equalsIgnoreCase("CF"))   {
			CountryCode = "+236";
		} else if (SimCountryIso.equalsIgnoreCase("CM"))   {
			CountryCode = "+237";
		} else if (SimCountryIso.equalsIgnoreCase("CV"))   {
			CountryCode = "+238";
		} else if (SimCountryIso.equalsIgnoreCase("ST"))   {
			CountryCode = "+239";
		} else if (SimCountryIso.equalsIgnoreCase("GQ"))   {
			CountryCode = "+240";
		} else if (SimCountryIso.equalsIgnoreCase("GA"))   {
			CountryCode = "+241";
		} else if (SimCountryIso.equalsIgnoreCase("CG"))   {
			CountryCode = "+242";
		} else if (SimCountryIso.equalsIgnoreCase("CD"))   {
			CountryCode = "+243";
		} else if (SimCountryIso.equalsIgnoreCase("AO"))   {
			CountryCode = "+244";
		} else if (SimCountryIso.equalsIgnoreCase("GW"))   {
			CountryCode = "+245";
		} else if (SimCountryIso.equalsIgnoreCase("SC"))   {
			CountryCode = "+248";
		} else if (SimCountryIso.equalsIgnoreCase("SD"))   {
			CountryCode = "+249";
		} else if (SimCountryIso.equalsIgnoreCase("RW"))   {
			CountryCode = "+250";
		} else if (SimCountryIso.equalsIgnoreCase("ET"))   {
			CountryCode = "+251";
		} else if (SimCountryIso.equalsIgnoreCase("SO"))   {
			CountryCode = "+252";
		} else if (SimCountryIso.equalsIgnoreCase("DJ"))   {
			CountryCode = "+253";
		} else if (SimCountryIso.equalsIgnoreCase("KE"))   {
			CountryCode = "+254";
		} else if (SimCountryIso.equalsIgnoreCase("TZ"))   {
			CountryCode = "+255";
		} else if (SimCountryIso.equalsIgnoreCase("UG"))   {
			CountryCode = "+256";
		} else if (SimCountryIso.equalsIgnoreCase("BI"))   {
			CountryCode = "+257";
		} else if (SimCountryIso.equalsIgnoreCase("MZ"))   {
			CountryCode = "+258";
		} else if (SimCountryIso.equalsIgnoreCase("ZM"))   {
			CountryCode = "+260";
		} else if (SimCountryIso.equalsIgnoreCase("MG"))   {
			CountryCode = "+261";
		} else if (SimCountryIso.equalsIgnoreCase("YT"))   {
			CountryCode = "+262";
		} else if (SimCountryIso.equalsIgnoreCase("ZW"))   {
			CountryCode = "+263";
		} else if (SimCountryIso.equalsIgnoreCase("NA"))   {
			CountryCode = "+264";
		} else if (SimCountryIso.equalsIgnoreCase("MW"))   {
			CountryCode = "+265";
		} else if (SimCountryIso.equalsIgnoreCase("LS"))   {
			CountryCode = "+266";
		} else if (SimCountryIso.equalsIgnoreCase("BW"))   {
			CountryCode = "+267";
		} else if (SimCountryIso.equalsIgnoreCase("SZ"))   {
			CountryCode = "+268";
		} else if (SimCountryIso.equalsIgnoreCase("KM"))   {
			CountryCode = "+269";
		} else if (SimCountryIso.equalsIgnoreCase("ZA"))   {
			CountryCode = "+27";
		} else if (SimCountryIso.equalsIgnoreCase("SH"))   {
			CountryCode = "+290";
		} else if (SimCountryIso.equalsIgnoreCase("ER"))   {
			CountryCode = "+291";
		} else if (SimCountryIso.equalsIgnoreCase("AW"))   {
			CountryCode = "+297";
		} else if (SimCountryIso.equalsIgnoreCase("FO"))   {
			CountryCode = "+298";
		} else if (SimCountryIso.equalsIgnoreCase("GL"))   {
			CountryCode = "+299";
		} else if (SimCountryIso.equalsIgnoreCase("GR"))   {
			CountryCode = "+30";
		} else if (SimCountryIso.equalsIgnoreCase("NL"))   {
			CountryCode = "+31";
		} else if (SimCountryIso.equalsIgnoreCase("BE"))   {
			CountryCode = "+32";
		} else if (SimCountryIso.equalsIgnoreCase("FR"))   {
			CountryCode = "+33";
		} else if (SimCountryIso.equalsIgnoreCase("ES"))   {
			CountryCode = "+34";
		} else if (SimCountryIso.equalsIgnoreCase("GI"))   {
			CountryCode = "+350";
		} else if (SimCountryIso.equalsIgnoreCase("PT"))   {
			CountryCode = "+351";
		} else if (SimCountryIso.equalsIgnoreCase("LU"))   {
			CountryCode = "+352";
		} else if (SimCountryIso.equalsIgnoreCase("IE"))   {
			CountryCode = "+353";
		} else if (SimCountryIso.equalsIgnoreCase("IS"))   {
			CountryCode = "+354";
		} else if (SimCountryIso.equalsIgnoreCase("AL"))   {
			CountryCode = "+355";
		} else if (SimCountryIso.equalsIgnoreCase("MT"))   {
			CountryCode = "+356";
		} else if (SimCountryIso.equalsIgnoreCase("CY"))   {
			CountryCode = "+357";
		} else if (SimCountryIso.equalsIgnoreCase("FI"))   {
			CountryCode = "+358";
		} else if (SimCountryIso.equalsIgnoreCase("BG"))   {
			CountryCode = "+359";
		} else if (SimCountryIso.equalsIgnoreCase("HU"))   {
			CountryCode = "+36";
		} else if (SimCountryIso.equalsIgnoreCase("LT"))   {
			CountryCode = "+370";
		} else if (SimCountryIso.equalsIgnoreCase("LV"))   {
			CountryCode = "+371";
		} else if (SimCountryIso.equalsIgnoreCase("EE"))   {
			CountryCode = "+372";
		} else if (SimCountryIso.equalsIgnoreCase("MD"))   {
			CountryCode = "+373";
		} else if (SimCountryIso.equalsIgnoreCase("AM"))   {
			CountryCode = "+374";
		} else if (SimCountryIso.equalsIgnoreCase("BY"))   {
			CountryCode = "+375";
		} else if (SimCountryIso.equalsIgnoreCase("AD"))   {
			CountryCode = "+376";
		} else if (SimCountryIso.equalsIgnoreCase("MC"))   {
			CountryCode = "+377";
		} else if (SimCountryIso.equalsIgnoreCase("SM"))   {
			CountryCode = "+378";
		} else if (SimCountryIso.equalsIgnoreCase("UA"))   {
			CountryCode = "+380";
		} else if (SimCountryIso.equalsIgnoreCase("RS"))   {
			CountryCode = "+381";
		} else if (SimCountryIso.equalsIgnoreCase("ME"))   {
			CountryCode = "+382";
		} else if (SimCountryIso.equalsIgnoreCase("HR"))   {
			CountryCode = "+385";
		} else if (SimCountryIso.equalsIgnoreCase("SI"))   {
			CountryCode = "+386";
		} else if (SimCountryIso.equalsIgnoreCase("BA"))   {
			CountryCode = "+387";
		} else if (SimCountryIso.equalsIgnoreCase("MK"))   {
			CountryCode = "+389";
		} else if (SimCountryIso.equalsIgnoreCase("VA"))   {
			CountryCode = "+39";
		} else if (SimCountryIso.equalsIgnoreCase("IT"))   {
			CountryCode = "+39";
		} else if (SimCountryIso.equalsIgnoreCase("RO"))   {
			CountryCode = "+40";
		} else if (SimCountryIso.equalsIgnoreCase("CH"))   {
			CountryCode = "+41";
		} else if (SimCountryIso.equalsIgnoreCase("CZ"))   {
			CountryCode = "+420";
		} else if (SimCountryIso.equalsIgnoreCase("SK"))   {
			CountryCode = "+421";
		} else if (SimCountryIso.equalsIgnoreCase("LI"))   {
			CountryCode = "+423";
		} else if (SimCountryIso.equalsIgnoreCase("AT"))   {
			CountryCode = "+43";
		} else if (SimCountryIso.equalsIgnoreCase("IM"))   {
			CountryCode = "+44";
		} else if (SimCountryIso.equalsIgnoreCase("GB"))   {
			CountryCode = "+44";
		} else if (SimCountryIso.equalsIgnoreCase("DK"))   {
			CountryCode = "+45";
		} else if (SimCountryIso.equalsIgnoreCase("SE"))   {
			CountryCode = "+46";
		} else if (SimCountryIso.equalsIgnoreCase("NO"))   {
			CountryCode = "+47";
		} else if (SimCountryIso.equalsIgnoreCase("PL"))   {
			CountryCode = "+48";
		} else if (SimCountryIso.equalsIgnoreCase("DE"))   {
			CountryCode = "+49";
		} else if (SimCountryIso.equalsIgnoreCase("FK"))   {
			CountryCode = "+500";
		} else if (SimCountryIso.equalsIgnoreCase("BZ"))   {
			CountryCode = "+501";
		} else if (SimCountryIso.equalsIgnoreCase("GT"))   {
			CountryCode = "+502";
		} else if (SimCountryIso.equalsIgnoreCase("SV"))   {
			CountryCode = "+503";
		} else if (SimCountryIso.equalsIgnoreCase("HN"))   {
			CountryCode = "+504";
		} else if (SimCountryIso.equalsIgnoreCase("NI"))   {
			CountryCode = "+505";
		} else if (SimCountryIso.equalsIgnoreCase("CR"))   {
			CountryCode = "+506";
		} else if (SimCountryIso.equalsIgnoreCase("PA"))   {
			CountryCode = "+507";
		} else if (SimCountryIso.equalsIgnoreCase("PM"))   {
			CountryCode = "+508";
		} else if (SimCountryIso.equalsIgnoreCase("HT"))   {
			CountryCode = "+509";
		} else if (SimCountryIso.equalsIgnoreCase("PE"))   {
			CountryCode = "+51";
		} else if (SimCountryIso.equalsIgnoreCase("MX"))   {
			CountryCode = "+52";
		} else if (SimCountryIso.equalsIgnoreCase("CU"))   {
			CountryCode = "+53";
		} else if (SimCountryIso.equalsIgnoreCase("AR"))   {
			CountryCode = "+54";
		} else if (SimCountryIso.equalsIgnoreCase("BR"))   {
			CountryCode = "+55";
		} else if (SimCountryIso.equalsIgnoreCase("CL"))   {
			CountryCode = "+56";
		} else if (SimCountryIso.equalsIgnoreCase("CO"))   {
			CountryCode = "+57";
		} else if (SimCountryIso.equalsIgnoreCase("VE"))   {
			CountryCode = "+58";
		} else if (SimCountryIso.equalsIgnoreCase("BL"))   {
			CountryCode = "+590";
		} else if (SimCountryIso.equalsIgnoreCase("BO"))   {
			CountryCode = "+591";
		} else if (SimCountryIso.equalsIgnoreCase("GY"))   {
			CountryCode = "+592";
		} else if (SimCountryIso.equalsIgnoreCase("EC"))   {
			CountryCode = "+593";
		} else if (SimCountryIso.equalsIgnoreCase("PY"))   {
			CountryCode = "+595";
		} else if (SimCountryIso.equalsIgnoreCase("SR"))   {
			CountryCode = "+597";
		} else if (SimCountryIso.equalsIgnoreCase("UY"))   {
			CountryCode = "+598";
		} else if (SimCountryIso.equalsIgnoreCase("AN"))   {
			CountryCode = "+599";
		} else if (SimCountryIso.equalsIgnoreCase("MY"))   {
			CountryCode = "+60";
		} else if (SimCountryIso.equalsIgnoreCase("AU"))   {
			CountryCode = "+61";
		} else if (SimCountryIso.equalsIgnoreCase("CX"))   {
			CountryCode = "+61";
		} else if (SimCountryIso.equalsIgnoreCase("CC"))   {
			CountryCode = "+61";
		} else if (SimCountryIso.equalsIgnoreCase("ID"))   {
			CountryCode = "+62";
		} else if (SimCountryIso.equalsIgnoreCase("PH"))   {
			CountryCode = "+63";
		} else if (SimCountryIso.equalsIgnoreCase("NZ"))   {
			CountryCode = "+64";
		} else if (SimCountryIso.equalsIgnoreCase("SG"))   {
			CountryCode = "+65";
		} else if (SimCountryIso.equalsIgnoreCase("TH"))   {
			CountryCode = "+66";
		} else if (SimCountryIso.equalsIgnoreCase("TL"))   {
			CountryCode = "+670";
		} else if (SimCountryIso.equalsIgnoreCase("AQ"))   {
			CountryCode = "+672";
		} else if (SimCountryIso.equalsIgnoreCase("BN"))   {
			CountryCode = "+673";
		} else if (SimCountryIso.equalsIgnoreCase("NR"))   {
			CountryCode = "+674";
		} else if (SimCountryIso.equalsIgnoreCase("PG"))   {
			CountryCode = "+675";
		} else if (SimCountryIso.equalsIgnoreCase("TO"))   {
			CountryCode = "+676";
		} else if (SimCountryIso.equalsIgnoreCase("SB"))   {
			CountryCode = "+677";
		} else if (SimCountryIso.equalsIgnoreCase("VU"))   {
			CountryCode = "+678";
		} else if (SimCountryIso.equalsIgnoreCase("FJ"))   {
			CountryCode = "+679";
		} else if (SimCountryIso.equalsIgnoreCase("PW"))   {
			CountryCode = "+680";
		} else if (SimCountryIso.equalsIgnoreCase("WF"))   {
			CountryCode = "+681";
		} else if (SimCountryIso.equalsIgnoreCase("CK"))   {
			CountryCode = "+682";
		} else if (SimCountryIso.equalsIgnoreCase("NU"))   {
			CountryCode = "+683";
		} else if (SimCountryIso.equalsIgnoreCase("WS"))   {
			CountryCode = "+685";
		} else if (SimCountryIso.equalsIgnoreCase("KI"))   {
			CountryCode = "+686";
		} else if (SimCountryIso.equalsIgnoreCase("NC"))   {
			CountryCode = "+687";
		} else if (SimCountryIso.equalsIgnoreCase("TV"))   {
			CountryCode = "+688";
		} else if (SimCountryIso.equalsIgnoreCase("PF"))   {
			CountryCode = "+689";
		} else if (SimCountryIso.equalsIgnoreCase("TK"))   {
			CountryCode = "+690";
		} else if (SimCountryIso.equalsIgnoreCase("FM"))   {
			CountryCode = "+691";
		} else if (SimCountryIso.equalsIgnoreCase("MH"))   {
			CountryCode = "+692";
		} else if (SimCountryIso.equalsIgnoreCase("KZ"))   {
			CountryCode = "+7";
		} else if (SimCountryIso.equalsIgnoreCase("RU"))   {
			CountryCode = "+7";
		} else if (SimCountryIso.equalsIgnoreCase("JP"))   {
			CountryCode = "+81";
		} else if (SimCountryIso.equalsIgnoreCase("KR"))   {
			CountryCode = "+82";
		} else if (SimCountryIso.equalsIgnoreCase("VN"))   {
			CountryCode = "+84";
		} else if (SimCountryIso.equalsIgnoreCase("KP"))   {
			CountryCode = "+850";
		} else if (SimCountryIso.equalsIgnoreCase("HK"))   {
			CountryCode = "+852";
		} else if (SimCountryIso.equalsIgnoreCase("MO"))   {
			CountryCode = "+853";
		} else if (SimCountryIso.equalsIgnoreCase("KH"))   {
			CountryCode = "+855";
		} else if (SimCountryIso.equalsIgnoreCase("LA"))   {
			CountryCode = "+856";
		} else if (SimCountryIso.equalsIgnoreCase("CN"))   {
			CountryCode = "+86";
		} else if (SimCountryIso.equalsIgnoreCase("PN"))   {
			CountryCode = "+870";
		} else if (SimCountryIso.equalsIgnoreCase("BD"))   {
			CountryCode = "+880";
		} else if (SimCountryIso.equalsIgnoreCase("TW"))   {
			CountryCode = "+886";
		} else if (SimCountryIso.equalsIgnoreCase("TR"))   {
			CountryCode = "+90";
		} else if (SimCountryIso.equalsIgnoreCase("IN"))   {
			CountryCode = "+91";
		} else if (SimCountryIso.equalsIgnoreCase("PK"))   {
			CountryCode = "+92";
		} else if (SimCountryIso.equalsIgnoreCase("AF"))   {
			CountryCode = "+93";
		} else if (SimCountryIso.equalsIgnoreCase("LK"))   {
			CountryCode = "+94";
		} else if (SimCountryIso.equalsIgnoreCase("MM"))   {
			CountryCode = "+95";
		} else if (SimCountryIso.equalsIgnoreCase("MV"))   {
			CountryCode = "+960";
		} else if (SimCountryIso.equalsIgnoreCase("LB"))   {
			CountryCode = "+961";
		} else if (SimCountryIso.equalsIgnoreCase("JO"))   {
			CountryCode = "+962";
		} else if (SimCountryIso.equalsIgnoreCase("SY"))   {
			CountryCode = "+963";
		} else if (SimCountryIso.equalsIgnoreCase("IQ"))   {
			CountryCode = "+964";
		} else if (SimCountryIso.equalsIgnoreCase("KW"))   {
			CountryCode = "+965";
		} else if (SimCountryIso.equalsIgnoreCase("SA"))   {
			CountryCode = "+966";
		} else if (SimCountryIso.equalsIgnoreCase("YE"))   {
			CountryCode = "+967";
		} else if (SimCountryIso.equalsIgnoreCase("OM"))   {
			CountryCode = "+968";
		} else if (SimCountryIso.equalsIgnoreCase("AE"))   {
			CountryCode = "+971";
		} else if (SimCountryIso.equalsIgnoreCase("IL"))   {
			CountryCode = "+972";
		} else if (SimCountryIso.equalsIgnoreCase("BH"))   {
			CountryCode = "+973";
		} else if (SimCountryIso.equalsIgnoreCase("QA"))   {
			CountryCode = "+974";
		} else if (SimCountryIso.equalsIgnoreCase("BT"))   {
			CountryCode = "+975";
		} else if (SimCountryIso.equalsIgnoreCase("MN"))   {
			CountryCode = "+976";
		} else if (SimCountryIso.equalsIgnoreCase("NP"))   {
			CountryCode = "+977";
		} else if (SimCountryIso.equalsIgnoreCase("IR"))   {
			CountryCode = "+98";
		} else if (SimCountryIso.equalsIgnoreCase("TJ"))   {
			CountryCode = "+992";
		} else if (SimCountryIso.equalsIgnoreCase("TM"))   {
			CountryCode = "+993";
		} else if (SimCountryIso.equalsIgnoreCase("AZ"))   {
			CountryCode = "+994";
		} else if (SimCountryIso.equalsIgnoreCase("GE"))   {
			CountryCode = "+995";
		} else if (SimCountryIso.equalsIgnoreCase("KG"))   {
			CountryCode = "+996";
		} else if (SimCountryIso.equalsIgnoreCase("UZ"))   {
			CountryCode = "+998";
		}
		return CountryCode;
	}
	
	public static String G9_SEND_PHONE_NUMBER = null;
	
	/**
	 * Turns a dialed number into international form. With a leading plus, "+82 (0)10-1234-5678"
	 * loses "(0)" and every non-digit, giving "821012345678", and the plus is restored:
	 * "+821012345678". Without it, "010-1234-5678" becomes "01012345678", one leading zero is
	 * dropped to "1012345678", and the SIM prefix is prepended, e.g. "+82" gives "+821012345678".
	 */
	public String getNormalizedPhoneNumber(String orgNumber){
		String normalNumber = "";
		
		String CountryCode = getCountryCode();

        String extractionNumber;

        if (orgNumber.startsWith("+")) {
            // get rid of zeros in parentheses and non-digits, keep the leading plus
            extractionNumber = orgNumber.replaceAll("\\(0*\\)|\\D", "");
            normalNumber = "+".concat(extractionNumber);
        } else {
            // The same cleanup as the plus branch: any "(0)", "(00)" or "()" group and all
            // non-digits are removed.
            extractionNumber = orgNumber.replaceAll("\\(0*\\)|\\D", "");
            
            // Only one leading zero is removed, so "0010" becomes "010" before the prefix is
            // added.
            if(extractionNumber.startsWith("0")){
            	extractionNumber = extractionNumber.substring(1);
            }
            
            // getCountryCode always returns a string, so this branch always runs and the result
            // always starts with a prefix.
            if(CountryCode != null){
            	normalNumber = CountryCode.concat(extractionNumber);
            }
        }

        return normalNumber;
	}
	
	/**
	 * Removes the voice memo file named exactly by the GUID in the voice memo folder; a missing
	 * file is ignored.
	 */
	public void deleteListItemVoicememo(String GUID){
		File voicefile = new File(CalculUtils.VOICEMEMO_PATH + GUID);
        if(voicefile.exists()){
        	voicefile.delete();
        }
	}

	/**
	 * Same as the voice memo case, for the video memo folder.
	 */
	public void deleteListItemVideomemo(String GUID){
		File videofile = new File(CalculUtils.VIDEOMEMO_PATH + GUID);
        if(videofile.exists()){
        	videofile.delete();
        }
	}
	
	/**
	 * Collects every checked adapter item into two comma-separated lists of quoted GUIDs, one for
	 * folders and one for plans, and hands both to DBAdapter.deleteListItems in one call. Single
	 * quotes inside a GUID are doubled, so checked plans "a'b" and "c" become "'a''b','c'" and the
	 * folder list stays "". Returns how many items were checked; with none checked the database is
	 * not called.
	 */
	public int deleteListItems(DBAdapter srcDBAdapter, AlvoVioMultiAdapter MultiAdapter){
		int count = 0;
		String planguids = "";
		String folderguids = "";
		
		for(int i=0; i<MultiAdapter.getCount(); i++){
			if(MultiAdapter.getItem(i).getisdeleteChecked()){
				if(MultiAdapter.getItem(i).isFolder()){
					folderguids = folderguids +  "'" + MultiAdapter.getItem(i).getGuid()
							.replaceAll("'", "''") + "',";
				} else {
					planguids = planguids +  "'" + MultiAdapter.getItem(i).getGuid()
							.replaceAll("'", "''") + "',";
				}
				count++;
			}
		}
		
		if(count > 0){
			if(planguids.length() > 0){
				// Cuts off the trailing comma that the loop leaves after the last quoted GUID.
				planguids = planguids.substring(0, planguids.lastIndexOf(","));
			}
			
			if(folderguids.length() > 0){
				folderguids = folderguids.substring(0, folderguids.lastIndexOf(","));
			}
			srcDBAdapter.deleteListItems(planguids, folderguids);
		}
		
		return count;
	}

	/**
	 * Deletes each checked anniversary group with its own DBAdapter call, one row at a time, and
	 * returns the number deleted.
	 */
	public int deleteListItemsAnniversary(DBAdapter srcDBAdapter, AlvoVioMultiAdapter MultiAdapter){
		int count = 0;
		for(int i=0; i<MultiAdapter.getCount(); i++){
			if(MultiAdapter.getItem(i).getisdeleteChecked()){
					srcDBAdapter.delete_AnniversaryGroup(MultiAdapter.getItem(i).getGuid());
					count++;
			}
		}
		return count;
	}

	/**
	 * Single-item form of deleteListItems: exactly one of the two lists gets the quoted,
	 * quote-doubled GUID and the other is passed as "".
	 */
	public void deleteListItem(DBAdapter srcDBAdapter,
			AlvoVioMultiAdapter MultiAdapter, int position) {
		String planguids = "";
		String folderguids = "";
		
		if (MultiAdapter.getItem(position).isFolder()) {
			folderguids = "'"
					+ MultiAdapter.getItem(position).getGuid().replaceAll("'",
							"''") + "'";
		} else {
			planguids = "'"
					+ MultiAdapter.getItem(position).getGuid().replaceAll("'",
							"''") + "'";
		}

		srcDBAdapter.deleteListItems(planguids, folderguids);
	}

	public void deleteListItemAnniversary(DBAdapter srcDBAdapter,
			AlvoVioMultiAdapter MultiAdapter, int position) {

		srcDBAdapter.delete_AnniversaryGroup(MultiAdapter.getItem(position)
				.getGuid());
	}
	
	/**
	 * Extracts a zip into unzipfolderpath, which must end with a separator because entry names are
	 * appended directly. Returns true once at least one entry has been read, even if every entry
	 * was skipped, and false on any I/O error, possibly after some files were written. Existing
	 * files that are at least as new as the entry are kept, so running it again only replaces
	 * older copies. Directory entries become folders, and each written file gets the entry's time
	 * so the next comparison works.
	 */
	public boolean receiveunzip(String unzipfolderpath, String receivefilename){
        File tmppath = new File(unzipfolderpath);
        
        if(!tmppath.exists()) 
        	tmppath.mkdirs();

        boolean rst = false;
        
        ZipInputStream zis = null;
        BufferedOutputStream ufoutforzip = null;
        try {
    		FileInputStream fis = new FileInputStream (receivefilename);
    		zis = new ZipInputStream(new BufferedInputStream(fis));
    		ZipEntry ze = null;
    		
    		while ((ze = zis.getNextEntry()) != null) {
    			// Set as soon as an entry is read, before any skip, so a zip whose entries are all
    			// up to date still counts as success.
    			rst = true;
    			
                String filename = ze.getName();

                File file = new File(unzipfolderpath + filename);
                // Entries whose canonical path falls outside the target folder, e.g. "../x", are
                // skipped rather than written.
                if(!isInsideFolder(tmppath, file)){
                	continue;
                }
                // Newer-or-equal local copies win; an entry with time 1000 is skipped when the
                // file's lastModified is 1000 or more.
                if(file.exists() && (file.lastModified() >= ze.getTime())){
                	continue;
                }

                if (ze.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
           
   				byte[] bufferForZip = new byte[4096];
   				// The file's parent folder must already exist, from an earlier directory entry or
   				// beforehand; otherwise FileOutputStream throws and the whole call returns false.
   				FileOutputStream fout = new FileOutputStream(file);
   				ufoutforzip = new BufferedOutputStream(fout, 4096);
   				
				int count;
				while ((count = zis.read(bufferForZip, 0, 4096)) > 0){
					ufoutforzip.write(bufferForZip, 0, count);
				}
				ufoutforzip.flush();
				ufoutforzip.close();
				
				// Copying the entry time onto the file is what lets the check above skip this
				// entry on a later run.
				file.setLastModified(ze.getTime());
            }
            zis.close();
            
        } catch (FileNotFoundException e) {
        	return false;
        } catch (IOException e) {
        	return false;
        } finally {
        	// Also runs after the early false returns, closing whichever stream was still open.
        	try { if (ufoutforzip != null) ufoutforzip.close(); } catch (IOException ex) {}
        	try { if (zis != null) zis.close(); } catch (IOException ex) {}
        }

        return rst;
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The separator suffix stops
	 * a sibling such as "/data/box2/f" from passing as inside "/data/box", because the prefix
	 * checked is "/data/box/". The folder itself also counts as inside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	/**
	 * Zips every direct child of loadpath, stored under its bare name, into the fixed SENDFILE.ZIP
	 * on external storage and returns the zip's size in bytes. The zip is opened, and any old one
	 * overwritten, before the folder is checked. When the folder is missing or empty the new zip
	 * is deleted, and the returned length of the missing file is 0.
	 */
	public long sendfilezip(String loadpath) throws IOException {
		String szInputFile1 = loadpath;
	    String zipPath = Environment.getExternalStorageDirectory().getAbsolutePath() 
	    		+ "/AlvoVio/SENDFILE.ZIP";
	    
	    File inFile1 = new File(szInputFile1);
	    File[] inFile = inFile1.listFiles();
	    FileInputStream fis = null;

	    File zipFile = new File(zipPath);
	    FileOutputStream fos  = new FileOutputStream(zipFile);
	    ZipOutputStream zos = new ZipOutputStream(fos);
	    
		byte[] a_byte = new byte[8192];
		int nRead = 0;

   		// exists() is checked first, so the length test is never reached on the null array that
   		// listFiles() gives for a missing folder.
   		if(inFile1.exists() && (inFile.length != 0)){
		    try {
		    	for(int i=0; i<inFile.length; i++){
		    	    fis = new FileInputStream(inFile[i]);
		    	    ZipEntry ze = new ZipEntry(inFile[i].getName());
		    	    ze.setTime(inFile[i].lastModified());
		    	    zos.putNextEntry(ze);
		    	    // The compression level applies to entries written from here on; it is set
		    	    // again for each entry with the same value.
		    	    zos.setLevel(8);
					while((nRead = fis.read(a_byte)) != -1){
						zos.write(a_byte,0,nRead);
					}
			    	fis.close();
					zos.closeEntry();
		    	}
				zos.close();
		    	fos.close();
		  	} catch(IOException e) {
		    	e.printStackTrace();
		  	} finally{
		  		// Catching Exception also absorbs the NullPointerException thrown when fis was
		  		// never opened.
		  		try { fis.close();	} catch (Exception ex) {}
		  		try { zos.close();	} catch (Exception ex) {}
		  		try { fos.close();	} catch (Exception ex) {}
		  	}

   		} else {
   			zipFile.delete();
   			try { zos.close();	} catch (Exception ex) {}
   			try { fos.close();	} catch (Exception ex) {}
   		}

		return zipFile.length();
	}
	

	/**
	 * Starts each of the eight widget update services and then AlarmService, so every widget size
	 * and the alarms refresh together; starting an already running service just delivers another
	 * start command to it.
	 */
	public void WidgetUpdate(){
		Intent update_intent = new Intent(context, UpdateWidget_4x1.class);
		context.startService(update_intent);
		
		update_intent = new Intent(context, UpdateWidget_4x2.class);
		context.startService(update_intent);
		
		update_intent = new Intent(context, UpdateWidget_4x4.class);
		context.startService(update_intent);

		update_intent = new Intent(context, UpdateWidget_4x4_Week.class);
		context.startService(update_intent);

		update_intent = new Intent(context, UpdateWidget_5x1.class);
		context.startService(update_intent);

		update_intent = new Intent(context, UpdateWidget_5x2.class);
		context.startService(update_intent);

		update_intent = new Intent(context, UpdateWidget_5x5_Week.class);
		context.startService(update_intent);

		update_intent = new Intent(context, UpdateWidget_5x5.class);
		context.startService(update_intent);
		
		update_intent = new Intent(context, AlarmService.class);
		context.startService(update_intent);
	}

	/**
	 * Refreshes only the widget size given; an unknown type starts nothing, and unlike the
	 * no-argument form AlarmService is not started.
	 */
	public void WidgetUpdate(int widgetType){
		Intent update_intent = null;
		
		switch(widgetType){
			case CalculUtils.WIDGET_TYPE_4X1:
				update_intent = new Intent(context, UpdateWidget_4x1.class);
				break;
				
			case CalculUtils.WIDGET_TYPE_4X2:
				update_intent = new Intent(context, UpdateWidget_4x2.class);
				break;
				
			case CalculUtils.WIDGET_TYPE_4X4:
				update_intent = new Intent(context, UpdateWidget_4x4.class);
				break;

			case CalculUtils.WIDGET_TYPE_4X4_WEEK:
				update_intent = new Intent(context, UpdateWidget_4x4_Week.class);
				break;

			case CalculUtils.WIDGET_TYPE_5X1:
				update_intent = new Intent(context, UpdateWidget_5x1.class);
				break;
				
			case CalculUtils.WIDGET_TYPE_5X2:
				update_intent = new Intent(context, UpdateWidget_5x2.class);
				break;
				
			case CalculUtils.WIDGET_TYPE_5X5:
				update_intent = new Intent(context, UpdateWidget_5x5.class);
				break;

			case CalculUtils.WIDGET_TYPE_5X5_WEEK:
				update_intent = new Intent(context, UpdateWidget_5x5_Week.class);
				break;

		}
		
		if(update_intent != null)
			context.startService(update_intent);
	}
	
	/**
	 * Binds a widget view to a broadcast PendingIntent for cls carrying the action and a start
	 * index, then pushes the RemoteViews to every widget instance of that provider. Request code 0
	 * with FLAG_UPDATE_CURRENT means two buttons with the same action share one PendingIntent,
	 * since extras are not part of its identity, and the later start index replaces the earlier
	 * one.
	 */
	public void setWidgetButtonEvent(Class cls, RemoteViews remoteView, int resID,
			String Action, int Start_Index){
		Intent intent = new Intent(context, cls);
		intent.setAction(Action);
		intent.putExtra("BUTTON_EVENT_START_INDEX", Start_Index);
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(resID, actionPendingIntent);

		AppWidgetManager am = AppWidgetManager.getInstance(context);
		am.updateAppWidget(new ComponentName(context, cls), remoteView);
	}
	
	/**
	 * Same binding without the start-index extra; it shares the PendingIntent of any other button
	 * using the same provider and action.
	 */
	public void setWidgetButtonEvent(Class cls, RemoteViews remoteView, int resID, String Action){
		Intent intent = new Intent(context, cls);
		intent.setAction(Action);
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(resID, actionPendingIntent);

		AppWidgetManager am = AppWidgetManager.getInstance(context);
		am.updateAppWidget(new ComponentName(context, cls), remoteView);
	}
	
	/**
	 * Duplicates a project under a fresh random GUID, stamped with the current time and the given
	 * name; the source GUID has its single quotes doubled before DBAdapter.copy_Project receives
	 * it.
	 */
	public void copyProject(String srcGroupGuid, String Name){
		DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		Dbadapter.open();

		String newGroupGuid = UUID.randomUUID().toString();
		long time = System.currentTimeMillis();
		Dbadapter.copy_Project(srcGroupGuid.replaceAll("'", "''"), newGroupGuid, time, Name);
		Dbadapter.close();
	}
	
	/**
	 * Copies SrcPath+SrcFilename to DstPath+DstFilename; both paths are joined by plain
	 * concatenation and must end with a separator. Null or empty names are ignored, and an
	 * existing destination that is not older than the source is kept. On success the destination
	 * gets the source's time, so repeating the call with an unchanged source does nothing. On
	 * failure the partial destination is deleted.
	 */
	private void copyFileForZip(String SrcPath, String SrcFilename, String DstPath, String DstFilename){
		if(SrcFilename == null || SrcFilename.length() <= 0)
			return;
		
		File ToPath_check = new File(DstPath);
		
		if(!ToPath_check.exists()){
			ToPath_check.mkdirs();
		}
		
		File DstFile = new File(DstPath + DstFilename);
		File oriFile = new File(SrcPath + SrcFilename);

		// an existing copy is only overwritten when the source is newer than it
		if(DstFile.exists()){
			if(DstFile.lastModified() >= oriFile.lastModified()){
				return;
			}
		}
		
		// A missing source has lastModified 0, so when the destination exists the earlier check
		// already returned; this catches the case where neither exists.
		if(!oriFile.exists()){
			return;
		}
		
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {
			bos = new BufferedOutputStream(
					new FileOutputStream(DstPath + DstFilename));
			bis = new BufferedInputStream(
					new FileInputStream(SrcPath + SrcFilename));

			int i;
			byte[] buffer = new byte[1024];

			while ((i = bis.read(buffer, 0, 1024)) != -1) {
				bos.write(buffer, 0, i);
			}

			bos.flush();
			bis.close();
			bos.close();

			// Matching timestamps make the newer-than check above skip this pair on the next call.
			DstFile.setLastModified(oriFile.lastModified());
		} catch (Exception e) {
			Log.e("AlvoVio", "copyFileForZip error");
			try { if (bis != null) bis.close(); } catch (Exception ex) {}
			try { if (bos != null) bos.close(); } catch (Exception ex) {}
			// Removes a half-written copy so a later call does not keep it as an up-to-date
			// destination.
			DstFile.delete();
		}
	}
	
	/**
	 * Always overwrites DstPath+DstFilename with SrcFile and returns quietly when the source is
	 * missing. With isDelete it acts as a move, removing the source only after a complete copy.
	 * With isHandler, any failure is reported as Handler message 14 instead of being silent.
	 */
	private void copyFile(String SrcFile, String DstPath, String DstFilename, boolean isDelete, boolean isHandler){
		File ToPath_check = new File(DstPath);
		
		if(!ToPath_check.exists()){
			ToPath_check.mkdirs();
		}
		
		File oriFile = new File(SrcFile);

		if(!oriFile.exists()){
			return;
		}
		
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(DstPath + DstFilename));
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(oriFile.getPath()));

			int i;
			byte[] buffer = new byte[1024];

			while ((i = bis.read(buffer, 0, 1024)) != -1) {
				bos.write(buffer, 0, i);
			}

			bos.flush();
			bis.close();
			bos.close();
			if(isDelete){
				oriFile.delete();
			}
		} catch (FileNotFoundException e) {
			if(isHandler)
				mHandler.sendEmptyMessage(14);
		} catch (Exception e) {
			if(isHandler)
				mHandler.sendEmptyMessage(14);
		}
	}

	/**
	 * Moves every file in the folder into a media folder chosen by name ending: "3gp" goes to
	 * voice memos, "mp4" to video memos and everything else to images. The match has no dot, so
	 * "clip.mp4" and "clipmp4" are treated alike. A subdirectory cannot be opened as a file, so
	 * copyFile fails on it and leaves it in place.
	 */
	public void moveDownloadedProjectAttachedFiles(String path) {
		File ImageDir = new File(path);
		File ImageFiles[] = ImageDir.listFiles();
		
		if(ImageFiles != null){
			for(int i = 0; i < ImageFiles.length; i++) {
				File eachFile = new File(ImageFiles[i].getPath());
				if (eachFile.getName().endsWith("3gp")) {
					copyFile(eachFile.getPath(), CalculUtils.VOICEMEMO_PATH,
							eachFile.getName(), true, false);
				} else if (eachFile.getName().endsWith("mp4")) {
					copyFile(eachFile.getPath(), CalculUtils.VIDEOMEMO_PATH,
							eachFile.getName(), true, false);
				} else {
					copyFile(eachFile.getPath(), CalculUtils.IMAGE_PATH,
							eachFile.getName(), true, false);
				}
			}
		}
	}
	
	/**
	 * Walks the Activity table 100 rows at a time, passing "100", then "100, 100", "200, 100" and
	 * so on as the last selectAll argument, until a page comes back empty or null. For each row it
	 * copies the map image, the voice or video memo chosen by name ending, and every photo listed
	 * in PhotoName into the staging folder. copyFileForZip skips files whose staged copy is
	 * already current.
	 */
	public void copyAttachedFilesToSendToServer(DBAdapter tgtAdapter) {
		Cursor cursor = null;
		int si = 0;
		int iSize = 100;
		
		cursor = tgtAdapter.selectAll("Activity", null, null, null, null, null, iSize + "");
		
		while(cursor != null){
			int cnt = cursor.getCount();
			
			// An empty page is the normal end of the paging loop; the cursor is closed before
			// leaving.
			if(cnt == 0){
				cursor.close();
				break;
			}
			
			cursor.moveToFirst();
			
			for(int i=0; i<cnt; i++){
				if(cursor.getString(cursor.getColumnIndex("Map")) != null){
					copyFileForZip(CalculUtils.IMAGE_PATH, cursor.getString(cursor.getColumnIndex("Map")), 
							SEND_PATH_FORZIP, cursor.getString(cursor.getColumnIndex("Map")));
				}

				if(cursor.getString(cursor.getColumnIndex("Voicememo")) != null){
					if (cursor.getString(cursor.getColumnIndex("Voicememo")).endsWith("3gp")) {
						copyFileForZip(CalculUtils.VOICEMEMO_PATH, cursor.getString(cursor.getColumnIndex("Voicememo")), 
								SEND_PATH_FORZIP, cursor.getString(cursor.getColumnIndex("Voicememo")));
					} else if (cursor.getString(cursor.getColumnIndex("Voicememo")).endsWith("mp4")) {
						copyFileForZip(CalculUtils.VIDEOMEMO_PATH, cursor.getString(cursor.getColumnIndex("Voicememo")), 
								SEND_PATH_FORZIP, cursor.getString(cursor.getColumnIndex("Voicememo")));
					}
				}

				if(cursor.getString(cursor.getColumnIndex("PhotoName")) != null){
					// PhotoName holds ";"-separated file names: "a.jpg;b.jpg;" gives "a.jpg" and
					// "b.jpg", since split drops trailing empties, and any empty middle piece is
					// ignored by copyFileForZip.
					String[] DstFileNameLists= cursor.getString(cursor.getColumnIndex("PhotoName")).split(";");
					
					for(int j=0; j<DstFileNameLists.length; j++){
						copyFileForZip(CalculUtils.IMAGE_PATH, DstFileNameLists[j], 
								SEND_PATH_FORZIP, DstFileNameLists[j]);
					}
				}

				cursor.moveToNext();
			}
			cursor.close();
			si++;
			
			// si counts finished pages, so page si asks for 100 rows starting at row si*100.
			cursor = tgtAdapter.selectAll("Activity", null, null, null, null, null, (si*iSize)+", "+iSize);
		}
	}
	
	/**
	 * Mirror of copyAttachedFilesToSendToServer for incoming data: pages through the merged
	 * Activity rows and copies each referenced map, memo and photo from the remote sync folder
	 * into the local image, voice or video folders. Only sources newer than the local copies
	 * replace them.
	 */
	public void copyAttachedFilesFromSync(DBAdapter tgtAdapter){
		Cursor cursor = null;
		int si = 0;
		int iSize = 100;
		
		cursor = tgtAdapter.selectAll("Activity", null, null, null, null, null, iSize + "");
		
		while(cursor != null){
			int cnt = cursor.getCount();

			if(cnt == 0){
				cursor.close();
				break;
			}

			cursor.moveToFirst();
			
			for(int i=0; i<cnt; i++){
				if(cursor.getString(cursor.getColumnIndex("Map")) != null){
					copyFileForZip(CalculUtils.SYNCFOLDER_REMOTE_PATH, cursor.getString(cursor.getColumnIndex("Map")), 
							CalculUtils.IMAGE_PATH, cursor.getString(cursor.getColumnIndex("Map")));
				}
				
				if(cursor.getString(cursor.getColumnIndex("Voicememo")) != null){
					if (cursor.getString(cursor.getColumnIndex("Voicememo")).endsWith("3gp")) {
						copyFileForZip(CalculUtils.SYNCFOLDER_REMOTE_PATH, cursor.getString(cursor.getColumnIndex("Voicememo")), 
								CalculUtils.VOICEMEMO_PATH, cursor.getString(cursor.getColumnIndex("Voicememo")));
					} else if (cursor.getString(cursor.getColumnIndex("Voicememo")).endsWith("mp4")) {
						copyFileForZip(CalculUtils.SYNCFOLDER_REMOTE_PATH, cursor.getString(cursor.getColumnIndex("Voicememo")), 
								CalculUtils.VIDEOMEMO_PATH, cursor.getString(cursor.getColumnIndex("Voicememo")));
					}
				}
				
				if(cursor.getString(cursor.getColumnIndex("PhotoName")) != null){
					String[] DstFileNameLists= cursor.getString(cursor.getColumnIndex("PhotoName")).split(";");
					
					for(int j=0; j<DstFileNameLists.length; j++){
						copyFileForZip(CalculUtils.SYNCFOLDER_REMOTE_PATH, DstFileNameLists[j], 
								CalculUtils.IMAGE_PATH, DstFileNameLists[j]);
					}
				}

				cursor.moveToNext();
			}
			cursor.close();
			si++;
			
			cursor = tgtAdapter.selectAll("Activity", null, null, null, null, null, (si*iSize)+", "+iSize);
		}
	}
	
	/**
	 * Builds the ChangedateActivity intent for one item or for all checked items. In multi mode
	 * the dates span every checked item: starts 500 and 300 with ends 900 and 700 give STARTDATE
	 * 300 and ENDDATE 900. A zero start or end is replaced by the next checked item's value. The
	 * GUID array is sized to the whole adapter, so slots after the last checked item stay null.
	 * Returns null when nothing is checked, or when a folder is checked together with other items.
	 */
	public Intent ChangeDate(AlvoVioMultiAdapter MultiAdapter, boolean isMultiMode, int position){
		long startdate = 0L;
		long enddate = 0L;
		
		String[] guids = new String[MultiAdapter.getCount()];
		String folderguid = null;
		boolean isFolderGuid = false;
		int index = 0;
		Intent intent = null;
		
		if(isMultiMode){
			for (int i = 0; i < MultiAdapter.getCount(); i++) {
				if (MultiAdapter.getItem(i).getisdeleteChecked()) {
					
					if(startdate==0){
						startdate = MultiAdapter.getItem(i).getStartTime();
					} 
					if(enddate==0){
						enddate = MultiAdapter.getItem(i).getEndTime();
					}
					
					guids[index] = MultiAdapter.getItem(i).getGuid();
					
					if (MultiAdapter.getItem(i).isFolder()){
						folderguid = MultiAdapter.getItem(i).getGuid();
						isFolderGuid = true;
					}
					
					if(startdate>MultiAdapter.getItem(i).getStartTime()){
						startdate = MultiAdapter.getItem(i).getStartTime();
					}
					if(enddate<MultiAdapter.getItem(i).getEndTime()){
						enddate = MultiAdapter.getItem(i).getEndTime();
					}
					
					index++;
				}
			}
			
			if(index > 0){
				intent = new Intent(context, ChangedateActivity.class);
				intent.putExtra("STARTDATE", startdate);
				intent.putExtra("ENDDATE", enddate);
				intent.putExtra("GUID", guids);
				intent.putExtra("TYPE", mType);
				// A lone checked folder switches the target screen into folder mode; a folder
				// mixed with other items cancels the intent instead.
				if(isFolderGuid && index==1) {
					intent.putExtra("FOLDERGUID", folderguid);
					intent.putExtra("ISFOLDER", true);
				} else if(isFolderGuid && index>=1) {
					intent = null;
				}
			}
		} else {
			// Single mode always uses the tapped item's own start and end and puts its GUID in
			// slot 0.
			startdate = MultiAdapter.getItem(position).getStartTime();
			enddate = MultiAdapter.getItem(position).getEndTime();
			guids[0] = MultiAdapter.getItem(position).getGuid();
			if (MultiAdapter.getItem(position).isFolder()){
				folderguid = MultiAdapter.getItem(position).getGuid();
				isFolderGuid = true;
			}
			
			if(startdate>MultiAdapter.getItem(position).getStartTime()){
				startdate = MultiAdapter.getItem(position).getStartTime();
			}
			if(enddate<MultiAdapter.getItem(position).getEndTime()){
				enddate = MultiAdapter.getItem(position).getEndTime();
			}
			
			intent = new Intent(context, ChangedateActivity.class);
			intent.putExtra("STARTDATE", startdate);
			intent.putExtra("ENDDATE", enddate);
			intent.putExtra("GUID", guids);
			intent.putExtra("TYPE", mType);
			if(isFolderGuid) {
				intent.putExtra("FOLDERGUID", folderguid);
				intent.putExtra("ISFOLDER", true);
			}
		}
		
		return intent;
	}
	
	/**
	 * Builds a folder-mode ChangedateActivity intent for one project member, identified by its
	 * GUID and its parent's GUID; no dates are sent. AFTERPLAN is only added when it is positive.
	 */
	public Intent ChangeDateinproject(AlvoVioMultiAdapter MultiAdapter, int position, long afterplan) {
		String[] guids = new String[MultiAdapter.getCount()];
		guids[0] = MultiAdapter.getItem(position).getGuid();
		String folderguid = MultiAdapter.getItem(position).getPGUID();
		
		Intent intent = new Intent(context, ChangedateActivity.class);
		intent.putExtra("GUID", guids);
		intent.putExtra("TYPE", mType);
		intent.putExtra("FOLDERGUID", folderguid);
		intent.putExtra("ISFOLDER", true);
		if(afterplan>0){
			intent.putExtra("AFTERPLAN", afterplan);
		}
		
		return intent;
	}
	
	/**
	 * Lets the user pick a memo category and move the selection into it. It lists MemoGroup rows
	 * by Title, excluding the group the item already belongs to; in multi mode that is the parent
	 * of adapter item 0, checked or not. With no rows the Handler gets mh_no_data. A tap shows the
	 * progress dialog and runs setMemoCategory on a new thread, which reopens the database itself
	 * because this method closes its adapter once the dialog is shown.
	 */
	public void changeMemoCategory(boolean isMultiMode,
			AlvoVioMultiAdapter MultiAdapter, int position){
		final boolean multiple = isMultiMode;
		final AlvoVioMultiAdapter multiAdapter = MultiAdapter;
		final int Position = position;
		final AlertDialog.Builder ab2;
		
		String Title = "";
		String tmpTableName = "";
		String groupWhere = null;
		String[] groupCondition = new String[1];
		
		DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		Dbadapter.open();
		
		Title = context.getString(R.string.st_option_menu_category_list);
		tmpTableName = "MemoGroup";
		
		if(!multiple){
			if(multiAdapter.getItem(Position).getPGUID() != null 
					&& multiAdapter.getItem(Position).getPGUID().length()>0){
				// The "?" binds groupCondition[0]; when no parent is known, groupWhere stays null
				// and the one-element array is passed with a null entry.
				groupWhere = "GUIDKey not in ( ? )";
				groupCondition[0] = multiAdapter.getItem(Position).getPGUID();
			}
		} else {
			if(multiAdapter.getItem(0).getPGUID() != null 
					&& multiAdapter.getItem(0).getPGUID().length()>0){
				groupWhere = "GUIDKey not in ( ? )";
				groupCondition[0] = multiAdapter.getItem(0).getPGUID();
			}
		}

		Cursor cursor = Dbadapter.selectAll(tmpTableName, groupWhere, groupCondition, null, null, "Title");
		if(cursor != null){
			int cnt = cursor.getCount();
			
			if(cnt == 0){
				mHandler.sendEmptyMessage(G9Activity.mh_no_data);
			} else {
				if (cursor.moveToFirst()) {
					// The three arrays are index-aligned with the dialog rows, so tap position
					// item selects title, GUID and memo type together.
					m_ListStrs = new String[cnt];
					m_ListGUIDs = new String[cnt];
					m_ListMemoType = new String[cnt];
					for (int i = 0; i < cnt; i++) {
						m_ListStrs[i] = cursor.getString(cursor.getColumnIndex("Title"));
						m_ListGUIDs[i] = cursor.getString(cursor.getColumnIndex("GUIDKey"));
						m_ListMemoType[i] = cursor.getString(cursor.getColumnIndex("MemoType"));
						cursor.moveToNext();
					}
				}
				
				ab2 = new AlertDialog.Builder(context);
				
				ab2.setTitle(Title);
				ab2.setCancelable(true);

				ab2.setItems(m_ListStrs, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int item) {
						// Runs on the UI thread inside the click callback, before the database
						// work moves onto the worker thread.
						mPdProgress.show();
						mPdProgress.setMessage(context.getString(R.string.st_dialog_category_changing));
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								setMemoCategory(m_ListGUIDs[item], m_ListMemoType[item], 
										multiAdapter, Position, multiple);
							}
						});
						
						thread.start();
					}
				});

				AlertDialog alert2 = ab2.create();
				alert2.show();
			}
			cursor.close();
		}
		Dbadapter.close();
	}
	
	/**
	 * Moves the selection into category pguid: PGUID and ModifyTime are updated, and Category
	 * becomes 2 when the chosen group's MemoType is "1" and 0 otherwise. For a folder item the
	 * rows updated are its members, matched by PGUID, not the folder row itself. Runs off the UI
	 * thread and reports completion with Handler message 20.
	 */
	public void setMemoCategory(String pguid, String pmemotype,
			AlvoVioMultiAdapter MultiAdapter, int position, boolean multiple){
		DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		Dbadapter.open();

		ContentValues contentValues = new ContentValues();
		
		contentValues.put("PGUID", pguid);
		
		contentValues.put("ModifyTime", System.currentTimeMillis());

		if(pmemotype.equalsIgnoreCase("1")){
			contentValues.put("Category", 2);
		} else {
			contentValues.put("Category", 0);
		}
		
		if(multiple){
			for(int i=0; i<MultiAdapter.getCount(); i++){
				if(MultiAdapter.getItem(i).getisdeleteChecked()){
					if(MultiAdapter.getItem(i).isFolder()){
						Dbadapter.update("Activity", contentValues, 
								"PGUID= ? ", MultiAdapter.getItem(i).getGuid());
					} else {
						Dbadapter.update("Activity", contentValues, 
								"GUIDKey= ? ", MultiAdapter.getItem(i).getGuid());
					}
				}
			}
		} else {
			if(MultiAdapter.getItem(position).isFolder()){
				Dbadapter.update("Activity", contentValues, 
						"PGUID= ? ", MultiAdapter.getItem(position).getGuid());
			} else {
				Dbadapter.update("Activity", contentValues, 
						"GUIDKey= ? ", MultiAdapter.getItem(position).getGuid());
			}
		}
		
		Dbadapter.close();
		contentValues.clear();
		mHandler.sendEmptyMessage(20);
	}
	
	/**
	 * Shows a two-step grouping dialog. Choosing item 0 posts mh_activity_group_new with the
	 * multi-mode flag as the message object, so the screen can create a new group. Any other item
	 * lists ActivityGroup rows by ModifyTime; in single mode the list excludes the item itself
	 * when it is a folder, or its current parent otherwise. Picking a group runs setActivityGroup
	 * on a new thread.
	 */
	public void makeActivityGroup(boolean isMultiMode,
			AlvoVioMultiAdapter MultiAdapter, int position){
		final boolean multiple = isMultiMode;
		final AlvoVioMultiAdapter multiAdapter = MultiAdapter;
		final int Position = position;
		
		final AlertDialog.Builder ab2;

		String Title = "";
		String[] selectionStrs = context.getResources().getStringArray(R.array.activity_group);
		
		Title = context.getString(R.string.st_option_menu_activity_group);
		
		ab2 = new AlertDialog.Builder(context);

		ab2.setTitle(Title);
		ab2.setCancelable(true);

		ab2.setItems(selectionStrs, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Message msg = mHandler.obtainMessage(G9Activity.mh_activity_group_new, multiple);
					mHandler.sendMessage(msg);
				} else {
					DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
					Dbadapter.open();
					
					String Title = "";
					String tmpTableName = "";
					String groupWhere = null;
					String[] groupCondition = new String[1];
					
					Title = context.getString(R.string.st_option_menu_activity_group_list);
					tmpTableName = "ActivityGroup";
					
					if(!multiple){
						if(multiAdapter.getItem(Position).isFolder()){
							groupWhere = "GUIDKey not in ( ? )";
							groupCondition[0] = multiAdapter.getItem(Position).getGuid();
						} else if(multiAdapter.getItem(Position).getPGUID() != null 
								&& multiAdapter.getItem(Position).getPGUID().length()>0){
							groupWhere = "GUIDKey not in ( ? )";
							groupCondition[0] = multiAdapter.getItem(Position).getPGUID();
						}
					}

					Cursor cursor = Dbadapter.selectAll(tmpTableName, groupWhere, groupCondition, null, null, "ModifyTime");
					if(cursor != null){
						int cnt = cursor.getCount();
						
						if(cnt == 0){
							mHandler.sendEmptyMessage(G9Activity.mh_no_data);
						} else {
							if (cursor.moveToFirst()) {
								m_ListStrs = new String[cnt];
								m_ListGUIDs = new String[cnt];
								for (int i = 0; i < cnt; i++) {
									m_ListStrs[i] = cursor.getString(cursor.getColumnIndex("Title"));
									m_ListGUIDs[i] = cursor.getString(cursor.getColumnIndex("GUIDKey"));
									cursor.moveToNext();
								}
							}
							
							// A new builder for the second dialog; it shadows the outer one, which
							// is already showing.
							AlertDialog.Builder ab2 = new AlertDialog.Builder(context);

							ab2.setTitle(Title);
							ab2.setCancelable(true);

							ab2.setItems(m_ListStrs, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, final int item) {
									mPdProgress.show();
									mPdProgress.setMessage(context.getString(R.string.st_dialog_activity_grouping));
									Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {
											setActivityGroup(m_ListGUIDs[item], false, 
													multiAdapter, Position, multiple);
										}
									});
									
									thread.start();
								}
							});

							AlertDialog alert2 = ab2.create();
							alert2.show();
						}
						cursor.close();
					}
					Dbadapter.close();
				}
			}
		});

		AlertDialog alert2 = ab2.create();
		alert2.show();
	}
	
	/**
	 * Sets or clears the PGUID of the selection: isEmpty writes SQL NULL, detaching the items, and
	 * otherwise stores pguid. For a folder item the rows updated are its members, matched by
	 * PGUID. Ends by sending mh_join_project to the Handler.
	 */
	public void setActivityGroup(String pguid, boolean isEmpty,
			AlvoVioMultiAdapter MultiAdapter, int position, boolean multiple){
		DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		Dbadapter.open();

		ContentValues contentValues = new ContentValues();
		
		if(isEmpty){
			contentValues.putNull("PGUID");
		} else {
			contentValues.put("PGUID", pguid);
		}
		
		contentValues.put("ModifyTime", System.currentTimeMillis());

		if(multiple){
			for(int i=0; i<MultiAdapter.getCount(); i++){
				if(MultiAdapter.getItem(i).getisdeleteChecked()){
					if(MultiAdapter.getItem(i).isFolder()){
						Dbadapter.update("Activity", contentValues, 
								"PGUID= ? ", MultiAdapter.getItem(i).getGuid());
					} else {
						Dbadapter.update("Activity", contentValues, 
								"GUIDKey= ? ", MultiAdapter.getItem(i).getGuid());
					}
				}
			}
		} else {
			if(MultiAdapter.getItem(position).isFolder()){
				Dbadapter.update("Activity", contentValues, 
						"PGUID= ? ", MultiAdapter.getItem(position).getGuid());
			} else {
				Dbadapter.update("Activity", contentValues, 
						"GUIDKey= ? ", MultiAdapter.getItem(position).getGuid());
			}
		}

		Dbadapter.close();
		contentValues.clear();
		mHandler.sendEmptyMessage(G9Activity.mh_join_project);
	}
	
	/**
	 * Loads the anniversary rows (Category 3 and above) whose start or end date falls between Dec
	 * 1 of the previous year and Jan 31 23:59:59.999 of the next year, ordered by StartDate. The
	 * extra month on each side covers calendar views that show days from adjacent months. Each
	 * entry keeps the first non-blank title line, the lunar flag, the category and the start date
	 * cut to local midnight.
	 */
	public ArrayList<AnniversaryInfo> setAnniversaryArrayList(int cYear){
		ArrayList<AnniversaryInfo> AnniversaryArrayList = new ArrayList<AnniversaryInfo>();
		
		AnniversaryArrayList.clear();
    	
		Calendar tmpCal = Calendar.getInstance();
	    Calendar startCal = Calendar.getInstance();
	    Calendar endCal = Calendar.getInstance();

	    startCal.set(cYear-1, 11, 1, 0, 0, 0);
	    endCal.set(cYear+1, 0, 31, 23, 59, 59);
	    endCal.set(Calendar.MILLISECOND, 999);

		DBAdapter tmpAdapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		tmpAdapter.open();
		
		String[] whereArgs = {
				"3",
				startCal.getTimeInMillis() + "",
				endCal.getTimeInMillis() + "",
				startCal.getTimeInMillis() + "",
				endCal.getTimeInMillis() + "" };
		
		String tmpStr = "(Category >= ? and ((StartDate >= ? and StartDate  <= ? ) or (EndDate >= ? and EndDate  <= ? )))";
		
		Cursor cursor = tmpAdapter.selectAll("Activity", tmpStr, whereArgs, 
				null, null, "StartDate");
		
        if(cursor != null){
        	int cnt = cursor.getCount();
	        if(cnt > 0){
	            cursor.moveToFirst();
	            
	            for(int i=0; i<cnt; i++){
	            	AnniversaryInfo anniversaryInfo = new AnniversaryInfo();

					String title = cursor.getString(cursor
							.getColumnIndex("Title"));
					// Picks the first line that is non-blank after trimming, splitting on CR, LF
					// and no-break space; "\n  Birthday\nparty" yields "Birthday", and an
					// all-blank title is kept whole.
					String[] titles = title.split("[\r\n\u00a0]");
					for (int j = 0; j < titles.length; j++) {
						String titleTemp = titles[j];

						titleTemp = titleTemp.trim();

						if (titleTemp.length() > 0) {
							title = titleTemp;
							break;
						}
					}

					anniversaryInfo.title = title;
					anniversaryInfo.lunar = cursor.getInt(cursor
							.getColumnIndex("Lunar"));

	            	// Cutting to midnight lets checkAnniversary and the widget checks match a day
	            	// by comparing exact millisecond values.
	            	tmpCal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
	    	    	tmpCal.set(Calendar.HOUR_OF_DAY, 0);
	    	    	tmpCal.set(Calendar.MINUTE, 0);
	    	    	tmpCal.set(Calendar.SECOND, 0);
	    	    	tmpCal.set(Calendar.MILLISECOND, 0);

	    	        anniversaryInfo.date = tmpCal.getTimeInMillis();
	    	        anniversaryInfo.category = cursor.getInt(cursor.getColumnIndex("Category"));

	                AnniversaryArrayList.add(anniversaryInfo);

	                cursor.moveToNext();
	            }
	        }
	        cursor.close();
	    }

        tmpAdapter.close();
        return AnniversaryArrayList;
	}
	
	/**
	 * Rebuilds the generated Activity rows for every T_Anniversary entry inside one transaction.
	 * For each entry the old group rows are deleted, then one row is inserted for each year from
	 * StartYear to EndYear inclusive. The first year reuses the anniversary's own GUID as the row
	 * GUID; later years get random ones. Category is 5 for national holidays, 4 for holidays and 3
	 * otherwise, and Period adds Category 6 rows. Widgets are refreshed and Handler message 3 is
	 * sent afterwards, even when nothing was rebuilt.
	 */
	public void copyAnniversaryInfoToActivity(){
		DBAdapter tmpAdapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		
		tmpAdapter.open();

		Calendar orgCal = Calendar.getInstance();
	    
		Calendar tmpCal = Calendar.getInstance();

	    int lsMonth = 0;
	    int lsDay = 0;
	    boolean isLeaf = false;
	    int repeatYear = 0;

		Cursor cursor = tmpAdapter.selectAll("T_Anniversary", 
				null, null, null, null, "AnniversaryDate");
// Anniversary Info Set	
        if(cursor != null){
        	int cnt = cursor.getCount();
	        if(cnt > 0){
        		// setTransactionSuccessful is only reached after every entry has been processed,
        		// so an exception part-way leaves the transaction unmarked when it ends.
        		tmpAdapter.beginTransaction();
	        	try{
		            cursor.moveToFirst();
		            
		            for(int i=0; i<cnt; i++){
		            	ContentValues contentValues = new ContentValues();
	
		    			contentValues.clear();

		    			String PGUID = cursor.getString(cursor.getColumnIndex("GUIDKey"));
		    			
		    			tmpAdapter.delete_AnniversaryGroup(PGUID);
		    			
		    			contentValues.put("Alarm", cursor.getInt(cursor.getColumnIndex("Alarm")));
		    			contentValues.put("Level", 100);
		    			contentValues.put("Status", 100);
		    			contentValues.put("Title_html", cursor.getString(cursor.getColumnIndex("Title")));
		    			contentValues.put("Title", cursor.getString(cursor.getColumnIndex("Title")));
		    			// Stores the MMDD value padded to four characters: 1225 becomes "1225" and
		    			// 505 becomes " 505".
		    			contentValues.put("Content", 
		    					String.format("%4d", cursor.getInt(cursor.getColumnIndex("AnniversaryDate"))));
		    			contentValues.put("PGUID", PGUID);
		    			contentValues.put("ModifyTime", System.currentTimeMillis());
		    			contentValues.putNull("PhotoPath");
		    			contentValues.putNull("PhotoName");
		    			contentValues.putNull("Voicememo");
		    			contentValues.putNull("MapAddress");
		    			contentValues.putNull("Map");

		    			int isLunar = cursor.getInt(cursor.getColumnIndex("Lunar"));
		    			
						if (isLunar > 0) {
							// AnniversaryDate is MMDD: 1225 gives month 12 and day 25.
							lsMonth = cursor.getInt(cursor.getColumnIndex("AnniversaryDate")) / 100;
							lsDay = cursor.getInt(cursor.getColumnIndex("AnniversaryDate")) % 100;

							// Lunar 1 is a regular lunar month; any other positive value sets the
							// isLeaf flag passed to LunarDate.
							if (isLunar == 1) {
								isLeaf = false;
							} else {
								isLeaf = true;
							}

							LunarDate lnstart = new LunarDate(
									cursor.getInt(cursor.getColumnIndex("StartYear")),
									lsMonth, lsDay, isLeaf);

							// The first-year date comes from converting the lunar StartYear date
							// to the solar calendar.
							orgCal.setTimeInMillis(lnstart.toSolarDate().getTime());
						} else {
							orgCal.set(Calendar.YEAR,
									cursor.getInt(cursor.getColumnIndex("StartYear")));
							// Calendar months are 0-based, so 1225 sets MONTH 11 and DATE 25.
							orgCal.set(Calendar.MONTH,
									cursor.getInt(cursor.getColumnIndex("AnniversaryDate")) / 100 - 1);
							orgCal.set(Calendar.DATE,
									cursor.getInt(cursor.getColumnIndex("AnniversaryDate")) % 100);
						}
						
		    			contentValues.put("Lunar", isLunar);

		    			if(cursor.getInt(cursor.getColumnIndex("Alarm")) > 0){
		    				contentValues.put("SetTime", 1);
		    				// AlarmBaseTime is HHMM, e.g. 930 gives 9:30; seconds and milliseconds
		    				// are not set here and keep whatever orgCal already held.
		    				orgCal.set(Calendar.HOUR_OF_DAY, cursor.getInt(cursor.getColumnIndex("AlarmBaseTime"))/100);
		    				orgCal.set(Calendar.MINUTE, cursor.getInt(cursor.getColumnIndex("AlarmBaseTime"))%100);
		    			} else {
		    				contentValues.put("SetTime", 0);
		    				// Entries without an alarm are pinned to 23:59:59.000 of their day.
		    				orgCal.set(Calendar.HOUR_OF_DAY, 23);
		    				orgCal.set(Calendar.MINUTE, 59);
		    				orgCal.set(Calendar.SECOND, 59);
		    				orgCal.set(Calendar.MILLISECOND, 0);
		    			}
		    			
		    	    	// The working copy starts at the first-year date; the solar branch moves
		    	    	// it forward a year at a time, while the lunar branch rebuilds it each
		    	    	// year.
		    	    	tmpCal = (Calendar)orgCal.clone();

		    	    	repeatYear = cursor.getInt(cursor.getColumnIndex("StartYear"));

		    	    	while(repeatYear<=cursor.getInt(cursor.getColumnIndex("EndYear"))){
		    	    		
		    	    		String GUID;

		    	    		// Only the StartYear row keeps the anniversary's GUID, which ties that
		    	    		// row to the group that delete_AnniversaryGroup removes.
		    	    		if(repeatYear == cursor.getInt(cursor.getColumnIndex("StartYear"))){
		    	    			GUID = PGUID;
		    	    		} else {
		    	    			GUID = UUID.randomUUID().toString();
		    	    		}
		    	    		
		    	    		contentValues.put("GUIDKey", GUID);
		    	    		
		    	    		if(cursor.getInt(cursor.getColumnIndex("NationalHoliday")) == 1){
		    	    			contentValues.put("Category", 5);
		    	    		} else if(cursor.getInt(cursor.getColumnIndex("Holiday")) == 1){
		    	    			contentValues.put("Category", 4);
		    	    		} else {
		    	    			contentValues.put("Category", 3);
		    	    		}
		    	    		
	    	    			if (isLunar > 0) {
	    	    				boolean exception = false;
	    	    				LunarDate lsDateTmp = null;
	    	    				// A lunar month and day that LunarDate cannot build in a given
	    	    				// year makes that year produce no row.
	    	    				try{
	    	    					lsDateTmp = new LunarDate(repeatYear, lsMonth, lsDay, isLeaf);
	    	    				} catch(Exception ex) {
	    	    					exception = true;
	    	    				}
	    	    				if(exception){
	    	    					repeatYear++;
	    	    					continue;
	    	    				}
	    	    				
	    	    				// Takes the solar date for this year's lunar date and copies the
	    	    				// time of day fixed above.
	    	    				tmpCal.setTime(lsDateTmp.toSolarDate());
	    	    				tmpCal.set(Calendar.HOUR_OF_DAY, orgCal.get(Calendar.HOUR_OF_DAY));
	    	    				tmpCal.set(Calendar.MINUTE, orgCal.get(Calendar.MINUTE));
	    	    				tmpCal.set(Calendar.SECOND, orgCal.get(Calendar.SECOND));
	    	    				tmpCal.set(Calendar.MILLISECOND, orgCal.get(Calendar.MILLISECOND));
		    	    			
	    	    				// Inserts only when the lunar day and leap flag survive
	    	    				// construction for this year; otherwise that year has no row.
	    	    				if(lsDateTmp.getDay() == lsDay && !exception && isLeaf == lsDateTmp.isLeaf()){
	    	    					contentValues.put("StartDate", tmpCal.getTimeInMillis());
	    	    					contentValues.put("EndDate", tmpCal.getTimeInMillis());
	    	    					tmpAdapter.insert_fixGuid("Activity", null, contentValues);
	    	    					// Period entries also get Category 6 rows with the alarm off:
	    	    					// moving back one day and then forward two gives the day
	    	    					// before and the day after the anniversary.
	    	    					if(cursor.getInt(cursor.getColumnIndex("Period")) > 0){
			    	    				contentValues.put("Category", 6);
			    	    				contentValues.put("Alarm", 0);
			    	    				tmpCal.add(Calendar.DATE, -1);
			    	    				contentValues.put("StartDate", tmpCal.getTimeInMillis());
	    	    						contentValues.put("EndDate", tmpCal.getTimeInMillis());
			    	    				tmpAdapter.insert("Activity", null, contentValues);
	    	    						tmpCal.add(Calendar.DATE, 2);
	    	    						contentValues.put("StartDate", tmpCal.getTimeInMillis());
	    	    						contentValues.put("EndDate", tmpCal.getTimeInMillis());
			    	    				tmpAdapter.insert("Activity", null, contentValues);
	    	    					}
	    	    				}
	    	    			} else {
	    	    				// A solar year is written only when the day of month still
	    	    				// matches: Feb 29 2012 moved one year becomes Feb 28 2013, and 28
	    	    				// is not 29, so 2013 gets no row.
	    	    				if(orgCal.get(Calendar.DATE) == tmpCal.get(Calendar.DATE)){
	    	    					contentValues.put("StartDate", tmpCal.getTimeInMillis());
	    	    					contentValues.put("EndDate", tmpCal.getTimeInMillis());
	    	    					tmpAdapter.insert_fixGuid("Activity", null, contentValues);
	    	    					
	    	    					if(cursor.getInt(cursor.getColumnIndex("Period")) > 0){
			    	    				contentValues.put("Category", 6);
			    	    				contentValues.put("Alarm", 0);
	    	    						tmpCal.add(Calendar.DATE, -1);
	    	    						contentValues.put("StartDate", tmpCal.getTimeInMillis());
	    	    						contentValues.put("EndDate", tmpCal.getTimeInMillis());
			    	    				tmpAdapter.insert("Activity", null, contentValues);
	    	    						tmpCal.add(Calendar.DATE, 2);
	    	    						contentValues.put("StartDate", tmpCal.getTimeInMillis());
	    	    						contentValues.put("EndDate", tmpCal.getTimeInMillis());
			    	    				tmpAdapter.insert("Activity", null, contentValues);
	    	    					}
	    	    				}

	    	    				tmpCal.add(Calendar.YEAR, 1);
	    	    			}
		    	    		
	    	    			repeatYear++;
		    	    	}

		            	cursor.moveToNext();
		            }
		            
		            cursor.close();

					tmpAdapter.setTransactionSuccessful();
	        	} catch(Exception e){
	        		Log.e("AlvoVio", "copyAnniversaryInfoToActivity error", e);
	        		cursor.close();
	        	}
	        	tmpAdapter.endTransaction();
	        }
	    }

        tmpAdapter.close();
        // Widgets and alarms are refreshed even when there was nothing to rebuild.
        WidgetUpdate();
        mHandler.sendEmptyMessage(3);
	}
	
	/**
	 * Variant that reads every Category 3 and above row from a caller-supplied adapter, without
	 * the year window used by the other overload. Titles are kept whole rather than cut to the
	 * first line. The adapter is neither opened nor closed here; the caller owns it.
	 */
	public ArrayList<AnniversaryInfo> setAnniversaryArrayList(int cYear, DBAdapter tmpAdapter){
		ArrayList<AnniversaryInfo> AnniversaryArrayList = new ArrayList<AnniversaryInfo>();
		
		AnniversaryArrayList.clear();
    	
		Calendar tmpCal = Calendar.getInstance();

		String tmpStr = "Category>='3'";
		
		Cursor cursor = tmpAdapter.selectAll("Activity", tmpStr, null, 
				null, null, "StartDate");
		
        if(cursor != null){
        	int cnt = cursor.getCount();
	        if(cnt > 0){
	            cursor.moveToFirst();
	            
	            for(int i=0; i<cnt; i++){
	            	AnniversaryInfo anniversaryInfo = new AnniversaryInfo();

					anniversaryInfo.title = cursor.getString(cursor
							.getColumnIndex("Title"));
					anniversaryInfo.lunar = cursor.getInt(cursor
							.getColumnIndex("Lunar"));

	            	tmpCal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
	    	    	tmpCal.set(Calendar.HOUR_OF_DAY, 0);
	    	    	tmpCal.set(Calendar.MINUTE, 0);
	    	    	tmpCal.set(Calendar.SECOND, 0);
	    	    	tmpCal.set(Calendar.MILLISECOND, 0);

	    	        anniversaryInfo.date = tmpCal.getTimeInMillis();
	    	        anniversaryInfo.category = cursor.getInt(cursor.getColumnIndex("Category"));

	                AnniversaryArrayList.add(anniversaryInfo);
	                cursor.moveToNext();
	            }
	        }
	        cursor.close();
	    }

        return AnniversaryArrayList;
	}

	public boolean checkAnniversary(int cYear, int cMonth, int cDay, ArrayList<AnniversaryInfo> AnniversaryArrayList){
		
		Calendar tmpCal = Calendar.getInstance();
		boolean tmpIsHoliday = false;
    	
    	// Builds local midnight of the requested day so it can match the midnight values stored in
    	// AnniversaryInfo.date.
    	tmpCal.set(cYear, cMonth-1, cDay, 0, 0, 0);
    	tmpCal.set(Calendar.MILLISECOND, 0);
    	
	    m_AnniversaryText = "";
		m_NationalHolidayText = "";

    	for(int i=0; i<AnniversaryArrayList.size(); i++){
    		if(tmpCal.getTimeInMillis() == AnniversaryArrayList.get(i).date){
    			String date;
    			
    			if(AnniversaryArrayList.get(i).lunar == 0){
	    	    	date = CalculUtils.getDateString(context, AnniversaryArrayList.get(i).date, 
	    					false, false, true, true, false, false);
    			} else {
    				date = CalculUtils.getDateString(context, AnniversaryArrayList.get(i).date, 
    						true, false, true, true, false, false);
    			}
    			
    			switch(AnniversaryArrayList.get(i).category){
    				case 3:
    					if(m_AnniversaryText.length() == 0){
    						m_AnniversaryText = AnniversaryArrayList.get(i).title;
    					} else {
    						m_AnniversaryText = m_AnniversaryText + "\u222E " + AnniversaryArrayList.get(i).title;
    					}
    					break;
    				case 4:
    				case 5:
    					tmpIsHoliday = true;
    					if(m_NationalHolidayText.length() == 0){
    						m_NationalHolidayText = AnniversaryArrayList.get(i).title;
    					} else {
    						m_NationalHolidayText = m_NationalHolidayText + "\u222E " + AnniversaryArrayList.get(i).title;
    					}
    					break;
    				case 6:
    					tmpIsHoliday = true;
    					break;
    			}
    			
    			if(AnniversaryArrayList.get(i).category >= 3
    					&& AnniversaryArrayList.get(i).category < 6){
    				if(m_AnniandNationalHolidayText.length()==0){
    					m_AnniandNationalHolidayText = AnniversaryArrayList.get(i).title+date;
    				} else {
    					m_AnniandNationalHolidayText = m_AnniandNationalHolidayText+"\u222E "
    							+AnniversaryArrayList.get(i).title+date;
    				}
    			}
    		}
    	}

    	return tmpIsHoliday;
	}

	/**
	 * Widget form of the day check: every matching entry's title, of any category, is joined into
	 * the anniversary text with ", ", and categories 4, 5 and 6 set isHoliday. Returns 1 when
	 * anything matched and 0 otherwise. The national holiday text is left untouched.
	 */
	public int checkWidgetAnniversary(int cYear, int cMonth, int cDay, ArrayList<AnniversaryInfo> AnniversaryArrayList){
		Calendar tmpCal = Calendar.getInstance();
    	int cnt = 0;

    	tmpCal.set(cYear, cMonth-1, cDay, 0, 0, 0);
    	tmpCal.set(Calendar.MILLISECOND, 0);
    	
		setAnniversaryText("");
		setIsHoliday(false);

    	for(int i=0; i<AnniversaryArrayList.size(); i++){
    		if(tmpCal.getTimeInMillis() == AnniversaryArrayList.get(i).date){
    			if(getAnniversaryText().length() == 0){
    				setAnniversaryText(AnniversaryArrayList.get(i).title);
    			} else {
    				setAnniversaryText(getAnniversaryText() + ", " + AnniversaryArrayList.get(i).title);
   				}
    			
    			switch(AnniversaryArrayList.get(i).category){
    				case 4:
    				case 5:
    				case 6:
    					setIsHoliday(true);
    					break;
    				default:
    					break;
    			}
    			cnt++;
    		}
    	}

    	return (cnt>0) ? 1 : 0;
	}

	/**
	 * Checks the day of the given Calendar without modifying it; the clone is moved to midnight
	 * for the comparison. Category 3 fills the anniversary text, categories 4 and 5 fill the
	 * national holiday text, and categories 4 to 6 make the return value true. The list index of
	 * the last match is recorded. That index and isHoliday are not reset, so they keep earlier
	 * values when nothing matches.
	 */
	public boolean checkWidgetAnniversaryOfMonthly(Calendar inputcal, ArrayList<AnniversaryInfo> AnniversaryArrayList) {
		
		Calendar tmpCal = (Calendar)inputcal.clone();
		boolean tmpIsHoliday = false;
    	
		tmpCal.set(Calendar.HOUR_OF_DAY, 0);
		tmpCal.set(Calendar.MINUTE, 0);
		tmpCal.set(Calendar.SECOND, 0);
		tmpCal.set(Calendar.MILLISECOND, 0);
    	
		setAnniversaryText("");
		setNationalHolidayText("");

		for (int i = 0; i < AnniversaryArrayList.size(); i++) {
			if (tmpCal.getTimeInMillis() == AnniversaryArrayList.get(i).date) {

				setAnniversaryArrayListIndex(i);

				switch (AnniversaryArrayList.get(i).category) {
				case 3:
					if (getAnniversaryText().length() == 0) {
						setAnniversaryText(AnniversaryArrayList.get(i).title);
					} else {
						setAnniversaryText(getAnniversaryText() + ", "
								+ AnniversaryArrayList.get(i).title);
					}
					break;
				case 4:
				case 5:
					tmpIsHoliday = true;
					if (getNationalHolidayText().length() == 0) {
						setNationalHolidayText(AnniversaryArrayList.get(i).title);
					} else {
						setNationalHolidayText(getNationalHolidayText() + ", "
								+ AnniversaryArrayList.get(i).title);
					}
					break;
				case 6:
					tmpIsHoliday = true;
					break;
				}
			}
		}
    	
    	return tmpIsHoliday;
	}
	
	private void setIsHoliday(boolean confirm){
		isHoliday = confirm;
	}
	
	/**
	 * Reflects only the latest checkWidgetAnniversary call.
	 */
	public boolean isHoliday(){
		return isHoliday;
	}
	
	private void setAnniversaryText(String AnniversaryText){
		m_AnniversaryText = AnniversaryText;
	}
	
	public String getAnniversaryText(){
		return m_AnniversaryText;
	}
	
	private void setNationalHolidayText(String NationalHolidayText){
		m_NationalHolidayText = NationalHolidayText;
	}

	public String getNationalHolidayText(){
		return m_NationalHolidayText;
	}

	private void setAnniversaryArrayListIndex(int index){
		m_AnniversaryArrayListIndex = index;
	}
	
	/**
	 * Meaningful only after checkWidgetAnniversaryOfMonthly matched something; otherwise it keeps
	 * an older index or 0.
	 */
	public int getAnniversaryArrayListIndex(){
		return m_AnniversaryArrayListIndex;
	}
	
	/**
	 * Returns a centered, short toast showing the loading layout; the caller decides when to show
	 * it.
	 */
	public Toast setLoadingPopup(Context con)
	{
		Toast toast = new Toast(con);
		LayoutInflater inflater = (LayoutInflater) con.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popup = inflater.inflate(R.layout.loading, null);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(popup);
		return toast;
	}
	
	/**
	 * Converts a timed entry into an all-day one and turns its alarm off. The start moves to
	 * 23:59:59.000 of its own day. An end on the same date becomes that same instant, so
	 * 10:00-11:00 on Mar 3 becomes Mar 3 23:59:59 for both. An end on a later date moves to
	 * 23:59:59 of that date. Rows whose SetTime is not 1 are left alone, and errors are swallowed.
	 */
	public void deleteSetTime(DBAdapter dbadapter, String guid){
		Cursor cursor = dbadapter.selectActivity(guid);
		
		if(cursor != null){
			if(cursor.moveToFirst()){
				try {
					Calendar startcal = Calendar.getInstance();
					Calendar endcal = Calendar.getInstance();

					if(cursor.getInt(cursor.getColumnIndex("SetTime")) 
							== TYPE_TIME_SETTING_MODE){
						startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
						endcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
						
						ContentValues contentValues = new ContentValues();
						
						startcal.set(Calendar.HOUR_OF_DAY, 23);
						startcal.set(Calendar.MINUTE, 59);
						startcal.set(Calendar.SECOND, 59);
						startcal.set(Calendar.MILLISECOND, 0);
						
						// The start was already moved to 23:59:59, but only its time changed, so
						// the date comparison is unaffected.
						if(endcal.get(Calendar.YEAR) == startcal.get(Calendar.YEAR)
								&& endcal.get(Calendar.MONTH) == startcal.get(Calendar.MONTH)
								&& endcal.get(Calendar.DATE) == startcal.get(Calendar.DATE)){
							endcal = (Calendar)startcal.clone();
						} else {
							endcal.set(Calendar.HOUR_OF_DAY, 23);
							endcal.set(Calendar.MINUTE, 59);
							endcal.set(Calendar.SECOND, 59);
							endcal.set(Calendar.MILLISECOND, 0);
						}
						
						contentValues.put("SetTime", TYPE_TIME_SETTING_NONE_MODE);
						contentValues.put("Alarm", 0);
						contentValues.put("StartDate", startcal.getTimeInMillis());
						contentValues.put("EndDate", endcal.getTimeInMillis());
						contentValues.put("ModifyTime", System.currentTimeMillis());
						dbadapter.update("Activity", contentValues, 
								"GUIDKey= ? ", guid);
						contentValues.clear();
					}
				} catch (Exception e){
				}
			}
			cursor.close();
		}
	}
	
	/**
	 * Sets Category 1 on the row with this GUID; nothing is written if the row does not exist, and
	 * errors are swallowed.
	 */
	public void makePlan(DBAdapter dbadapter, String guid){
		Cursor cursor = dbadapter.selectActivity(guid);
		
		if(cursor != null){
			if(cursor.moveToFirst()){
				try {
					ContentValues contentValues = new ContentValues();
					contentValues.put("Category", 1);
					dbadapter.update("Activity", contentValues, 
							"GUIDKey= ? ", guid);
					contentValues.clear();
				} catch (Exception e){
				}
			}
			cursor.close();
		}
	}

	/**
	 * Same pattern as makePlan, writing Category 3.
	 */
	public void makeAnniversary(DBAdapter dbadapter, String guid){
		Cursor cursor = dbadapter.selectActivity(guid);
		
		if(cursor != null){
			if(cursor.moveToFirst()){
				try {
					ContentValues contentValues = new ContentValues();
					contentValues.put("Category", 3);
					dbadapter.update("Activity", contentValues, 
							"GUIDKey= ? ", guid);
					contentValues.clear();
				} catch (Exception e){
				}
			}
			cursor.close();
		}
	}

	/**
	 * Same pattern as makePlan, writing Category 4.
	 */
	public void makeHoliday(DBAdapter dbadapter, String guid){
		Cursor cursor = dbadapter.selectActivity(guid);
		
		if(cursor != null){
			if(cursor.moveToFirst()){
				try {
					ContentValues contentValues = new ContentValues();
					contentValues.put("Category", 4);
					dbadapter.update("Activity", contentValues, 
							"GUIDKey= ? ", guid);
					contentValues.clear();
				} catch (Exception e){
				}
			}
			cursor.close();
		}
	}
	
	/**
	 * Seeds MemoGroup only while the table is empty, one row per entry of the memo_group string
	 * array with the same index of memo_group_type as its MemoType. The two resource arrays must
	 * be the same length. One ContentValues is reused, each put replacing the previous row's value
	 * for that key.
	 */
	public void createMemoCategory(DBAdapter Dbadapter) {
		if(Dbadapter.count("MemoGroup", null, null) == 0){
			ContentValues contentValues = new ContentValues();
			for(int i=0; i<context.getResources().getStringArray(R.array.memo_group).length; i++){
				contentValues.put("GUIDKey", UUID.randomUUID().toString());
				contentValues.put("ModifyTime", System.currentTimeMillis());
				contentValues.put("Title", context.getResources().getStringArray(R.array.memo_group)[i]);
				contentValues.put("MemoType", context.getResources().getIntArray(R.array.memo_group_type)[i]);
				Dbadapter.insert_fixGuid("MemoGroup", null, contentValues);
			}
		}
	}

	/**
	 * Applies the list or viewer background from saved settings. No setting, or
	 * "default_viewer_bg_auto", picks a seasonal drawable by month: Dec to Feb bg_4, Mar to May
	 * bg_1, Jun to Aug bg_2, Sep to Nov bg_3. "none" clears the image, the four named defaults map
	 * to their drawables, and any other value is an image file name handed to drawImage. An empty
	 * setting matches neither branch and leaves both views unchanged.
	 */
	public void setBackgroundOfListNViewer(ImageView view, View viewalpha, boolean isList){
		String BgName;
		
		if(isList)
			BgName = m_FileManager.getSettingFile("ListBackground");
		else
			BgName = m_FileManager.getSettingFile("ViewerBackground");

		String AlphaColorStr = null;
		
		if(BgName == null || (BgName != null && BgName.equals("default_viewer_bg_auto"))){
            Calendar mCal = Calendar.getInstance();
            mCal.setTimeInMillis(System.currentTimeMillis());
            
			// seasonal default background
			switch((mCal.get(Calendar.MONTH)+1)){
				case 1:
				case 2:
				case 12:
					view.setImageResource(R.drawable.default_bg_4);
					break;
				case 3:
				case 4:
				case 5:
					view.setImageResource(R.drawable.default_bg_1);
					break;
				case 6:
				case 7:
				case 8:
					view.setImageResource(R.drawable.default_bg_2);
					break;
				case 9:
				case 10:
				case 11:
					view.setImageResource(R.drawable.default_bg_3);
					break;
			}
			view.setScaleType(ImageView.ScaleType.FIT_XY);

			if(isList)
				AlphaColorStr = m_FileManager.getSettingFile("ListAlphaBackground");
			else
				AlphaColorStr = m_FileManager.getSettingFile("ViewerAlphaBackground");

			// The overlay color setting is stored as a decimal integer string; without one a fixed
			// default color is used.
			if(AlphaColorStr != null){
				viewalpha.setBackgroundColor(Integer.parseInt(AlphaColorStr));
			} else {
				viewalpha.setBackgroundColor(0x76FFFFF9);
			}
		} else if(BgName != null && BgName.length() > 0){
			if(BgName.equals("none")){
				view.setImageDrawable(null);
			} else if(BgName.equals("default_viewer_bg_1")){
				view.setImageResource(R.drawable.default_bg_1);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			} else if(BgName.equals("default_viewer_bg_2")){
				view.setImageResource(R.drawable.default_bg_2);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			} else if(BgName.equals("default_viewer_bg_3")){
				view.setImageResource(R.drawable.default_bg_3);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			} else if(BgName.equals("default_viewer_bg_4")){
				view.setImageResource(R.drawable.default_bg_4);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				drawImage(BgName, view);
			}
			
			if(isList)
				AlphaColorStr = m_FileManager.getSettingFile("ListAlphaBackground");
			else
				AlphaColorStr = m_FileManager.getSettingFile("ViewerAlphaBackground");
			
			if(AlphaColorStr != null){
				viewalpha.setBackgroundColor(Integer.parseInt(AlphaColorStr));
			} else {
				viewalpha.setBackgroundColor(0x76FFFFF9);
			}
		} 
	}

	/**
	 * Rewrites a photo in place, upright. It reads the EXIF rotation, decodes a subsampled copy,
	 * rotates it by that angle and saves it as JPEG at quality 100. The EXIF data is then
	 * rewritten with normal orientation and the new width and height. Returns false when the file
	 * is missing, the rotated bitmap cannot be made, or the old file cannot be deleted.
	 */
	public static boolean SaveBitmapORIENTATION_NORMAL(String strFilePath) {
		try {
			File file = new File(strFilePath);
			
			if (!file.exists()) {
				return false;
			}

			int degree = 0;

			ExifInterface exif = null;
			try {
				exif = new ExifInterface(strFilePath);
			} catch (Exception e) {
				Log.e("AlvoVio", "Can not read EXIF Information");
			}

			if (exif != null) {
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, -1);
				// Only the three rotation tags change degree; a mirrored or missing orientation
				// leaves it at 0, and the bitmap is still passed through the matrix step with no
				// rotation.
				if (orientation != -1) {
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					}
				}
			}
			
			Log.d("AlvoVioDebug", "SaveBitmapORIENTATION_NORMAL "+degree);

			BitmapFactory.Options bfo = new BitmapFactory.Options();

			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			bfo.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(strFilePath, bfo);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			int SCALE_BASE_WIDTH = 800;
			int SCALE_BASE_HEIGHT = 800;
			int MAX_PIXEL = SCALE_BASE_WIDTH * SCALE_BASE_HEIGHT;
			// Images of 640000 pixels or more are subsampled by a power of two, with exponent
			// round(log2(longest side / 800)). A 3264x2448 photo gives log2(4.08), about 2.03, so
			// inSampleSize 4 and roughly 816x612. A 1000x700 photo gives log2(1.25), about 0.32,
			// so inSampleSize 1. A 900x600 photo is under the pixel limit and is never scaled.
			if (bfo.outHeight * bfo.outWidth >= MAX_PIXEL) {
				double DotsPerMaxs = Math.max(bfo.outHeight, bfo.outWidth);
				double TargetDoTs = Math.max(SCALE_BASE_HEIGHT, SCALE_BASE_WIDTH);
				double fScale = TargetDoTs / DotsPerMaxs;
				bfo.inSampleSize = (int) Math.pow(2, (int) Math
						.round(Math.log(fScale) / Math.log(0.5)));
			}

			bfo.inJustDecodeBounds = false;
			bfo.inPurgeable = false;
			bfo.inDither = true;

			bitmap = BitmapFactory.decodeFile(strFilePath, bfo);
			if (bitmap != null) {
				Matrix m = new Matrix();
				m.reset();
				m.setRotate(degree, bitmap.getWidth(), bitmap.getHeight());

				try {
					Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), m, true);
					if (bitmap != b2) {
						bitmap.recycle();
						bitmap = b2;
					}
				} catch (Exception e) {
					Log.e("AlvoVio", "Can not Create Bitmap");
					return false;
				}
			}
			
			if (!file.delete()) {
				bitmap.recycle();
				return false;
			}
			// The file is deleted and recreated before writing; the ExifInterface opened earlier
			// on the same path then writes the updated tags into the new JPEG through
			// saveAttributes.
			if (file.createNewFile()) {
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				exif.setAttribute(ExifInterface.TAG_ORIENTATION,
						String.valueOf(ExifInterface.ORIENTATION_NORMAL));
				exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH,
						String.valueOf(bitmap.getHeight()));
				exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH,
						String.valueOf(bitmap.getWidth()));
				exif.saveAttributes();
				bitmap.recycle();
				return true;
			} else
				return false;
		} catch (Exception e) {
			Log.e("AlvoVio", "SaveBitmapORIENTATION_NORMAL error");
		}
		return false;
	}

	/**
	 * Decodes a file at most about 800 pixels on its longest side, using the same power-of-two
	 * subsampling as SaveBitmapORIENTATION_NORMAL, and rotates it upright per EXIF. The file
	 * itself is not changed. Returns null for a missing file or any exception. If rotation fails,
	 * the unrotated bitmap is returned.
	 */
	public static Bitmap SafeDecodeBitmapFile(String strFilePath) {
		Bitmap bitmap = null;
		try {
			File file = new File(strFilePath);

			if (!file.exists()) {
				return null;
			}
			BitmapFactory.Options bfo = new BitmapFactory.Options();

			bfo.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(strFilePath, bfo);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			int SCALE_BASE_WIDTH = 800;
			int SCALE_BASE_HEIGHT = 800;
			int MAX_PIXEL = SCALE_BASE_WIDTH * SCALE_BASE_HEIGHT;
			if (bfo.outHeight * bfo.outWidth >= MAX_PIXEL) {
				double DotsPerMaxs = Math.max(bfo.outHeight, bfo.outWidth);
				double TargetDoTs = Math.max(SCALE_BASE_HEIGHT, SCALE_BASE_WIDTH);
				double fScale = TargetDoTs / DotsPerMaxs;
				bfo.inSampleSize = (int) Math.pow(2, (int) Math
						.round(Math.log(fScale) / Math.log(0.5)));
			}

			bfo.inJustDecodeBounds = false;
			bfo.inPurgeable = false;
			bfo.inDither = true;

			bitmap = BitmapFactory.decodeFile(strFilePath, bfo);
			
			int degree = 0;

			ExifInterface exif = null;
			try {
				exif = new ExifInterface(strFilePath);
			} catch (Exception e) {
				Log.e("AlvoVio", "Can not read EXIF Information");
				e.printStackTrace();
			}

			if (exif != null) {
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, -1);
				if (orientation != -1) {
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					}
				}
			}			
			
			// Unlike SaveBitmapORIENTATION_NORMAL, the matrix step is skipped entirely when no
			// rotation is needed.
			if (degree != 0 && bitmap != null) {
				Matrix m = new Matrix();
				m.reset();
				m.setRotate(degree, bitmap.getWidth(), bitmap.getHeight());

				try {
					Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), m, true);
					if (bitmap != b2) {
						bitmap.recycle();
						bitmap = b2;
					}
				} catch (Exception e) {
					Log.e("AlvoVio", "GetRotatedBitmap error");
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	/**
	 * Shows an image from the image folder center-cropped. When decoding fails and the file is
	 * gone, any background setting that still names it is reset to "", which
	 * setBackgroundOfListNViewer then treats as leaving the view unchanged. A file that exists but
	 * cannot be decoded keeps its setting.
	 */
	private void drawImage(String path, ImageView view){
		Bitmap BgImage;

		BgImage = SafeDecodeBitmapFile(CalculUtils.IMAGE_PATH + path);
		
		if(BgImage != null){
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setImageBitmap(BgImage);
		} else {
			File file = new File(CalculUtils.IMAGE_PATH + path);
			if(!file.exists()){
				if(path.equals(m_FileManager.getSettingFile("ListBackground")))
					m_FileManager.setSettingFile("ListBackground", "");
				if(path.equals(m_FileManager.getSettingFile("ViewerBackground")))
					m_FileManager.setSettingFile("ViewerBackground", "");
			}
		}
	}
	
	/**
	 * Maps levels 1 to 4 onto "A" to "D"; any other id gives "".
	 */
	public String getLevel(int id){
		String level = "";
		
		switch(id){
			case 1:
				level = "A";
				break;
			case 2:
				level = "B";
				break;
			case 3:
				level = "C";
				break;
			case 4:
				level = "D";
				break;
		}
		
		return level;
	}

	/**
	 * Maps statuses 1 to 4 onto the plan, processing, complete and cancel icons; any other id
	 * gives 0.
	 */
	public int getStatusResId(int id){
		int resid = 0;
		
		switch(id){
			case 1:
				resid = R.drawable.icon_status_plan;
				break;
			case 2:
				resid = R.drawable.icon_status_processing;
				break;
			case 3:
				resid = R.drawable.icon_status_complete;
				break;
			case 4:
				resid = R.drawable.icon_status_cancel;
				break;
		}
		
		return resid;
	}
	
	/**
	 * Byte copy that overwrites destFileName. It returns at once when both names are equal
	 * ignoring case, so a file is never opened for reading and writing at the same time. Errors
	 * are only printed. The Handler-reporting copyFile above is a different overload.
	 */
	public static void copyFile(String srcFileName, String destFileName){
		if(srcFileName.equalsIgnoreCase(destFileName)){
			return;
		}
		
		InputStream in = null;
		OutputStream out = null;
		try
		{
		     File inFile = new File(srcFileName);
		     File outFile = new File(destFileName);
		     in = new FileInputStream(inFile);
		     out = new FileOutputStream(outFile);
		     byte[] buf = new byte[4096];
		     int len;
		     while ((len = in.read(buf)) > 0){
		          out.write(buf, 0, len);
		     }
		     in.close();
		     out.close();
		}
		catch (FileNotFoundException ex)
		{
		     ex.printStackTrace();
		}
		catch (IOException ex)
		{
		     ex.printStackTrace();
		}
		finally
		{
		     try { if (in != null) in.close(); } catch (IOException ex) {}
		     try { if (out != null) out.close(); } catch (IOException ex) {}
		}
	}
	
	/**
	 * Queries the display name for a content Uri; con must be an Activity because of the cast.
	 * Returns null when the query finds no row.
	 */
	public static String getNameInUri(Context con, Uri contentUri) {		
		String res = null;
		String[] proj = { MediaStore.Images.Media.DISPLAY_NAME };
		
		Cursor cursor = ((Activity) con).getContentResolver().query(contentUri,	proj, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);			
			res = cursor.getString(column_index);
		}
		if (cursor != null)
			cursor.close();
		
		return res;
	}
	
	/**
	 * Same query pattern for the DATA column, which holds a file path for media-store Uris.
	 */
	public static String getUriPath(Context con, Uri contentUri) {		
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		
		Cursor cursor = ((Activity) con).getContentResolver().query(contentUri,	proj, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);			
			res = cursor.getString(column_index);
		}
		if (cursor != null)
			cursor.close();
		
		return res;	
	}

	/**
	 * Same query pattern for the row _ID.
	 */
	public static String getUriId(Context con, Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media._ID };
		
		Cursor cursor = ((Activity) con).getContentResolver().query(contentUri, proj, null, null, null);
		
		if(cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			res = cursor.getString(column_index);
		}
		cursor.close();
		
		return res;
	}

	/**
	 * The camera app writes the full-size photo to imageCaptureUri.
	 */
	public static Intent doTakePhotoAction(Uri imageCaptureUri) {
		Intent intent = new Intent();                       
		
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
	    return intent;
	}

	public static Intent doTakeAlbumAction() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);

		return intent;
	}

	/**
	 * The Uri argument is not placed on the intent, so the camera app decides where the video is
	 * stored.
	 */
	public static Intent doTakeVideoAction(Uri imageCaptureUri) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		return intent;
	}

	public static Intent playMediaFile(Uri mediaCaptureUri, String MediaType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(mediaCaptureUri, MediaType);
		
		return intent;
	}
	
	/**
	 * Replaces the Activity window's attributes with fresh ones that dim whatever is behind it to
	 * 55 percent.
	 */
	public static void setBackgroundDim(Context con){
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.55f;

		((Activity)con).getWindow().setAttributes(lpWindow);
	}
	
	/**
	 * Rewrites image folders in HTML. It takes the directory part of the first img tag's src, up
	 * to and including the last "/", and replaces every occurrence of it in the whole text with
	 * newPath. For src "/sd/app/img/x.jpg" every "/sd/app/img/" becomes newPath. replaceAll reads
	 * that directory as a regular expression.
	 */
	public static String changeImagePath(String src, String newPath) {
		Pattern nonValidPattern = Pattern.compile(
				"<img[^>]*src=[\"']?([^>\"']+)[\"']?[^>]*>", Pattern.CASE_INSENSITIVE
				);
        
		Matcher matcher = nonValidPattern.matcher( src );
        if(matcher.find()){
        	String mypath = matcher.group(1);
        	mypath = mypath.substring(0,mypath.lastIndexOf("/")+1);
        	src = src.replaceAll(mypath, newPath);
        }
        return src;
	}
	
	/**
	 * Replaces the full src of the first img tag whose src ends with imgfilename, and every other
	 * occurrence of it, with newPath; "/sd/img/a.jpg" becomes the uploaded URL. imgfilename is
	 * inserted into the pattern unescaped, so "." matches any character.
	 */
	public static String blogImagePath(String src, String imgfilename, String newPath) {
		Pattern nonValidPattern = Pattern.compile(
				"<img[^>]*src=[\"']?([^>\"']+" + imgfilename + ")[\"']?[^>]*>", Pattern.CASE_INSENSITIVE
				);
        
		Matcher matcher = nonValidPattern.matcher( src );
        if(matcher.find()){
        	String mypath = matcher.group(1);
        	src = src.replaceAll(mypath, newPath);
        }
        return src;
	}

	/**
	 * Removes the first img tag whose src ends with imgfilename, and any identical tag, from the
	 * HTML; the whole tag text is used as the replaceAll pattern.
	 */
	public static String clearImagePath(String src, String imgfilename) {
		Pattern nonValidPattern = Pattern.compile(
				"(<img[^>]*src=[\"']?[^>\"']+" + imgfilename + "[\"']?[^>]*>)", Pattern.CASE_INSENSITIVE
				);
        
		Matcher matcher = nonValidPattern.matcher( src );
        if(matcher.find()){
        	String mypath = matcher.group(1);
        	src = src.replaceAll(mypath, "");
        }
        return src;
	}
	
	/**
	 * Deletes each file in the receive folder that DBAdapter.SafeToDeleteImage approves; the
	 * caller's adapter must already be open and stays open.
	 */
	public static void DeleteUnusedReceiveImage(DBAdapter Dbadapter){
		File ReceiveImageDir = new File(CalculUtils.RECEIVEFOLDER_PATH);
		File[] ImageFiles = ReceiveImageDir.listFiles();
		if(ImageFiles == null)
			return;
		for(int i=0; i<ImageFiles.length; i++){
			File eachFile = new File(ImageFiles[i].getPath());
			if(Dbadapter.SafeToDeleteImage(eachFile.getName())){
				eachFile.delete();
			}
		}
	}

	/**
	 * Same sweep over the image folder, using its own adapter that is opened and closed here.
	 */
	public void DeleteUnusedImage(){
		DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		Dbadapter.open();

		File ImageDir = new File(CalculUtils.IMAGE_PATH);
		File[] ImageFiles = ImageDir.listFiles();

		if(ImageFiles != null){
			for(int i = 0; i < ImageFiles.length; i++) {
				File eachFile = new File(ImageFiles[i].getPath());
				if (Dbadapter.SafeToDeleteImage(eachFile.getName())) {
					eachFile.delete();
				}
			}
		}
		
		Dbadapter.close();
	}
	
	/**
	 * Opens a share chooser for one entry. The HTML body starts with a date header: a date range
	 * for Category 1 when both dates are set, or the start date for Category 2. Then come
	 * Title_html, the map address and fixed download text. Existing photos and the map image are
	 * attached as file Uris, and their img tags are removed from the body. An unknown GUID still
	 * opens the chooser with an empty body.
	 */
	public void sendEMAILnEVERNOTE(String Guid) {
		int mCategory = 0;
		long m_start_date = 0L;
		long m_end_date = 0L;
		int m_isSetTime = 0;
		boolean m_isLunar = false;
		String titleStrHtml="";
		String[] contentImages = new String[0];
		String mapImage = null;
		Cursor cursor = null;
		Calendar tempCal = Calendar.getInstance();
		
		DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		Dbadapter.open();

		cursor = Dbadapter.selectActivity(Guid);
		 if(cursor != null){
			 int cnt = cursor.getCount();

			 if(cnt > 0){
				 cursor.moveToFirst();
				 
				 if(cursor.getInt(cursor.getColumnIndex("Lunar")) == 0) {
					 m_isLunar = false;
				 } else {
					 m_isLunar = true;
				 }
				 
				 mCategory = cursor.getInt(cursor.getColumnIndex("Category"));
				 m_start_date = cursor.getLong(cursor.getColumnIndex("StartDate"));
				 m_end_date = cursor.getLong(cursor.getColumnIndex("EndDate"));

                 switch(mCategory){
                 	case 1:
                 		if(m_start_date != 0L && m_end_date != 0L){
                 			m_isSetTime = cursor.getInt(cursor.getColumnIndex("SetTime"));
	                         titleStrHtml = "<p><b>" + CalculUtils.getDateStr(context, m_start_date, 
	                        		 m_end_date, 
	                        		 m_isSetTime, m_isLunar);
	                         titleStrHtml += "</b></p><br><br>";
                 		}
                 		break;

                     case 2:
                         tempCal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));

                         titleStrHtml = "<p><b>" + CalculUtils.getDateString(context, tempCal.getTimeInMillis(), 
                                 false, true, true, true, true, false);
                         titleStrHtml += "</b></p><br><br>";
                         break;

                 	default:
                 		break;
                 }
                 
                 titleStrHtml += cursor.getString(cursor.getColumnIndex("Title_html"));
                 titleStrHtml += "<br><br>";
                 
                 if(cursor.getString(cursor.getColumnIndex("PhotoName")) != null){
                	 contentImages = cursor.getString(cursor.getColumnIndex("PhotoName")).split(";");
                 }
                 
                 if(cursor.getString(cursor.getColumnIndex("MapAddress")) != null){
                	 titleStrHtml += "<p><b>" + context.getString(R.string.st_map) + "</b> : " 
                			 + cursor.getString(cursor.getColumnIndex("MapAddress")) + "</p><br><br>";
                 }
                 if(cursor.getString(cursor.getColumnIndex("Map")) != null){
                	 mapImage = cursor.getString(cursor.getColumnIndex("Map"));
                 }
                 
                 titleStrHtml = titleStrHtml + context.getString(R.string.st_send_message_info) + "<br>"
                 		+ "Android:" + "https://play.google.com/store/apps/details?id=com.AlvoVio" + "<br>"
                 		+ "IOS:" + "https://itunes.apple.com/us/app/alvovio/id647771968";
			 }
			 
			 cursor.close();
		 }
		 
		 Dbadapter.close();

//Send to EMail & Evernote
		 Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		 
		 intent.setType("text/html");
		 intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + 
				 CalculUtils.getDateString(context, System.currentTimeMillis(), 
                         false, true, true, true, true, true));
		 final ArrayList<Uri> emailUris = new ArrayList<Uri>();

         // Only files that exist are attached and stripped from the body; img tags for missing
         // files stay in the HTML.
         for(String file : contentImages){
             if(file!=null && file.length()>0){
                 File fileIn = new File(CalculUtils.IMAGE_PATH+file);
                 if(fileIn.exists()){
					titleStrHtml = clearImagePath(titleStrHtml, file);
                     Uri u = Uri.fromFile(fileIn);
                     emailUris.add(u);
                 }
             }
         }
         
         if(mapImage!=null && mapImage.length()>0){
             File fileIn = new File(CalculUtils.IMAGE_PATH+mapImage);
             if(fileIn.exists()){
            	 titleStrHtml = clearImagePath(titleStrHtml, mapImage);
                 Uri u = Uri.fromFile(fileIn);
                 emailUris.add(u);
             }
         }

		 // Round-trips the HTML through an EditText so Linkify can turn plain URLs and e-mail
		 // addresses into links before the text is turned back into styled HTML.
		 EditText tmpText = new EditText(context);
		 tmpText.setText(Html.fromHtml(titleStrHtml));
		 Linkify.addLinks(tmpText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		 intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Html.toHtml(tmpText.getText()))); 
		 
		 intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, emailUris);
		 context.startActivity(Intent.createChooser(intent, "Select Application."));
	}

	/**
	 * Reads the whole file with one read call into an array sized from File.length(), cast to int.
	 */
	private byte[] readFile(String src) throws Exception {
		File file = new File(src);
		InputStream in = new FileInputStream(src);
		
		byte[] bytes = new byte[(int) file.length()];
		in.read(bytes);
        in.close();
		
		return bytes;		
	}

	/**
	 * Uploads one image through the XML-RPC metaWeblog.newMediaObject call and returns the URL
	 * from the reply. Parameters are blog id, user name and password, then a struct of name, type
	 * and bits; the stored BlogId is sent as both blog id and user name. The type is always
	 * image/jpeg. Missing settings, a missing file or any error return "".
	 */
	private String NewMediaObjectTask(String mediaUrl) {
		String rtnStr = "";
		
		String BlogServer = m_FileManager.getSettingFile("BlogServer");
		String BlogID = m_FileManager.getSettingFile("BlogId");
		String BlogPasswd = m_FileManager.getSettingFile("BlogPassword");

		if(BlogServer == null || BlogID == null || BlogPasswd == null)
			return rtnStr;

		File tmpfile = new File(mediaUrl);
		if(!tmpfile.exists())
			return rtnStr;

		XMLRPCClient client = new XMLRPCClient(BlogServer);
		Vector<Serializable> params = new Vector<Serializable>();

		params.addElement(BlogID);
		params.addElement(BlogID);
		params.addElement(BlogPasswd);

		try {
			Hashtable<String, Serializable> hashtable 
				= new Hashtable<String, Serializable>();
			hashtable.put("name", tmpfile.getName());
			hashtable.put("type", "image/jpeg");
			hashtable.put("bits", readFile(mediaUrl));
			params.addElement( hashtable );
			
			Object result = client.callEx("metaWeblog.newMediaObject", params.toArray());
			HashMap<String, Object> contactHash = (HashMap<String, Object>) result;
			rtnStr = (String) contactHash.get("url");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtnStr;
	}
	
	/**
	 * Publishes one entry as a blog post and returns "" on success or an error text. The post
	 * title is the first non-blank line of Title. The body is the start-date header for Category
	 * 2, Title_html, the map address and an img tag for the map. Each photo and the map are
	 * uploaded, and their img tags either point at the returned URL or are removed when the upload
	 * fails. Photo img tags must already be in Title_html for blogImagePath to find them.
	 */
	private String NewPostTask(String Guid){

		Log.d("AlvoVioDebug", "NewPostTask "+Guid);
		String tmpStr; 
		String title = "";
		int mCategory = 0;
		String rtnStr = "";
		String titleStrHtml="";
		String[] contentImages = new String[0];
		String mapImage = null;
		Cursor cursor = null;
		Calendar tempCal = Calendar.getInstance();

		String BlogServer = m_FileManager.getSettingFile("BlogServer");
		String BlogID = m_FileManager.getSettingFile("BlogId");
		String BlogPasswd = m_FileManager.getSettingFile("BlogPassword");

		if(BlogServer == null || BlogID == null || BlogPasswd == null){
			rtnStr = context.getString(R.string.st_toast_blog_posting_setting_error);
			return rtnStr;
		}
		
		DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		Dbadapter.open();

		cursor = Dbadapter.selectActivity(Guid);
		 if(cursor != null){
			 int cnt = cursor.getCount();

			 if(cnt > 0){
				 cursor.moveToFirst();

				 mCategory = cursor.getInt(cursor.getColumnIndex("Category"));

                 switch(mCategory){
                     case 2:
                         tempCal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));

                         titleStrHtml = "<p><b>" + CalculUtils.getDateString(context, tempCal.getTimeInMillis(), 
                                 false, true, true, true, true, false);
                         titleStrHtml += "</b></p><br><br>";
                 		break;
                 }

				 tmpStr = cursor.getString(cursor.getColumnIndex("Title"));
				 title = tmpStr;
				 
				String[] titles = tmpStr.split("[\r\n\u00a0]");
				
				for(int j=0; j<titles.length; j++){
					String titleTemp = titles[j];
					
					titleTemp = titleTemp.trim();
					
					if(titleTemp.length()>0){
						title = titleTemp;
						break;
					}
				}

				titleStrHtml += cursor.getString(cursor.getColumnIndex("Title_html"));
				titleStrHtml += "<br><br>";
                 
				if(cursor.getString(cursor.getColumnIndex("PhotoName")) != null){
					contentImages = cursor.getString(cursor.getColumnIndex("PhotoName")).split(";");
				}
				if(cursor.getString(cursor.getColumnIndex("MapAddress")) != null){
					titleStrHtml += "<p><b>" + context.getString(R.string.st_map) + "</b> : " 
							+ cursor.getString(cursor.getColumnIndex("MapAddress")) + "</p><br><br>";
				}
				if(cursor.getString(cursor.getColumnIndex("Map")) != null){
					mapImage = cursor.getString(cursor.getColumnIndex("Map"));
					titleStrHtml = titleStrHtml + "<p><img src='" + CalculUtils.IMAGE_PATH + mapImage + "'></p><br><br>";
				}
			 }
			 
			 cursor.close();
		 }
		 
		 Dbadapter.close();

		 for(String file : contentImages){
             if(file!=null && file.length()>0){
                 File fileIn = new File(CalculUtils.IMAGE_PATH+file);
                 if (fileIn.exists()) {
                	 String rtnImageSrc = NewMediaObjectTask(CalculUtils.IMAGE_PATH + file);
                	 // != compares references; every failure path of NewMediaObjectTask returns
                	 // the same "" literal, so only a URL from the server takes the rewrite
                	 // branch.
                	 if(rtnImageSrc != ""){
                		 titleStrHtml = blogImagePath(titleStrHtml, file, rtnImageSrc);
                	 } else {
                		 titleStrHtml = clearImagePath(titleStrHtml, file);
                	 }
                 }
             }
         }

         if(mapImage !=null && mapImage.length()>0){
             File fileIn = new File(CalculUtils.IMAGE_PATH+mapImage);
             if (fileIn.exists()) {
            	 String rtnImageSrc = NewMediaObjectTask(CalculUtils.IMAGE_PATH + mapImage);
            	 if(rtnImageSrc != ""){
            		 titleStrHtml = blogImagePath(titleStrHtml, mapImage, rtnImageSrc);
            	 } else {
            		 titleStrHtml = clearImagePath(titleStrHtml, mapImage);
            	 }
             }
         }
		
		XMLRPCClient client = new XMLRPCClient(BlogServer);
		Vector<Serializable> params = new Vector<Serializable>();

		params.addElement(BlogID);
		params.addElement(BlogID);
		params.addElement(BlogPasswd);
		
		 EditText tmpText = new EditText(context);
		 tmpText.setText(Html.fromHtml(titleStrHtml));
		 Linkify.addLinks(tmpText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		 // Linkified and turned back into HTML, as in sendEMAILnEVERNOTE, before it becomes the
		 // post description.
		 titleStrHtml = Html.toHtml(tmpText.getText());
		 
		Hashtable<String, Serializable> hashtable 
			= new Hashtable<String, Serializable>();
		hashtable.put("title", title);
		hashtable.put("description", titleStrHtml);
		hashtable.put("tags", "");
		hashtable.put("categories", "");
		params.addElement( hashtable );
		// The final true argument of metaWeblog.newPost asks for the post to be published.
		params.add(true);

		try {
			client.callEx("metaWeblog.newPost", params.toArray());
		} catch (XMLRPCException e) {
			// Only XMLRPCException is caught; its message becomes the result that blogPost reports
			// as an error.
			rtnStr = e.getMessage();
			Log.d("AlvoVioDebug", rtnStr);
		}
		
		return rtnStr;
	}
	
	/**
	 * Shows the progress dialog and runs NewPostTask on a new thread. NewPostTask's success path
	 * returns the same "" literal this reference check looks for, giving mh_blog_post_ok. Any
	 * other result is posted as mh_blog_post_err with the text as the message object.
	 */
	public void blogPost(final String Guid){
		Log.d("AlvoVioDebug", "blogPost Called "+Guid);
		mPdProgress.setMessage(context.getString(R.string.st_toast_blog_posting));
		mPdProgress.show();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String rtnStr = NewPostTask(Guid);
				if(rtnStr == ""){
					mHandler.sendEmptyMessage(G9Activity.mh_blog_post_ok);
				}else{
					Message msg = mHandler.obtainMessage(G9Activity.mh_blog_post_err, rtnStr);
					mHandler.sendMessage(msg);
				}
			}
		});
		
		thread.start();
	}
	
	/**
	 * Address-family selectors for getLocalIpAddress.
	 */
	public final static int INET4ADDRESS = 1;
	public final static int INET6ADDRESS = 2;

	/**
	 * Returns the first non-loopback address of the requested family, walking interfaces and their
	 * addresses in the order the system gives them. Returns null when none is found, on a
	 * SocketException, or for an unknown type value.
	 */
	public static String getLocalIpAddress(int type) {
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();

	                if (!inetAddress.isLoopbackAddress()) {
	                	
	        	        switch(type){
		        	        case INET4ADDRESS:
			                    if(inetAddress instanceof Inet4Address){
			                        return inetAddress.getHostAddress().toString();
			                    }
			                    break;
		        	        case INET6ADDRESS:
			                    if(inetAddress instanceof Inet6Address){
			                        return inetAddress.getHostAddress().toString();
			                    }
			                    break;
	        	        }
	                }
	            }
	        }
	    } catch (SocketException ex) {
	    }
	    
		return null;
	}
	
	/**
	 * Merges a sync zip stored by name in the app folder on external storage. After at least one
	 * entry is unzipped into the remote sync folder, the unzipped planner database is copied over
	 * the temp box database. An adapter opened on that copy merges it through mergeSyncDB with the
	 * main database path, and the copied file is deleted. Attachments are then moved into the
	 * media folders. The zip is always deleted and the adapter closed. The local sync base time is
	 * not updated here.
	 */
	public void SyncFileMerge(String syncfilename){
		
        File dircheck = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
        		+ "/AlvoVio/");
        
        if (!dircheck.exists()) {
            dircheck.mkdirs();
        }
        
		File receivedFile = null;

		DBAdapter tgtAdapter = new DBAdapter(context, DBAdapter.m_PlannerTempBoxDB);
		
		try {
    		String DB_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
    				+"/AlvoVio/"+syncfilename;

    		receivedFile = new File(DB_PATH);

        	// receiveunzip returns false both for an unreadable zip and for I/O errors, so nothing
        	// is merged in either case.
        	if(receiveunzip(CalculUtils.SYNCFOLDER_REMOTE_PATH, receivedFile.getPath())){
        		File dbFile = context.getDatabasePath(DBAdapter.m_PlannerTempBoxDB);
        		copyFile(CalculUtils.SYNCFOLDER_REMOTE_PATH + DBAdapter.m_PlannerDB, dbFile.getPath());
        		tgtAdapter.open();
        		
        		tgtAdapter.mergeSyncDB(context.getDatabasePath(DBAdapter.m_PlannerDB).getPath());

            	dbFile.delete();
            	
            	moveDownloadedProjectAttachedFiles(CalculUtils.SYNCFOLDER_REMOTE_PATH);
        	}
    	} catch(Exception e){
    		Log.d("AlvoVioDebug", "SyncFileMerge Exception");
    		e.printStackTrace();
    	} finally{
    		if(receivedFile != null && receivedFile.exists()){
    			receivedFile.delete();
    		}
    		tgtAdapter.close();
    	}
	}
	
	/**
	 * Same merge as SyncFileMerge for an uploaded zip at an absolute path, plus recording the new
	 * sync base time. The uploaded file is deleted and widgets refreshed whether or not the merge
	 * ran. Returns the unzip result.
	 */
	public boolean doUploadedSyncfile(String uploadedSyncFileName){
        File receivedFile = new File(uploadedSyncFileName);
        Log.d("AlvoVio", "Sync File Uploaded Size : "+receivedFile.length());

		boolean resultUnzip = receiveunzip(CalculUtils.SYNCFOLDER_REMOTE_PATH, uploadedSyncFileName);
		
    	if(resultUnzip) {
    		File dbFile = context.getDatabasePath(DBAdapter.m_PlannerTempBoxDB);

    		copyFile(CalculUtils.SYNCFOLDER_REMOTE_PATH + DBAdapter.m_PlannerDB, dbFile.getPath());
    		DBAdapter tgtAdapter = new DBAdapter(context, DBAdapter.m_PlannerTempBoxDB);
    		tgtAdapter.open();
    		
    		tgtAdapter.mergeSyncDB(context.getDatabasePath(DBAdapter.m_PlannerDB).getPath());
    		
    		tgtAdapter.close();
    		
        	dbFile.delete();
    		
    		// Recording the current time means the next ZipSyncFilesNew only sends changes made
    		// after this merge.
    		setLocalSyncBaseTime(System.currentTimeMillis()+"");
    		
    		moveDownloadedProjectAttachedFiles(CalculUtils.SYNCFOLDER_REMOTE_PATH);
    	}
    	
    	receivedFile.delete();

    	WidgetUpdate();
    	return resultUnzip;
	}
	
	/**
	 * Builds the outgoing sync zip and returns its path. Database rows and media changed since the
	 * stored base time are staged and zipped flat; an unset base time reads as "0", so everything
	 * is included, and the fixed fallback is used only when the stored text is not a number. The
	 * new base time becomes the zip name but is not saved; doUploadedSyncfile saves one after a
	 * merge. The path is returned even when an I/O error stopped the zip early.
	 */
	public String ZipSyncFilesNew() throws IOException {
		long basetime = 1343874101851L;

	    try {
	        basetime = Long.valueOf(getLocalSyncBaseTime());
	    } catch (Exception e) {
	    }
	    
	    Log.d("AlvoVioDebug", "BaseTime="+basetime);
	    
	    m_SYNC_BASE_TIME = System.currentTimeMillis();
	    Log.d("AlvoVioDebug", "m_SYNC_BASE_TIME="+m_SYNC_BASE_TIME);
	    
	    Log.d("AlvoVioDebug", "DeleteUnusedImage");
	    DeleteUnusedImage();

	    String syncFileName = String.valueOf(m_SYNC_BASE_TIME);
	    
	    String zipPath = CalculUtils.SYNCFOLDER_LOCAL_PATH + syncFileName + ".ZIP";
	    
	    File dir = new File(CalculUtils.SYNCFOLDER_LOCAL_PATH);
	    if (!dir.exists()) {
	        dir.mkdirs();
	    }

	    FileInputStream fis = null;
	    
	    File zipFile = new File(zipPath);
	    FileOutputStream fos  = new FileOutputStream(zipFile);
	    ZipOutputStream zos = new ZipOutputStream(fos);

		byte[] a_byte = new byte[8192];//(word) 메모리 버퍼
		int nRead = 0; //바이트 수

	    try {
	    	File tempDBfile = context.getDatabasePath(DBAdapter.m_PlannerTempBoxDB);
	    	
	    	// Removing the old temp database makes makeSyncDB start from an empty file.
	    	if(tempDBfile.exists()) 
				tempDBfile.delete();
	    	
	    	DBAdapter tgtAdapter = new DBAdapter(context, DBAdapter.m_PlannerTempBoxDB);
	    	
	    	tgtAdapter.open();
	    	
	    	Log.d("AlvoVioDebug", " DB 복사");

	        tgtAdapter.makeSyncDB(context.getDatabasePath(DBAdapter.m_PlannerDB).getPath(), 
	        		basetime);

			// Copies the files referenced by the exported rows while the temp database is still
			// open.
			copyAttachedFilesToSendToServer(tgtAdapter);
			
			tgtAdapter.close();
			
			// Moves the temp database into the staging folder under the main database's file name,
			// so the receiving side's code finds it there; a failure is reported as Handler
			// message 14.
			copyFile(tempDBfile.getPath(), SEND_PATH_FORZIP, DBAdapter.m_PlannerDB, true, true);
			
	        File folder = new File(CalculUtils.VIDEOMEMO_PATH);
	        
	        if(!folder.exists()) folder.mkdirs();
	        
	        File[] files = folder.listFiles();
	        
			for(int i = 0; i < files.length; i++) {
				// Only media modified at or after the base time is staged.
				if(files[i].lastModified() >= basetime){
					copyFileForZip(CalculUtils.VIDEOMEMO_PATH, files[i].getName(), SEND_PATH_FORZIP, files[i].getName());	
				}
			}
			
	        folder = new File(CalculUtils.VOICEMEMO_PATH);
	        
	        if(!folder.exists()) folder.mkdirs();	        
	        files = folder.listFiles();
	        
			for(int i = 0; i < files.length; i++) {
				if(files[i].lastModified() >= basetime){
					copyFileForZip(CalculUtils.VOICEMEMO_PATH, files[i].getName(), SEND_PATH_FORZIP, files[i].getName());
				}
			}

	        folder = new File(SEND_PATH_FORZIP);
	        
	        if(!folder.exists()) folder.mkdirs();	        
	        files = folder.listFiles();
	        
			for(int i = 0; i < files.length; i++) {
			    fis = new FileInputStream(files[i]);
			    ZipEntry ze = new ZipEntry(files[i].getName());
			    ze.setTime(files[i].lastModified());
			    zos.putNextEntry(ze);
			    zos.setLevel(8);

				while((nRead = fis.read(a_byte)) != -1){
					zos.write(a_byte,0,nRead);
				}
				
		    	fis.close();
				zos.closeEntry();
			}		
			
			// Emptying the staging folder after zipping means the next run's copyFileForZip finds
			// no old copies and stages every needed file afresh.
			for(File file: files)
				file.delete();
			
			zos.close();
	    	fos.close();
	  	} catch(IOException e) {
	    	e.printStackTrace();
	  	} finally{
	  		// When the staging folder was empty fis is still null; catching Exception absorbs the
	  		// resulting NullPointerException.
	  		try { fis.close();	} catch (Exception ex) {}
	  		try { zos.close();	} catch (Exception ex) {}
	  		try { fos.close();	} catch (Exception ex) {}
	  	}

		return zipPath;
	}

	/**
	 * Stored as decimal milliseconds text; ZipSyncFilesNew parses it with Long.valueOf.
	 */
	public void setLocalSyncBaseTime(String str){
		m_FileManager.setSettingFile("sync_base_time", str);
	}
	
	public String getLocalSyncBaseTime(){
		String rtnStr = m_FileManager.getSettingFile("sync_base_time");
		if(rtnStr == null) rtnStr = "0";
		return rtnStr;
	}

	public void setRemoteSyncNick(String nickname){
		// Writes only when the name differs ignoring case, so a change in letter case alone is not
		// saved.
		if(!nickname.equalsIgnoreCase(getRemoteSyncNick())){
			m_FileManager.setSettingFile("sync_remote_nick", nickname);
		}
	}
	
	public String getRemoteSyncNick(){
		String rtnStr = m_FileManager.getSettingFile("sync_remote_nick");
		if(rtnStr == null) rtnStr = "";
		return rtnStr;
	}

	public void setLocalSyncNick(String nickname){
		m_FileManager.setSettingFile("sync_local_nick", nickname);
	}
	
	public String getLocalSyncNick(){
		String rtnStr = m_FileManager.getSettingFile("sync_local_nick");
		if(rtnStr == null) rtnStr = "";
		return rtnStr;
	}
	
	/**
	 * Base64 of the string's default-charset bytes, e.g. "ab" gives "YWI="; trim removes the line
	 * break that the DEFAULT flag appends. Null is treated as "".
	 */
	public String get_NICKNAME_ENCODED(String anick){
		if(anick == null) anick = "";
		return Base64.encodeToString(anick.getBytes(),Base64.DEFAULT).trim();
	}
		
	/**
	 * Inverse of get_NICKNAME_ENCODED, decoding to a string with the default charset; null gives
	 * "".
	 */
	public String get_NICKNAME_DECODED(String NICKNAME_ENCODED){
		if(NICKNAME_ENCODED == null) return "";
		return new String(Base64.decode(NICKNAME_ENCODED.getBytes(),Base64.DEFAULT));
	}
}
