/*
 * Persists the shared static data array as record 1 of one named record store. save writes the
 * array into that record, adding it when the store is empty. load copies the record back into the
 * same array in place, reading exactly data.length bytes. Each call opens and closes the store
 * itself.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SaveStore {
	private static String storeName= "UCSMSHULUWA";
	/**
	 * Its length sets how many bytes load reads. A longer record is cut off, and a shorter one
	 * fills the rest with -1, since read returns -1 at end of stream.
	 */
	public static byte[] data = new byte[1];
	
	public static void save()
	{
		RecordStore s = null;
		
		try {
			// The true flag creates the store when it does not exist yet.
			s = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		// A store that could not be opened (storage full, say) is reported above and nothing is saved.
		if (s == null) {
			return;
		}
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for(int i = 0; i < data.length; i++)
			{
				out.write(data[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		byte[] record = bytes.toByteArray();
		
		try {
			// Record ids start at 1, so record 1 is the first record added and is overwritten on
			// later saves.
			if(s.getNumRecords() > 0)
			{
				s.setRecord(1, record, 0, record.length);
			}else {
				s.addRecord(record, 0, record.length);
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			s.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		
		try {
			out.close();
			bytes.close();
			out = null;
			bytes = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	public static byte[] load()
	{
		RecordStore s = null;
		ByteArrayInputStream bytesIn;
		DataInputStream in;
		try {
			s = RecordStore.openRecordStore(storeName, true);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		if (s == null) {
			// When the store cannot be opened, the array is returned unchanged.
			return data;
		}
		try {
			if(s.getNumRecords() > 0)
			{
				bytesIn = new ByteArrayInputStream(s.getRecord(1));
				in = new DataInputStream(bytesIn);
				try {
					for(int i=0; i < data.length; i++)
					{
						data[i] = (byte) in.read();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		
		try {
			s.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		// Returns the shared array itself, so callers see and change the same bytes that save
		// writes.
		return data;
	}

}
