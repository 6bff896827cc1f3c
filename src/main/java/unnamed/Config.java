/*
 * Loads a text resource and reads settings from it as key=value lines. parseConfig gets the whole
 * text through readText, which reads the bytes with readBytes and decodes them as UTF-8 or
 * ISO8859-1, then finds each key with getValue. The array helpers split a value on commas and turn
 * the pieces into numbers through parseInt or parseByte, which give 0 for bad input. Results land
 * in public static fields, so they stay null until parseConfig has run.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Displayable;

public final class Config {
	/**
	 * Filled by parseConfig; null before it runs or when the matching key is absent.
	 */
	public static String[] logos;
	public static short[] logoTime;
	public static int[] bgColors;
    public static Displayable currentScreen = null;

    public static final void parseConfig(final String url) {
        final String data = readText(url);
        // most keys are read but their values are not kept
        getValue(data, "addMenu");
        getValue(data, "addMenuLink");
        // getValue needs the exact text key= at the start of a line, so the key logo never picks
        // up a logoTime= line.
        logos = getStringArray(data, "logo");
        logoTime = getShortArray(data, "logoTime");
        // Takes the text between aboutus: and the next aboutusEnd, which may span several lines.
        getBetween(data, "aboutus:", "aboutusEnd");
        getByte(data, "mode");
        getStringArray(data, "smsCommand");
        getValue(data, "smsPrefix");
        getValue(data, "smsPhoneNum");
        getValue(data, "smsMsg");
        getValue(data, "gameId");
        getValue(data, "cpId");
        getValue(data, "channelId");
        // price, sendTimes and needCount must be present and decimal. Integer.parseInt of null or
        // of a non-number throws NumberFormatException out of parseConfig, and so does a hex value
        // such as 0x10, unlike Config.parseInt. logos and logoTime are already set at that point.
        Integer.parseInt(getValue(data, "price"));
        // Here the colour list is fetched first and then split, and hex items are accepted:
        // 0xFFFFFF,0 gives {16777215, 0}.
        bgColors = getIntArray(getValue(data, "logoBgColor"),",");
        Integer.parseInt(getValue(data, "sendTimes"));
        Integer.parseInt(getValue(data, "needCount"));
    }
    public static final String readText(String fileName) {
    	byte[] buf=null;
        if(fileName == null || fileName.equals("")){
            return null;
        }
        if((buf=readBytes(fileName))==null){
            System.out.println(fileName+"文件不存在");
            return null;
        }
        String text = null;
        // A leading EF BB BF byte-order mark selects UTF-8; anything else is decoded as ISO8859-1,
        // one character per byte. The test needs more than three bytes, so a file holding only the
        // mark takes the ISO8859-1 path.
        if(buf.length>3 && buf[0] ==(byte)0xef && buf[1]==(byte)0xbb && buf[2]==(byte)0xbf){
            try{
                    text = new String(buf,"UTF-8");
            }catch(UnsupportedEncodingException e){
                    e.printStackTrace();
            }catch(Exception e){
                    e.printStackTrace();
            }
        }else{
            try{
                text = new String(buf,"ISO8859-1");
            }catch(UnsupportedEncodingException e){
                    e.printStackTrace();
            }catch(Exception e){
                    e.printStackTrace();
            }
        }
        return text;
    }
	/**
	 * When available() gives no size, the stream is copied in 4096-byte chunks until it ends.
	 * Returns null for a missing resource or after an IOException.
	 */
	public static final byte[] readBytes(final String url) {
    	if (url == null || url.equals("")) return null;
        InputStream is = null;
        byte[] data = null;

        try {
            is = new Config().getClass().getResourceAsStream(url);
            if (is == null) return null;
            int length = 0;
            // An available() of 0 or less is treated as an unknown size; otherwise exactly that
            // many bytes are read with readFully.
            if ((length = is.available()) <= 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                data = bos.toByteArray();
            } else {
                data = new byte[length];
                new DataInputStream(is).readFully(data);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return data;
    }
    public static final String getValue(final String data, final String s) {
        if (data == null || s == null || data.equals("") || s.equals("")) return null;
        // Only CRLF separates lines and empty lines are dropped. The first line that starts with
        // key= wins. Example: for key logo, the line logo=a,b gives a,b and the line logo= gives
        // an empty string. In text with bare LF everything is one line, so only a key on the very
        // first line can match.
        final String[] lines = split(data, "\r\n");
        for (int i = 0; lines != null && i < lines.length; ++i) {
            if (lines[i] == null || lines[i].equals("")) continue;
            if (lines[i].startsWith(s +"=")) {
                return lines[i].substring((s +"=").length());
            }
        }
        return null;
    }

    public static final String[] getStringArray(final String data, final String s) {
        return split(getValue(data, s), ",");
    }

    /**
     * Pieces are collected left to right, empty ones are skipped, and the array grows by one slot
     * per piece. Example: ",a,,b," split on "," gives {a, b}. The result is null, not an empty
     * array, for null input, for an empty string or for a string made only of separators.
     */
    public static final String[] split(final String s, final String sp) {
        if (s == null || sp == null) return null;
        String[] result = null;
        int i = 0;
        int idx = 0;

        while (i < s.length()) {
            if ((idx = s.indexOf(sp, i)) != -1) {
                if (!s.substring(i, idx).equals("")) {
                    if (result == null) {
                        result = new String[1];
                    } else {
                        String[] tmp = new String[result.length + 1];
                        System.arraycopy(result, 0, tmp, 0, result.length);
                        result = tmp;
                    }
                    result[result.length -1] = s.substring(i, idx);
                }
                i = idx + sp.length();
            } else {
                if (!s.substring(i).equals("")) {
                    if (result == null) {
                        result = new String[1];
                    } else {
                        String[] tmp = new String[result.length + 1];
                        System.arraycopy(result, 0, tmp, 0, result.length);
                        result = tmp;
                    }
                    result[result.length -1] = s.substring(i);
                }
                break;
            }
        }
        return result;
    }
    public static final short[] getShortArray(final String data, final String s) {
        return toShortArray(getValue(data, s), ",");
    }

    /**
     * The cast keeps the low 16 bits, so 70000 becomes 4464 and 40000 becomes -25536.
     */
    public static final short[] toShortArray(final String s, final String sp) {
        int[] tmp = getIntArray(s, sp);
        short[] result = null;
        if (tmp != null) {
            result = new short[tmp.length];
            for (int i = 0; i < tmp.length; ++i) {
                result[i] = (short)tmp[i];
            }
        }
        return result;
    }

    /**
     * A null begin starts at index 0 and a null end runs to the end of data. The end marker is
     * searched from where begin was found. Example: x[Hi]y with [ and ] gives Hi. The result is
     * null when begin is not found, or when end is not found after it.
     */
    public static final String getBetween(final String data, final String begin, final String end) {
        if (data == null || data.equals("")) return null;
        String tmp = null;
        int beginIdx = 0;
        int endIdx = 0;
        if (begin != null) {
            beginIdx = data.indexOf(begin);
        }
        if (beginIdx > -1) {
            if (end == null) {
                tmp = (begin != null) ? data.substring(beginIdx + begin.length()) : data;
            } else if ((endIdx = data.indexOf(end, beginIdx)) > -1) {
                tmp = (begin != null) ? data.substring(beginIdx + begin.length(), endIdx) : data.substring(0, endIdx);
            }
        }
        return tmp;
    }

    public static final byte getByte(final String data, final String s) {
        return parseByte(getValue(data, s));
    }
    /**
     * Each piece goes through parseInt, so a bad piece becomes 0 instead of failing the whole
     * list: 0x10,7,abc gives {16, 7, 0}.
     */
    public static final int[] getIntArray(final String s, final String sp) {
        if (s == null || s.equals("")) return null;
        final String[] strs = split(s, sp);
        int[] result = null;
        if (strs != null) {
            result = new int[strs.length];
            for (int i = 0; i < strs.length; ++i) {
                result[i] = parseInt(strs[i]);
            }
        }
        return result;
    }
    /**
     * Hex text is read with Byte.parseByte, whose range is -128 to 127. So 0x7F gives 127, but
     * 0xFF is out of range and yields 0. Any other bad text also yields 0, and nothing is printed.
     */
    public static final byte parseByte(final String str) {
        if (str == null || str.equals(""))
            return 0;
        try {
            if (str.startsWith("0x") || str.startsWith("0X")) {
                return Byte.parseByte(str.substring(2), 16);
            }
            return Byte.parseByte(str);
        } catch (Exception e) {
        }
        return 0;
    }
    /**
     * Same rules as parseByte over the int range, except that a failed parse prints its stack
     * trace. Only a 0x or 0X prefix selects hex, so -0x1 fails to parse and gives 0.
     */
    public static final int parseInt(final String str) {
        if (str == null || str.equals(""))
            return 0;
        try {
            if (str.startsWith("0x") || str.startsWith("0X")) {
                return Integer.parseInt(str.substring(2), 16);
            }
            return Integer.parseInt(str);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return 0;
    }

}
