/*
 * Builds an SMS charge order from a classpath config resource. createOrder checks the ids and fee,
 * and pickChannelParams reads the config, keeps the channel codes listed for that exact fee and
 * picks one at random. buildSmsParams then assembles the destination number, message body, fee,
 * prompt and free-message number into a six-element array that createOrder copies into an SmsInfo.
 * Config values are found line by line by key prefix, and several pass through unshiftChars before
 * use. A fee with no matching code ends in IllegalArgumentException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

// 短信计费类，处理短信参数
public final class SmsOrderBuilder
{
   private static final Random random = new Random();

   private static final String[] pickChannelParams(String cpId, String gameId, String actionId, String modelId, int fee)
   {
      try
      {
         String content = readConfigResource();      //读取资源并替换特殊字符
         // The value is a ';'-separated list of "code|fee" items, and only items whose fee equals
         // the requested one are kept, so for fee 4 "x|4;y|6;z|4" yields x and z. Items with no
         // '|' or with '|' first are skipped, and a non-numeric fee part throws
         // NumberFormatException, which is not caught here.
         String channelStr = findConfigValue(content, "DJSMSCode3");   // 获取通道值；

         boolean feeFound = false;
         Vector codes = null;
         if (channelStr != null && channelStr.length() != 0)
         {
            channelStr = unshiftChars(channelStr);
            String[] items = null;
            String[] channels = null;
            items = splitString(channelStr, ";");
            codes = new Vector();
            for (int i = 0, n = items.length; i < n; i++)
            {
               int p = items[i].indexOf("|");
               if (p > 0)
               {
                  String code = items[i].substring(0, p);
                  int currentFee = Integer.parseInt(items[i].substring(p + 1));
                  if (fee == currentFee)
                  {
                     feeFound = true;
                     codes.addElement(code);
                  }
               }
            }
         }
         if (!feeFound)
            throw new IllegalArgumentException("必须提供至少一个收费代码！");
         else if (!feeFound)
            return null;
         String channel = (String) codes.elementAt(randomIndex(codes.size()));
         return buildSmsParams(content, channel, String.valueOf(fee), cpId, gameId, actionId, modelId);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      // Reached only after an IOException while reading the resource.
      throw new IllegalArgumentException("未找到收费代码！");
   }

   private static final String[] buildSmsParams(String content, String channel, String fee, String cpId, String gameId, String actionId, String modelId)
   {
      String number = findConfigValue(content, "DJSMSDest3");
      number = unshiftChars(number);
      String prompt = findConfigValue(content, "DJSMSDesc3");
      int p;
      StringBuffer desc = new StringBuffer();
      final String FEE_STR = "#MONEY#";
      // Only the first "#MONEY#" is replaced: "cost #MONEY#" with fee "4" becomes "cost 4".
      if ((p = prompt.indexOf(FEE_STR)) != -1)
      {
         desc.append(prompt.substring(0, p));
         desc.append(fee);
         desc.append(prompt.substring(p + FEE_STR.length()));
         prompt = desc.toString();
      }
      boolean shortCode = "1".equals(findConfigValue(content, "DJSMSShortCode3"));
      String callbackUrl = unshiftChars(findConfigValue(content, "DJSMSChan3"));
      // When the short-code value is "1", the ids and the value are packed by encodeIds into five
      // characters; otherwise all four ids and the value follow the channel code verbatim.
      String code = shortCode ? channel + encodeIds(cpId, gameId, callbackUrl) : channel + cpId + gameId + actionId + modelId + callbackUrl;
      // Index 4 is always "2", so createOrder always fills in the free number and content.
      return new String[] { number, code, fee, prompt, "2", unshiftChars(findConfigValue(content, "DJSMSFree3")) };
   }

   public static final SmsInfo createOrder(String cpId, String gameId, String actionId, String modelId, int fee) throws IllegalArgumentException
   {
      validateArgs(cpId, gameId, actionId, modelId, fee);
      SmsInfo order = new SmsInfo();

      // Absent action and model ids default to "00" and "000", keeping the widths validateArgs
      // enforces.
      String[] config = pickChannelParams(cpId, gameId, actionId != null ? actionId : "00", modelId != null ? modelId : "000", fee);//缺省字段

      order.chargeNumber = config[0];
      order.chargeContent = config[1];
      order.unitPrice = Integer.parseInt(config[2]);
      order.chargePrompt = config[3];
      // unitPrice comes from config[2], which is the fee itself, so for fee 10 the price is 10 and
      // the count is 1.
      order.chargeCount = fee / order.unitPrice; //计算条数
      if ("2".equals(config[4]))
      {
         order.freeNumber = config[5];
         order.freeContent = order.chargeContent;
         order.enabled = true;
      }
      return order;
   }

   private static final boolean isNumeric(String s)
   {
      try
      {
         Integer.parseInt(s);
         return true;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   private static final void validateArgs(String cpId, String gameId, String actionId, String modelId, int fee) throws IllegalArgumentException
   {
      // cpId and gameId need exactly three characters that Integer.parseInt accepts; actionId (2)
      // and modelId (3) are checked only when non-null, and the fee must be even and between 2 and
      // 30.
      if (cpId == null || gameId == null || cpId.length() != 3 || gameId.length() != 3 || !isNumeric(cpId) || !isNumeric(gameId))
         throw new IllegalArgumentException("无效厂商、游戏ID！");
      else if (actionId != null && (actionId.length() != 2 || !isNumeric(actionId)))
         throw new IllegalArgumentException("无效动作ID！");
      else if (modelId != null && (modelId.length() != 3 || !isNumeric(modelId)))
         throw new IllegalArgumentException("无效机型ID！");
      else if (fee <= 0 || fee > 30)
         throw new IllegalArgumentException("无效计费金额！");
      else if (fee % 2 != 0)
         throw new IllegalArgumentException("无效计费金额！");
   }

   /**
    *读取资源文件，并且替换"\r", 以" "替换
    */
   private static final String readConfigResource() throws IOException
   {
      StringBuffer contentBuf = new StringBuffer();
      InputStream is = null;
      try
      {
         is = new Object().getClass().getResourceAsStream("/dcn.bin");
         byte content[] = new byte[512];
         int read;
         while ((read = is.read(content)) > 0)
            contentBuf.append(new String(content, 0, read, "UTF-8"));
      }
      finally
      {
         if (is != null)
            is.close();
      }
      // Turning '\r' into a space leaves CRLF lines ending in a space, which findConfigValue's
      // trim removes.
      return contentBuf.toString().replace('\r', ' ');
   }

   /**
   //在content字符串中查找<prefix>参数,并返回该键对应的值
   */
   private static final String findConfigValue(String content, String prefix)
   {
      int start = 0, end = 0;
      String s = null;
      // Only lines ending in '\n' are examined, so a last line without one is never matched. The
      // match is a prefix test, and the value is everything after the first ':', or the whole line
      // if there is none.
      while ((end = content.indexOf("\n", start)) > 0)
      {
         s = content.substring(start, end).trim();
         if (s.startsWith(prefix))
            return s.substring(s.indexOf(':') + 1);
         start = end + 1;
      }
      return null;
   }

   // 以deli为分割符，将s解析为string数组。
   private static final String[] splitString(String s, String deli)
   {
      Vector v = new Vector();
      int d = deli.length(), i = 0, p = 0;
      // Empty fields are kept and a trailing separator adds an empty last item: "a;;b" gives a,
      // "", b and "a;" gives a, "".
      while (s.indexOf(deli, i) >= i)
      {
         p = s.indexOf(deli, i);
         if (p == i)
            v.addElement("");
         else
            v.addElement(s.substring(i, p));
         i = p + d;
      }
      if (i < s.length())
         v.addElement(s.substring(i));
      else
         v.addElement("");
      String[] res = new String[v.size()];
      v.copyInto(res);
      return res;
   }

   /**
    * 处理字符串  
    * s(unshift chars.)
    */
   private static final String unshiftChars(String content)
   {
      // The last character is dropped. Digits '3'-'9' then move down by 3 and '0'-'2' wrap to
      // '7'-'9', while 'D'-'Z' move down by 3 and 'A'-'C' wrap to 'X'-'Z'; other bytes pass
      // through. The input must be non-empty.
      String original = content.substring(0, content.length() - 1);
      byte[] bytes = original.getBytes();
      byte[] output = new byte[bytes.length];
      for (int l = 0; l < bytes.length; l++)
      {
         byte b = bytes[l];
         if (b >= '0' && b <= '9')
            b += b > '2' ? -3 : 7;
         else if (b >= 'A' && b <= 'Z')
            b += b > 'C' ? -3 : 23;
         output[l] = b;
      }
      return new String(output);
   }

   /**
    * 经过编码，只需要5字节空间
    */
   private static final String encodeIds(String cpId, String gameId, String channelId)
   {
      int count = Integer.parseInt(cpId + gameId + channelId);
      // 916132831 is 62^5 - 1, the largest value that fits in five base-62 digits.
      if (count > 916132831)
         throw new IllegalArgumentException("cpId:" + cpId + "gameId:" + gameId + "channelId:" + channelId + ", too large! unsupports!@_@");
      byte[] arr = new byte[200];
      int l = 0;
      while (true)
      {
         // Digits come out least significant first as 0-9, A-Z, a-z. For 62 the array holds '0'
         // then '1', which filterPositiveBytes reverses to "10" and the padding turns into
         // "00010".
         int m = count % 62;
         byte b;
         if (m >= 10 && m < 36)
            b = (byte) (m + 65 - 10);
         else if (m >= 36 && m < 62)
            b = (byte) (m + 97 - 36);
         else
            b = (byte) (m + 48 - 0);
         arr[l++] = b;
         if (count < 62)
            break;
         count = (count - m) / 62;
      }
      String res = new String(filterPositiveBytes(arr));
      int n;
      if ((n = 5 - res.length()) == 0)
         return res;
      StringBuffer resBuffer = new StringBuffer();
      for (int j = 0; j < n; j++)
         resBuffer.append('0');
      resBuffer.append(res);
      return resBuffer.toString();
   }

   public static final int randomIndex(int count)
   {
      // count must be positive, or the modulo divides by zero.
      int result = random.nextInt();
      if (result < 0)
         result *= -1;
      return result % count;
   }

   /**
    * 逆序，并按正值个数截取末尾部分
    */
   private static final byte[] filterPositiveBytes(byte[] nums)
   {
      // Unused slots of the 200-byte buffer stay zero, so reversing the whole array and keeping
      // the last count bytes leaves just the digits, most significant first.
      byte[] bytes = new byte[nums.length];
      int count = 0;
      for (int i = 0; i < nums.length; i++)
      {
         byte n = nums[i];
         if (n > 0)
            count++;
         bytes[bytes.length - i - 1] = n;
      }
      byte[] result = new byte[count];
      for (int i = 0; i < count; i++)
         result[i] = bytes[bytes.length - count + i];
      return result;
   }
}
