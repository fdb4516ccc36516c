/*
 * Mutable record of one dated entry, with public fields and no behavior.
 */
package com.AlvoVio.Utils;

public class AnniversaryInfo {
	public String	guid	= null;
	public String	title	= null;
	public int		category;
	public long		date;
	public int		lunar;
}
