/*
 * Stores game progress as lists of strings in one MIDP record store of eleven records, each record
 * a run of writeUTF strings closed by the marker "out". recordIds maps a record index to its RMS
 * id: index 0 holds the id table, index 1 the map slots, and indices 2 to 10 three records per
 * save slot. writeStrings and readStrings turn a slot and record type into that index, and each
 * save and load pair flattens GameScreen3 arrays and vectors to strings and back. ensureRecords
 * must run first so recordIds holds real ids.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveData {

	/**
	 * Index is 2 + (slot - 1) * 3 + (recordType - 2) for slots 1 to 3: slot 2 roles (type 2) is 5,
	 * slot 2 scenes (type 4) is 7, slot 3 scenes is 10, the last index.
	 */
	private static int[] recordIds = new int[11]; // 将所有数据分别放在一个recordStore中

	public static boolean ensureRecords() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("HULUWAARPG16",
					true);
			int numRecords = store.getNumRecords();
			// With fewer than eleven records the store counts as new: eleven one-byte placeholders
			// are added, their ids kept, the table written into the first, and false tells the
			// caller nothing is saved yet.
			if (numRecords == 0 || numRecords < recordIds.length
			) {
				byte[] zeroByte = new byte[1];
				for (byte i = 0; i < recordIds.length; ++i) {
					recordIds[i] = store
							.addRecord(zeroByte, 0, zeroByte.length);
				}
				store.closeRecordStore(); // 第一条记录存放各条记录的ID
				SaveData.writeRecordIds();
				return false;
			} else {
				// Get RecordID
				RecordEnumeration enu = store.enumerateRecords(null, null, false);
				ByteArrayInputStream bais = new ByteArrayInputStream(store
						.getRecord(enu.nextRecordId()));
				DataInputStream dis = new DataInputStream(bais);
				// For an existing store the ids are taken as 1 to 11 rather than read from the
				// table record.
				for (int i = 0; i < recordIds.length; ++i) {
					SaveData.recordIds[i] = i + 1;
				}
				dis.close();
				dis = null;
				store.closeRecordStore();
				return true;
			}			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				store.closeRecordStore();
			} catch (Exception ce) {
			}
		}
		return false;
	}

	public static void saveMap() {
		// Flattens saveSlots row by row using row 0's length for every row; in a 3 by 4 table
		// entry [1][2] lands at index 6, and two empty strings follow at 12 and 13.
		int length = GameScreen3.saveSlots.length
				* GameScreen3.saveSlots[0].length;
		String[] saveDatas = new String[length + 2];
		for (int i = 0; i < GameScreen3.saveSlots.length; i++) {
			for (int j = 0; j < GameScreen3.saveSlots[i].length; j++) {
				saveDatas[i * GameScreen3.saveSlots[i].length + j] = GameScreen3.saveSlots[i][j];
			}
		}
		saveDatas[length] = "";
		saveDatas[length + 1] = "";
		writeStrings(0, 1, saveDatas);
	}

	public static void loadMap() {
		String[] readDatas = SaveData.readStrings(0, 1); // 从ID号为1的存储器中读取数据到readDatas[]（到GameScreen3.saveSlots[][]一致）
		if (readDatas == null)
			return;

		// Reads back row by row, stepping index by row 0's length; the two trailing empty strings
		// are never read.
		int index = 0;
		int length = GameScreen3.saveSlots[0].length;
		for (byte i = 0; i < GameScreen3.saveSlots.length; i++) {
			for (byte j = 0; j < GameScreen3.saveSlots[i].length; j++) {
				GameScreen3.saveSlots[i][j] = readDatas[index + j];
			}
			index += length;
		}
	}

	/*
	 * 存取用户的数据
	 */
	public static void saveRoles(int slot) {
		// The hero's attributes, then the stage id, taskFlag and stageBranch (GameScreen3.savedGameData).
		String[] saveDatas = new String[GameScreen3.activeStage.hero.attributes.length + 3];
		for (int index = 0; index < saveDatas.length - 3; index++) {
			// Values are stored as decimal text.
			saveDatas[index] = "" + GameScreen3.activeStage.hero.attributes[index];
		}
		saveDatas[saveDatas.length - 3] = "" + GameScreen3.currentStageId;
		saveDatas[saveDatas.length - 2] = "" + GameScreen3.taskFlag;
		saveDatas[saveDatas.length - 1] = "" + GameScreen3.stageBranch;
		writeStrings(slot, 2, saveDatas);
	}

	/*
	 * 读取用户数据
	 */
	public static void loadRoles(int slot) {
		String[] readDatas = SaveData.readStrings(slot, 2);
		if (readDatas == null) {
			System.out.println("\u8bfb\u53d6\u7b2c" + slot + "\u6761\u89d2\u8272\u8bb0\u5f55\u6570\u636e\u5931\u8d25");
			return;
		}

		// 读取取得的以String存储的readDatas[]转换为int存储
		GameScreen3.savedGameData = new int[readDatas.length];
		// Null or empty entries become 0; savedGameData is replaced by a new array as long as what
		// was read.
		for (int i = 0; i < readDatas.length; i++) {
			if (readDatas[i] != null && !readDatas[i].equals("")) {
				GameScreen3.savedGameData[i] = Integer.parseInt(readDatas[i]);
			} else {
				GameScreen3.savedGameData[i] = 0;
			}
		}
	}

	/*
	 * 存取配置 saveRoles()同理
	 */
	public static void saveScenes(int slot) {
		int index = 0;
		// Layout is every event log entry, the marker "Break", then every stone; a log of 2 and
		// one stone give [e0, e1, Break, s0].
		String[] saveDatas = new String[GameScreen3.stageEventLog.size() + 1
				+ GameScreen3.recordedStones.size()];
		for (int i = 0; i < GameScreen3.stageEventLog.size(); i++) {
			saveDatas[index] = (String) GameScreen3.stageEventLog.elementAt(i);
			index++;
		}
		saveDatas[index] = "Break";
		index++;
		for (int i = 0; i < GameScreen3.recordedStones.size(); i++) {
			saveDatas[index] = (String) GameScreen3.recordedStones
					.elementAt(i);
			index++;
		}
		SaveData.writeStrings(slot, 4, saveDatas);
	}

	/*
	 * 读取配置 loadRoles()同理
	 */
	public static void loadScenes(int slot) {
		String[] readDatas = SaveData.readStrings(slot, 4);
		if (readDatas == null) {
			System.out.println("\u8bfb\u53d6\u7b2c" + slot + "\u6761\u573a\u666f\u6570\u636e\u5931\u8d25");
			return;
		}
		// Both vectors are cleared first, so loading replaces rather than appends.
		GameScreen3.stageEventLog.removeAllElements();
		GameScreen3.recordedStones.removeAllElements();
		int index = 0;
		for (int i = 0; i < readDatas.length; i++) {
			if (readDatas[i] != null && !readDatas[i].equals("")) {
				// Each "Break" moves on to the next vector; empty strings are skipped, and entries
				// after a second marker are not kept.
				if (readDatas[i].equals("Break")) {
					index++;
				} else if (index == 0) {
					GameScreen3.stageEventLog.addElement(readDatas[i]);
				} else if (index == 1) {
					GameScreen3.recordedStones.addElement(readDatas[i]);
				}
			}
		}
	}
	/*
	 * 读取数据
	 */
	public static String[] readStrings(int slot, int recordType) {
		// recordType 0 yields null without touching the store; slot 0 always reads record index 1
		// whatever the type.
		if (recordType == 0) {
			return null;
		} else {
			int recordID;
			if (slot == 0) {
				recordID = 1;
			} else {
				recordType -= 2;
				recordID = 2 + (slot - 1) * 3 + recordType;
			}
			RecordStore store = null;
			try {
				store = RecordStore.openRecordStore(
						"HULUWAARPG16", true);
				// An empty store means ensureRecords has not created the records yet.
				if (store.getNumRecords() == 0) {
					store.closeRecordStore();
					return null;
				}
				ByteArrayInputStream baiStream = new ByteArrayInputStream(
						store.getRecord(recordIds[recordID]));
				DataInputStream dis = new DataInputStream(baiStream);
				String entry = "";
				Vector vector = new Vector();
				while (!entry.equals("out")) {
					entry = dis.readUTF();// UTF编码的String
					vector.addElement(entry);
				}
				// Strings were read up to and including "out", so the size - 1 array leaves the
				// marker out.
				String[] value = new String[vector.size() - 1];
				for (int i = 0; i < value.length; i++) {
					value[i] = (String) vector.elementAt(i);
					System.out.println("Value[" + i + "]=" + value[i]);
				}
				dis.close();
				dis = null;
				store.closeRecordStore();
				return value;
			} catch (Exception e) {
				// A slot that holds only its one-byte placeholder ends here; the store is closed.
				try {
					store.closeRecordStore();
				} catch (Exception ce) {
				}
			}
			return null;
		}
	}

	/**
	 * Serializes every value plus the "out" terminator and overwrites the whole record, so a
	 * shorter list leaves no old entries behind.
	 */
	public static void writeStrings(int slot, int recordType, String[] values) {
		int recordID;
		if (slot == 0) {
			recordID = 1;
		} else {
			recordType -= 2;
			recordID = 2 + (slot - 1) * 3 + recordType;
		}
		ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baoStream);
		try {
			// A null entry makes writeUTF throw.
			for (int i = 0; i < values.length; ++i) {
				dos.writeUTF(values[i]);// 将Unicode编码的String转化为utf编码，并写入流
			}
			dos.writeUTF("out");
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		byte[] byteArray = baoStream.toByteArray();
		try {
			RecordStore store = RecordStore.openRecordStore("HULUWAARPG16",
					true);
			store.setRecord(recordIds[recordID], byteArray, 0, byteArray.length);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes all eleven ids as 4-byte ints, 44 bytes, into record recordIds[0]; recordIds must
	 * already hold the new ids.
	 */
	private static void writeRecordIds() {
		ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baoStream);
		try {
			for (byte i = 0; i < SaveData.recordIds.length; ++i) {
				dos.writeInt(SaveData.recordIds[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] byteArray = baoStream.toByteArray();
		try {
			RecordStore store = RecordStore.openRecordStore("HULUWAARPG16",
					true);
			store.setRecord(recordIds[0], byteArray, 0, byteArray.length);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

}
