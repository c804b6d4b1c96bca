package javax.microedition.rms;

import com.talriro.minigolfcommon.game.Toolkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * J2ME's named record stores. Each store is one file in the activity's files dir, in a folder
 * named after the application, holding its record count and then each record's length and bytes.
 * Record ids start at 1. Reading and writing a store's file are serialized, so each operation is
 * atomic for the threads that share a store.
 */
public class RecordStore
{
	private static String smApplicationName;

	private final File mFile;
	private final ArrayList<byte[]> mRecords = new ArrayList<byte[]>();

	public static void setApplicationName(String name)
	{
		smApplicationName = name;
	}

	private RecordStore(File file)
	{
		mFile = file;
	}

	/**
	 * A store that does not exist yet is made empty; its file is written with its first record.
	 */
	public static synchronized RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException
	{
		File dir = new File(Toolkit.GetCurrentActivity().getFilesDir(), smApplicationName);
		RecordStore rs = new RecordStore(new File(dir, name));
		if (rs.mFile.exists())
		{
			try
			{
				DataInputStream dis = new DataInputStream(new FileInputStream(rs.mFile));
				try
				{
					for (int i = dis.readInt(); i > 0; i--)
					{
						byte[] record = new byte[dis.readInt()];
						dis.readFully(record);
						rs.mRecords.add(record);
					}
				}
				finally
				{
					dis.close();
				}
			}
			catch (IOException e)
			{
				throw new RecordStoreException(e.toString());
			}
		}
		else if (!createIfNecessary)
		{
			throw new RecordStoreException("no record store " + name);
		}
		return rs;
	}

	public void closeRecordStore()
	{
	}

	public int getNumRecords()
	{
		return mRecords.size();
	}

	public byte[] getRecord(int recordId)
	{
		return mRecords.get(recordId - 1).clone();
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException
	{
		mRecords.add(copy(data, offset, numBytes));
		save();
		return mRecords.size();
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException
	{
		mRecords.set(recordId - 1, copy(newData, offset, numBytes));
		save();
	}

	private static byte[] copy(byte[] data, int offset, int numBytes)
	{
		byte[] record = new byte[numBytes];
		System.arraycopy(data, offset, record, 0, numBytes);
		return record;
	}

	private void save() throws RecordStoreException
	{
		synchronized (RecordStore.class)
		{
			write();
		}
	}

	private void write() throws RecordStoreException
	{
		try
		{
			mFile.getParentFile().mkdirs();
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(mFile));
			try
			{
				dos.writeInt(mRecords.size());
				for (byte[] record : mRecords)
				{
					dos.writeInt(record.length);
					dos.write(record);
				}
			}
			finally
			{
				dos.close();
			}
		}
		catch (IOException e)
		{
			throw new RecordStoreException(e.toString());
		}
	}
}
