/*
 * Decodes a raw identity card read buffer into text fields and a photo bitmap. The byte-array
 * constructor turns 256 bytes starting at offset 29 into UTF-16 characters and slices them into
 * fixed-width fields such as name, codes, dates, address and number. It then passes the following
 * 1024 bytes through Wlt2bmp.picUnpack to build a 102 by 126 RGB bitmap. The int constructor
 * builds an item that carries only an error code, and getSexStr and getNationStr turn the stored
 * codes into display text.
 */
package com.brisara.client;

import android.graphics.Bitmap;

import com.brisara.tools.Tool;
import com.lzw.qlhs.Wlt2bmp;

public class IdCardItem {
	
	/**
	 * Indexed through getSexStr, not by the raw code: code 1 maps to index 2 and code 2 maps to
	 * index 1.
	 */
	private static final String GENDERS[] = {"未知", "女", "男", "未说明"};
	/**
	 * getNationStr reads the entry at code minus one, so code "01" gives the first entry.
	 */
	private static final String NATIONS[] = {
		"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
		"满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳",
		"佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇", "克尔克孜",
		"土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯",
		"阿昌", "普米", "塔吉克", "怒", "乌兹别克", "俄罗斯", "鄂温克",
		"德昂", "保安", "裕固", "京", "塔塔尔", "独龙", "鄂伦春", "赫哲",
		"门巴", "珞巴", "基诺"
	};
	
	/**
	 * Number of header bytes decoded as UTF-16, which gives 128 characters; the constructor uses
	 * the first 110 of them.
	 */
	private final int HEAD_INFO_LEN = 256;
	private final int PIC_BITMAP_LEN = 1024;
	/**
	 * Offset in the card buffer where the text header starts; the photo data follows at 29 + 256 =
	 * 285.
	 */
	private final int DATA_PTR = 29;
	
	public int result_code;// 错误代码
	
	boolean is_valid;
	// 有效性标志，true表示身份证数据有效，false表示身份证数据无效。
	// 只有isValid为true时，身份证的除resultCode以外的数据才有大致实际意义。
	
	public String name;// 姓名
	public String sex_code;// 性别代码，0：未知；1：男；2：女；9：未说明。
	public String nation_code;// 民族代码，1：汉
	public String birth_year, birth_month, birth_day; // 出生年月日
	public String address;// 地址
	public String id_num; // 身份证号码
	public String sign_office; // 签发机关
	public String useful_s_date_year, useful_s_date_month, useful_s_date_day; // 有效起始日期
	public String useful_e_date_year, useful_e_date_month, useful_e_date_day; // 有效结束日期
	

	
	public Bitmap picBitmap; // 照片Bitmap
	
	public String useful_s_date; // 有效起始日期和结束日期
	public String useful_e_date;
		
	public String getSexStr(String sexCode) {
		int sex_index = 0;
		// Any code other than 1, 2, 0 or 9 falls through to index 0.
		if (sexCode.equals("1"))sex_index = 2;
		else if (sexCode.equals("2"))sex_index = 1;
		else if (sexCode.equals("0"))sex_index = 0;
		else if (sexCode.equals("9"))sex_index = 3;
		return GENDERS[sex_index];		
	}
	public String getNationStr(String nationCode) {
		// Integer.valueOf throws NumberFormatException on non-numeric text, and a code of 0 or one
		// above the table size throws ArrayIndexOutOfBoundsException.
		int nation_index = Integer.valueOf(nationCode) - 1;
		return NATIONS[nation_index];		
	}
	
	public IdCardItem(int errCode) {
		result_code = errCode;
		is_valid = false;
		name = null;
		sex_code = null;
		nation_code = null;
		birth_year = null; birth_month = null; birth_day = null;
		address = null;
		id_num = null;
		sign_office = null;
		useful_s_date_year = null; useful_s_date_month = null; useful_s_date_day = null;
		useful_e_date_year = null; useful_e_date_month = null; useful_e_date_day = null;
		picBitmap = null;
		useful_s_date = null;
		useful_e_date = null;
	}
	
