package com.ralnono.common.utils.zip;

import com.ralnono.common.utils.FileUtils;
import com.ralnono.common.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers for building and extracting zip and gzip archives.
 */
public class ZipUtils
{

	/**
	 * Gzip a file located at the specified path
	 * @param sourceFile Source file to put in the archive
	 * @param path Path of the gzip to create
	 * @throws IOException If an occurs during the archive creation
	 */
	public static void gzipFile(final File sourceFile, final String path) throws IOException
	{
		// Create the GZIP output stream
		FileInputStream in = new FileInputStream(sourceFile);
		try
		{
			GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(path));
			try
			{
				// Transfer bytes from the file to the GZIP file
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1)
				{
					out.write(buf, 0, len);
				}
			} finally
			{
				// Complete the GZIP file
				out.close();
			}
		} finally
		{
			in.close();
		}
	}


	/**
	 * Entries are named relative to src. Empty directories produce no entries.
	 */
	public static final void zipDirectory(File src, File dest) throws IOException
	{
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dest));
		try
		{
			addFilesToZip(src, src, zos);
		} finally
		{
			zos.close();
		}
	}

	/**
	 * Add files to a zip file during its creation
	 */
	private static final void addFilesToZip(File src, File top, ZipOutputStream zos) throws IOException
	{
		// listFiles returns null when src is not a readable directory, and then nothing is added.
		File[] files = src.listFiles();
		if (files != null)
		{
			byte[] buf = new byte[8192];
			int len;
			for (File file : files)
			{
				if (!file.isDirectory())
				{
					FileInputStream fis = new FileInputStream(file);
					try
					{
						// we want the zipEntry's path to be a relative path that is
						// relative
						// to the directory being zipped, so chop off the rest of
						// the path
						ZipEntry ze = new ZipEntry(file.getPath().substring(top.getPath().length() + 1));
						// Example: top "/a/b" and file "/a/b/c/d.txt" give entry "c/d.txt". The +1
						// drops the separator.
						zos.putNextEntry(ze);
						while (-1 != (len = fis.read(buf)))
						{
							zos.write(buf, 0, len);
						}
					} finally
					{
						fis.close();
					}
				} else
				{
					// Recursion keeps top fixed so nested files keep their full relative path.
					addFilesToZip(file, top, zos);
				}
			}
		}
	}

	/**
	 * Decompress a zip file in a directory
	 */
	public static final void unzip(File src, File targetDirectory) throws IOException
	{
		ZipFile zipFile = new ZipFile(src);
		try
		{
			byte[] buf = new byte[8192];
			int len;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				// Same separator normalization and containment check as in UnzipTask.
				File file = resolveEntry(targetDirectory, entry.getName().replace("\\", "/"));
				Log.d("zip", "unzipping " + file.getPath());
				if (!entry.isDirectory())
				{
					File parentDir = file.getParentFile();
					if (!parentDir.exists())
					{
						parentDir.mkdirs();
					}
					InputStream in = zipFile.getInputStream(entry);
					try
					{
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file), 8192);
						try
						{
							while (-1 != (len = in.read(buf)))
							{
								out.write(buf, 0, len);
							}
						} finally
						{
							out.close();
						}
					} finally
					{
						in.close();
					}
				} else
				{
					file.mkdirs();
				}
			}
		} finally
		{
			zipFile.close();
		}
	}

	/**
	 * Rejects an entry whose canonical path is neither base itself nor below it, for example
	 * "../x".
	 */
	private static File resolveEntry(File base, String name) throws IOException
	{
		File file = new File(base, name);
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix))
		{
			throw new IOException("Zip entry outside of target directory: " + name);
		}
		return file;
	}

	public static final void zipFiles(List<File> src, File dst)  throws IOException
	{
		// Files are staged in a "tmp" directory beside dst, and that whole directory is zipped.
		// Anything already in it is included, and same-named sources overwrite one another.
		String tmpDir = dst.getParentFile().getAbsolutePath() + "/tmp/";
		File tmpF = new File(tmpDir);
		try
		{
			for(File f: src)
			{

				FileUtils.ensureParentDirs(tmpDir + f.getName());
				if (!FileUtils.writeStream(new BufferedInputStream(new FileInputStream(f)), new File(tmpDir + f.getName())))
				{
					throw new IOException("Unable to stage " + f.getPath());
				}

			}
			ZipUtils.zipDirectory(tmpF, dst);
			// Runs only when zipping succeeded. After an exception the staging directory stays.
			FileUtils.deleteRecursive(tmpF);
		} 
		catch (FileNotFoundException e)
		{
			// Exceptions are printed, then rethrown, so callers see the failure.
			e.printStackTrace();
			throw e;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	public static final void zipMatchingFiles(File srcDir, File dst, String name) throws IOException
	{
		List<File> list = new ArrayList<File>();
		if(srcDir.listFiles() != null)
		{
			for(File f : srcDir.listFiles())
			{
				// Case-sensitive substring match on the file name. Only the top level of srcDir is
				// scanned.
				if(f.getName().contains(name))
				{
					list.add(f);
				}
			}
		}
		zipFiles(list, dst);
	}



}
