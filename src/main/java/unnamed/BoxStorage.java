/*
 * Saves and loads byte arrays as numbered records in the MIDP record store named "box", opening
 * and closing the store on each call. Saving past the current record count pads the gap with
 * one-byte records so that the data ends up at the requested id, and loading treats a one-byte
 * record as empty. Errors are printed and swallowed, so a failed save gives the caller no sign and
 * a failed load returns null.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class BoxStorage
{
	private static final void saveRecord(byte[] record, String fileName, int index)
	{			
		RecordStore rs = null; 
		try 
		{
			rs=RecordStore.openRecordStore(fileName,true);
			// Record ids start at 1; e.g. a store holding ids 1 and 2 with a save to index 5 gets
			// placeholders 3 and 4 and then the data as 5, as long as the store hands out ids in
			// order.
			if(rs.getNumRecords() < index)
			{
				// fill missing records with one-byte placeholders so the new record lands at index
				for(int i = 1; i < index; i++)
				{
					byte[] existedRecord = null;
					try 
					{
					    existedRecord = rs.getRecord(i);
					} catch (Exception ex) 
					{
						existedRecord = null;
					}					
					
					if(existedRecord == null)
						rs.addRecord(new byte[1], 0, 1);
				}
				rs.addRecord(record, 0, record.length);
			}
			else
			{
				// The record is overwritten in place; setRecord throws for an id that does not
				// exist, and that ends in the catch below.
				rs.setRecord(index, record, 0, record.length);
			}
			rs.closeRecordStore();
			rs = null;
		} 
		catch(Exception e)
		{
		    try 
		    {
		    	if(rs != null)
					rs.closeRecordStore();
				e.printStackTrace();
			} 
		    catch (Exception e1) 
		    {
				e1.printStackTrace();
			}
		}  
	}
	
	private static final byte[] loadRecord(String fileName, int index)
	{
		RecordStore rs = null; 
		try 
		{
			rs = RecordStore.openRecordStore(fileName, true);
			String[] recordStores = RecordStore.listRecordStores();
	    	if(recordStores == null)
	    	{
				if(rs.getNumRecords() < index)
					return null;
	    	}
			
			byte[] record = null;
			try 
			{
				record = rs.getRecord(index);
			}
			catch(Exception e)
			{
				record = null;
			}				
			
			rs.closeRecordStore();
			rs = null;
			if(record == null)
				return null;
			
			// a one-byte record is a placeholder
			if(record.length == 1)
				return null;
			
			return record;
		}
		catch(Exception e)
		{
			try 
			{
				e.printStackTrace();
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
			}
		}
		return null;
	}
	
	public static final void saveBox(byte[] record, int index)
	{
		try
	    {
			saveRecord(record, "box", index);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
    
    public static final byte[] loadBox(int index)
	{
		try
	    {
			return loadRecord("box", index);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
