/*
 * Loads a UTF-8 text resource from the classpath and looks up "key:value" lines in it. open reads
 * the bytes through readBytes, decodes them in readText and stores the text in a buffer.
 * getString, getInt and getArray each trim that text, let findValue locate the first line starting
 * with the key and a colon, and convert the rest of that line. extractBetween is a separate static
 * helper that cuts text between two markers.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader
{
    /**
     * Holds the whole decoded resource; each getter rebuilds a String from it, and clear empties
     * it so later lookups find nothing.
     */
    public StringBuffer text = new StringBuffer();

    private ResourceReader()
    {
    }

    public static final ResourceReader open(final String file)
    {
        ResourceReader reader = new ResourceReader();

        // A null path, or a resource that cannot be found or decoded, yields null rather than an
        // empty reader.
        if(file == null)
        {
            return null;
        }

        try
        {
            String ret;

            if ((ret = readText(file)) == null)
            {
                return null;
            }

            reader.text.append(ret);
        }

        catch (IOException ioerror)
        {
            // On a read error the reader is still returned, with empty text.
            ioerror.printStackTrace();
        }

        return reader;
    }

    public final String getString(final String key)
    {
        String value = null;
        // Trimming strips only the ends of the whole text; a value keeps any spaces that follow
        // its colon.
        value = this.text.toString().trim();

        if ((value = findValue(value, key)) == null)
        {
            return null;
        }

        return value;
    }

    public final int getInt(final String key)
    {
        String value = null;
        value = this.text.toString().trim();

        if ((value = findValue(value, key)) == null)
        {
            // A missing key reads as 0, the same as a stored zero.
            return 0;
        }

        return DrawUtil.parseNumber(value);
    }

    public final String[] getArray(final String key)
    {
        String ret = null;
        ret = this.text.toString().trim();

        if ((ret = findValue(ret, key)) == null)
        {
            return null;
        }

        // The rest of the line is split on commas by DrawUtil.splitString, so "speeds:1,2,3" gives
        // entries for 1, 2 and 3.
        return splitList(ret);
    }

    public static final String extractBetween(String text, String startString, String endString)
    {
        // Example: text "x[ab]y" with markers "[" and "]" gives start 1; the end is searched from
        // 2 and found at 4, so the result is "ab". A null start marker means the start of the
        // text, and a null end marker means the rest of the text.
        if(text == null || text.equals(""))
        {
            return null;
        }

        String ret = null;
        int startIndex = 0;
        int endIndex = -1;

        if (startString != null)
        {
            startIndex = text.indexOf(startString);
        }
        else
        {
            startIndex = 0;
        }

        if(startIndex > -1)
        {
            if(endString != null)
            {
                // The end marker is searched from after the start marker.
                if((endIndex = text.indexOf(endString, startString == null ? 0 : startIndex + startString.length())) <= -1)
                {
                    // An end marker missing after the start also yields null, even though the
                    // start was found.
                    return null;
                }
            }
            else if(startString != null)
            {
                ret = text.substring(startIndex + startString.length());
            }
            else
            {
                ret = text;
            }

            if(endIndex > -1)
            {
                if(startString != null)
                {
                    ret = text.substring(startIndex + startString.length(), endIndex);
                }
                else
                {
                    ret = text.substring(0, endIndex);
                }
            }

            return ret;
        }
        else
        {
            return null;
        }
    }

    private static final String readText(final String filePath) throws IOException
    {
        if(filePath == null || filePath.equals(""))
        {
            return null;
        }

        String ret = null;
        byte[] data;

        if((data = readBytes(filePath)) == null)
        {
            return null;
        }

        // Both branches decode the array as UTF-8, the first without its byte-order mark. A
        // decoding exception leaves ret null.
        if(data.length > 3 && data[0] == -17 && data[1] == -69 && data[2] == -65)
        {
            try
            {
                ret = new String(data, 3, data.length - 3, "UTF-8");
            }
            catch(Exception ioerror)
            {
                ioerror.printStackTrace();
            }
        }
        else
        {
            try
            {
                ret = new String(data, "UTF-8");
            }
            catch(Exception ioerror)
            {
                ioerror.printStackTrace();
            }
        }

        return ret;
    }

    private static final byte[] readBytes(String filePath) throws IOException
    {
        if(filePath == null || filePath.equals(""))
        {
            return null;
        }

        InputStream fileStream = null;
        ByteArrayOutputStream byteOutputStream;
        byte[] buffer = null;
        byte[] ret = null;
        
        int dataLength;
        int count;
        try
        {
            // The lookup goes through the String class, so the path resolves as with
            // Class.getResourceAsStream, where a leading slash means the classpath root.
            fileStream = filePath.getClass().getResourceAsStream(filePath);
            if(fileStream == null)
            {
                return null;
            }
            dataLength = 0;

            // When available() reports no bytes, the stream is read in 2048-byte chunks until end
            // of stream; otherwise an array of that size is filled with readFully.
            if((dataLength = fileStream.available()) <= 0)
            {
                byteOutputStream = new ByteArrayOutputStream();
                buffer = new byte[2048];
                count = 0;

                while((count = fileStream.read(buffer)) != -1)
                {
                    byteOutputStream.write(buffer, 0, count);
                }

                ret = byteOutputStream.toByteArray();
            }
            else
            {
                ret = new byte[dataLength];
                new DataInputStream(fileStream).readFully(ret);
            }
        }

        catch(IOException ioerror)
        {
            throw ioerror;
        }

        finally
        {
            // The stream is closed whether reading succeeded or not; a close failure is only
            // printed and does not replace the result.
            try
            {
                if(fileStream != null)
                {
                    fileStream.close();
                }
            }
            catch(IOException ioerror)
            {
                ioerror.printStackTrace();
            }
        }

        return ret;
    }

    private static final String findValue(String source, String key)
    {
        if(source == null || key == null || source.equals("") || key.equals(""))
        {
            return null;
        }

        String value = null;
        String[] lines;
        lines = DrawUtil.splitString(source, "\r\n");

        for(int i = 0; lines != null && i < lines.length; ++i)
        {
            // The prefix includes the colon, so key "speed" does not match "speedX:5"; when a key
            // repeats, the first matching line wins.
            if(lines[i] != null && !lines[i].equals("") && lines[i].startsWith(new StringBuffer().append(key).append(":").toString()))
            {
                // Example: line "speed:12" gives "12".
                value = new String(lines[i].substring(new StringBuffer().append(key).append(":").toString().length()));
                break;
            }
        }

        return value;
    }

    private static final String[] splitList(String list)
    {
        String[] ret = null;

        if(list != null)
        {
            ret = DrawUtil.splitString(list, ",");
        }

        return ret;
    }

    public final String[] getLines()
    {
        return DrawUtil.splitString(this.text.toString(), "\r\n");
    }

    public final void clear()
    {
        this.text.delete(0, this.text.length());
    }
}
