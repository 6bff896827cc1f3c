/*
 * Keeps one SmsInfo entry in a MIDP record store whose name is built from the id strings and
 * limit. loadSaveData and storeSaveData each open the store, creating it if absent, use record 1
 * only, and close it in finally. The layout starts with sendCount; the other fields are written
 * and read only while sendCount is below limit, in the same fixed order on both sides. Errors are
 * printed and end in a null result or a skipped write.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreHelper {
    /**
     * Returns null when opening fails, so callers must check. The arguments ask for creation when
     * missing, authmode 1 (any MIDlet may access it) and write access.
     */
    private static final RecordStore openStore(String gameId, String chargeId, String subId, String extra, int limit) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(RecordStoreHelper.buildStoreName(gameId, chargeId, subId, extra, limit), true, 1, true);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return recordStore;
    }

    /**
     * Joins a fixed prefix, gameId, chargeId, subId and limit; a null or empty subId becomes "00"
     * and extra has no effect. For example "1", "2", null and 5 give "dcn12005". MIDP store names
     * allow at most 32 characters.
     */
    public static final String buildStoreName(String gameId, String chargeId, String subId, String extra, int limit) {
        if (subId == null || subId.length() == 0) {
            subId = "00";
        }
        if (extra != null) {
            extra.length();
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("dcn").append(gameId).append(chargeId).append(subId).append(limit);
        return stringBuffer.toString();
    }

    public static final SmsInfo loadSaveData(String gameId, String chargeId, String subId, String extra, int limit) {
        RecordStore recordStore = RecordStoreHelper.openStore(gameId, chargeId, subId, extra, limit);
        if (recordStore == null) {
            return null;
        }
        try {
            // An empty store means nothing was saved yet, and it returns null just as a failure
            // does.
            if (recordStore.getNumRecords() == 0) {
                return null;
            }
            // Buffer sized from record 1; getRecord returns how many bytes it copied.
            byte[] data = new byte[recordStore.getRecordSize(1)];
            int length = recordStore.getRecord(1, data, 0);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data, 0, length);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            SmsInfo smsInfo = new SmsInfo();
            smsInfo.sendCount = dataInputStream.readInt();
            // Mirrors the write side: once sendCount reaches limit only the count was stored, and
            // a record holding just that int also stops here.
            if (smsInfo.sendCount < limit && data.length > 4) {
                smsInfo.unitPrice = dataInputStream.readInt();
                smsInfo.chargeNumber = dataInputStream.readUTF();
                smsInfo.chargeContent = dataInputStream.readUTF();
                smsInfo.chargePrompt = dataInputStream.readUTF();
                smsInfo.chargeCount = dataInputStream.readInt();
                smsInfo.freeNumber = dataInputStream.readUTF();
                smsInfo.freeContent = dataInputStream.readUTF();
                smsInfo.enabled = dataInputStream.readBoolean();
                smsInfo.chargeStatus = dataInputStream.readInt();
                smsInfo.timestamp = dataInputStream.readLong();
            }
            byteArrayInputStream.close();
            dataInputStream.close();
            return smsInfo;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        finally {
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public static final void storeSaveData(SmsInfo smsInfo, String gameId, String chargeId, String subId, String extra, int limit) {
        RecordStore recordStore = RecordStoreHelper.openStore(gameId, chargeId, subId, extra, limit);
        if (recordStore != null) {
            try {
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    dataOutputStream.writeInt(smsInfo.sendCount);
                    // Must stay in step with the read order in loadSaveData; changing one side
                    // alone leaves stored records unreadable.
                    if (smsInfo.sendCount < limit) {
                        dataOutputStream.writeInt(smsInfo.unitPrice);
                        dataOutputStream.writeUTF(smsInfo.chargeNumber);
                        dataOutputStream.writeUTF(smsInfo.chargeContent);
                        dataOutputStream.writeUTF(smsInfo.chargePrompt);
                        dataOutputStream.writeInt(smsInfo.chargeCount);
                        dataOutputStream.writeUTF(smsInfo.freeNumber);
                        dataOutputStream.writeUTF(smsInfo.freeContent);
                        dataOutputStream.writeBoolean(smsInfo.enabled);
                        dataOutputStream.writeInt(smsInfo.chargeStatus);
                        dataOutputStream.writeLong(smsInfo.timestamp);
                    }
                    byte[] data = byteArrayOutputStream.toByteArray();
                    // The first save adds the record, which gets id 1 in a fresh store; later
                    // saves overwrite record 1.
                    if (recordStore.getNumRecords() == 0) {
                        recordStore.addRecord(data, 0, data.length);
                    } else {
                        recordStore.setRecord(1, data, 0, data.length);
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            finally {
                try {
                    recordStore.closeRecordStore();
                }
                catch (RecordStoreNotOpenException recordStoreNotOpenException) {
                    recordStoreNotOpenException.printStackTrace();
                }
                catch (RecordStoreException recordStoreException) {
                    recordStoreException.printStackTrace();
                }
            }
        }
    }
}
