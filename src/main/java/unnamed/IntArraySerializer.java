/*
 * Converts int arrays to and from Data streams in a two-level length-prefixed form. writeIntArray
 * writes the byte count of the block that toBytes builds (element count, then each int), and
 * readIntArray reads that count, takes that many bytes and lets fromBytes rebuild the array. A
 * null array is written as a lone zero and read back as null, while an empty array still carries
 * its 4-byte element count and comes back empty. Failures are printed, not thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class IntArraySerializer
{
   /**
    * Each int takes 4 bytes, so n elements give 4 + 4n bytes; null input yields null.
    */
   private static final byte[] toBytes(int[] values)
   {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bout);
      if (values != null)
      {
         int l = values.length;
         try
         {
            dos.writeInt(l);
            for (int i = 0; i < l; i++)
            {
               dos.writeInt(values[i]);
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
         return bout.toByteArray();
      }
      return null;
   }

   /**
    * 将bytes数组读成整数数组
    */
   private static final int[] fromBytes(byte[] bytes)
   {
      ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
      DataInputStream dis = new DataInputStream(bin);
      int count;
      int[] result = null;
      try
      {
         result = new int[count = dis.readInt()];
         for (int i = 0; i < count; i++)
         {
            result[i] = dis.readInt();
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return result;
   }

   public static final int[] readIntArray(DataInputStream dis)
   {
      try
      {
         int length = dis.readInt();
         if (length == 0)
            return null;
         byte[] bytes = new byte[length];
         dis.read(bytes);
         return fromBytes(bytes);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return null;
   }

   public static final void writeIntArray(DataOutputStream dos, int[] values)
   {
      try
      {
         byte[] data = toBytes(values);
         if (data == null)
            dos.writeInt(0);
         else
         {
            // For {5, 7} the block is 12 bytes, so 12 is written and then those bytes, 16 in
            // total.
            dos.writeInt(data.length);
            dos.write(data);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
}
