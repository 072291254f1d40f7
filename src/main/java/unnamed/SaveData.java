package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Unlocked levels, records and the saved game, kept as one record of the phone's record store so
 * they survive a restart. load reads it; each save writes the whole record again.
 */
public final class SaveData
{
	private static final String STORE_NAME = "5elements";
	
	private boolean[] unlocked = new boolean[9];
	private int[] bestScores = new int[9];
	private String[] bestNames = new String[9];
	private boolean progress;
	private int savedLevel;
	private int savedSeconds;
	private byte[][] board = new byte[10][10];
	
	public SaveData()
	{
		// First run: only level 0 is open and no record or saved game exists.
		unlocked[0] = true;
		for (int i = 0; i < 9; i++) { bestNames[i] = ""; }
	}
	public final void load()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0)
			{
				DataInputStream inp = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i = 0; i < 9; i++) { unlocked[i] = inp.readBoolean(); }
				for (int i = 0; i < 9; i++) { bestScores[i] = inp.readInt(); }
				for (int i = 0; i < 9; i++) { bestNames[i] = inp.readUTF(); }
				progress = inp.readBoolean();
				savedLevel = inp.readInt();
				savedSeconds = inp.readInt();
				for (int r = 0; r < 10; r++) { inp.readFully(board[r]); }
			}
			store.closeRecordStore();
		} catch(Exception err) { err.printStackTrace(); }
	}
	private void write()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < 9; i++) { out.writeBoolean(unlocked[i]); }
			for (int i = 0; i < 9; i++) { out.writeInt(bestScores[i]); }
			for (int i = 0; i < 9; i++) { out.writeUTF(bestNames[i]); }
			out.writeBoolean(progress);
			out.writeInt(savedLevel);
			out.writeInt(savedSeconds);
			for (int r = 0; r < 10; r++) { out.write(board[r]); }
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() == 0) { store.addRecord(data, 0, data.length); }
			else { store.setRecord(1, data, 0, data.length); }
			store.closeRecordStore();
		} catch(Exception err) { err.printStackTrace(); }
	}
	public final boolean[] loadUnlocked()
	{
		boolean[] copy = new boolean[9];
		System.arraycopy(unlocked, 0, copy, 0, 9);
		return copy;
	}
	public final void saveUnlocked(boolean[] levels)
	{
		System.arraycopy(levels, 0, unlocked, 0, 9);
		write();
	}
	/**
	 * True once all nine levels are open.
	 */
	public final boolean isBonusUnlocked()
	{
		for (int i = 0; i < 9; i++) { if (!unlocked[i]) { return false; } }
		return true;
	}
	public final int[] loadBestScores()
	{
		int[] copy = new int[9];
		System.arraycopy(bestScores, 0, copy, 0, 9);
		return copy;
	}
	public final void saveBestScores(int[] scores)
	{
		System.arraycopy(scores, 0, bestScores, 0, 9);
		write();
	}
	/**
	 * Names are strings of glyph codes; an empty string marks no record.
	 */
	public final String[] loadBestNames()
	{
		String[] copy = new String[9];
		System.arraycopy(bestNames, 0, copy, 0, 9);
		return copy;
	}
	public final void saveBestNames(String[] names)
	{
		System.arraycopy(names, 0, bestNames, 0, 9);
		write();
	}
	public final boolean hasProgress() { return progress; }
	public final int getSavedLevel() { return savedLevel; }
	/**
	 * Play time of the saved game, in seconds.
	 */
	public final int getSavedTime() { return savedSeconds; }
	/**
	 * A fresh copy of the saved board, indexed [row][column].
	 */
	public final byte[][] loadBoard()
	{
		byte[][] copy = new byte[10][10];
		for (int r = 0; r < 10; r++) { System.arraycopy(board[r], 0, copy[r], 0, 10); }
		return copy;
	}
	public final void saveProgress(int level, int seconds, byte[][] levelBoard)
	{
		progress = true;
		savedLevel = level;
		savedSeconds = seconds;
		for (int r = 0; r < 10; r++) { System.arraycopy(levelBoard[r], 0, board[r], 0, 10); }
		write();
	}
	/**
	 * Drops the saved game only; unlocks and records stay.
	 */
	public final void clear()
	{
		progress = false;
		savedLevel = 0;
		savedSeconds = 0;
		board = new byte[10][10];
		write();
	}
}