	public IdCardItem(byte[] card_data) {
		// 512 chars is more than the 128 characters decodeUnicode can produce.
		char[] msgStr= new char[512];
		// Stays 1 if text decoding throws, for example when card_data is shorter than 285 bytes;
		// is_valid then stays false and every field stays null.
		result_code = 1;
		try {
			decodeUnicode(card_data, msgStr);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		result_code = 0;
		is_valid = true;
		// Null when picUnpack does not return 1.
		picBitmap = picDecode(card_data);
		// Fixed character columns, copied without trimming: for example birth_year occupies chars
		// 18..21 and id_num occupies chars 61..78.
		name = String.copyValueOf(msgStr, 0, 15);
		sex_code = String.copyValueOf(msgStr, 15, 1);
		nation_code = String.copyValueOf(msgStr, 16, 2);
		birth_year = String.copyValueOf(msgStr, 18, 4);
		birth_month = String.copyValueOf(msgStr, 22, 2);
		birth_day = String.copyValueOf(msgStr, 24, 2);
		address = String.copyValueOf(msgStr, 26, 35);
		id_num = String.copyValueOf(msgStr, 61, 18);
		sign_office = String.copyValueOf(msgStr, 79, 15);
		useful_s_date_year = String.copyValueOf(msgStr, 94, 4);
		useful_s_date_month = String.copyValueOf(msgStr, 98, 2);
		useful_s_date_day = String.copyValueOf(msgStr, 100, 2);
		useful_s_date = String.copyValueOf(msgStr, 94, 8);	// YYYYMMDD
		useful_e_date_year = String.copyValueOf(msgStr, 102, 4);
		useful_e_date_month = String.copyValueOf(msgStr, 106, 2);
		useful_e_date_day = String.copyValueOf(msgStr, 108, 2);
		useful_e_date = String.copyValueOf(msgStr, 102, 8); // YYYYMMDD
	}

	private void decodeUnicode(byte[] msg, char[] msg_str) throws Exception {
		byte[] newmsg = new byte[258];
		// Prepends the FF FE byte order mark so the UTF-16 decoder reads the bytes that follow as
		// little-endian.
		newmsg[0] = (byte) 0xff;
		newmsg[1] = (byte) 0xfe;
		
		for (int i = 0; i < HEAD_INFO_LEN; i++)
			newmsg[i+2] = msg[i+DATA_PTR];		
		String s = new String(newmsg, "UTF-16");
		for (int j = 0; j < s.toCharArray().length; j++)
			msg_str[j] = s.toCharArray()[j];		
	}


	private byte[] getPicData(byte[] card_data) {
		int start_ptr = HEAD_INFO_LEN + DATA_PTR;
		byte[] wlt_data = new byte[PIC_BITMAP_LEN];
		// Throws if card_data is shorter than 285 + 1024 = 1309 bytes.
		System.arraycopy(card_data, start_ptr, wlt_data, 0, PIC_BITMAP_LEN);
		return wlt_data;
	}


	private Bitmap getPicBitmap(byte[] pic_src) {
		// Scratch buffer for the unpacked image; only the first 102 * 126 * 3 = 38556 bytes are
		// kept.
		byte[] tmp_data = new byte[40960];
		int wlt_res = Wlt2bmp.picUnpack(pic_src, tmp_data);
		if (wlt_res != 1) {
			return null;
		}
		byte[] bmp_data = new byte[102 * 126 * 3];
		System.arraycopy(tmp_data, 0, bmp_data, 0, 102 * 126 * 3);
		// Passes 3 bytes per pixel for an image 102 wide and 126 high.
		return Tool.createRgbBitmap(bmp_data, 102, 126);
	}


	private Bitmap picDecode(byte[] card_data) {
		byte[] wlt_data = getPicData(card_data);
		return getPicBitmap(wlt_data);
	}

}
