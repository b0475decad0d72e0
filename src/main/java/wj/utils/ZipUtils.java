/*
 * Extracts every entry of a zip archive below a target folder, keeping each entry's relative path.
 * Folders are created both for directory entries and as parents of files, so the order of the
 * entries does not matter. Any IOException reaches the caller after the archive and the current
 * entry's streams are closed.
 */
package wj.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ZipUtils
{
	// unzips zipFile into folderPath, subfolders included
	public static void upZipFile(File zipFile, String folderPath) throws IOException
	{
		ZipFile zip = new ZipFile(zipFile);
		try
		{
			// One 8 KB buffer is reused for every entry.
			byte[] buffer = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				File target = new File(folderPath, entry.getName());
				if (entry.isDirectory())
				{
					target.mkdirs();
					continue;
				}
				// Parents are made even when the archive lists no directory entries: an entry
				// "a/b/c.txt" alone creates a/b.
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try
				{
					int n;
					while ((n = in.read(buffer)) > 0)
					{
						out.write(buffer, 0, n);
					}
				}
				finally
				{
					in.close();
					out.close();
				}
			}
		}
		finally
		{
			// Closed in finally, so the archive is released even when an entry fails.
			zip.close();
		}
	}
}
