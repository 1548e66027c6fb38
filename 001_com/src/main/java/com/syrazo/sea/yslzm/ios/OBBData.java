/*
 * Describes the expansion files as a fixed table. getMainOBBVersion parses the version of the
 * first main entry, 819 here. getPatchOBBVersion parses the version of the first non-main entry,
 * and returns 0 because the table has none.
 */
package com.syrazo.sea.yslzm.ios;

public class OBBData
{
	public static final String AppType = "";
	public static final XAPKFile[] xAPKS = 
	{
		new XAPKFile(true, "819", 9693643L, "0"),
	};

	public static class XAPKFile
	{
		public final boolean mIsMain;
		public final String mFileVersion;
		public final long mFileSize;
		public final String mHashCode;

		/**
		 * All four fields are final and are set only here, so entries cannot change after the
		 * table is built.
		 */
		XAPKFile(boolean isMain, String fileVersion, long fileSize, String hashCode)
		{
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
			mHashCode = hashCode;
		}
	}
	
	public static int getMainOBBVersion()
	{
		for (int i = 0; i < xAPKS.length; i++)
		{
			if (xAPKS[i].mIsMain)
			{
				// mFileVersion must hold a decimal integer, or parseInt throws
				// NumberFormatException.
				return Integer.parseInt(xAPKS[i].mFileVersion);
			}
		}
		return 0;
	}
	
	public static int getPatchOBBVersion()
	{
		for (int i = 0; i < xAPKS.length; i++)
		{
			if (!xAPKS[i].mIsMain)
			{
				return Integer.parseInt(xAPKS[i].mFileVersion);
			}
		}
		return 0;
	}
}
