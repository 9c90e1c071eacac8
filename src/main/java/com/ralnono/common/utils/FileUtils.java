package com.ralnono.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private FileUtils() {
	}
	
	/**
	 * True if the parent already exists or was created. False for a bare name such as "a.txt",
	 * which has no parent, or if mkdirs fails.
	 */
	public static boolean ensureParentDirs(String fullPath) {
		boolean result = false;
		File file = new File(fullPath);
		String parentPath = file.getParent();
		if (parentPath != null) {
			File parentDirs = new File(parentPath);
			if (!parentDirs.exists()) {
				result = parentDirs.mkdirs();
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Removes files/subdirs in rootDir minus those in except
	 * @param rootDir The dir to remove from
	 * @param except Files/dirs in this array won't be deleted
	 */
	public static void deleteFilesExcept(File rootDir, String[] except, boolean deleteRootDir) {
		// test dir
		if (rootDir != null && rootDir.exists() && rootDir.isDirectory()) {
			String[] children = rootDir.list();
			if (children != null) {
				for (String filename : children) {
					File file = new File(rootDir.getAbsolutePath()+"/" + filename);
					if (file.exists()) {
						boolean in = false;
						// Names are compared case-insensitively with bare file names, not paths.
						// `except` must not be null.
						for (String x : except) {
							if (x.equalsIgnoreCase(file.getName())) {
								in = true;
								break;
							}
						}
						if (!in) {
							if (file.isDirectory()) {
								// rootDir itself is never deleted. With the flag true, a
								// subdirectory is emptied using the same exceptions but kept. With
								// the flag false, it is removed whole and exceptions do not apply
								// inside it.
								if (deleteRootDir) {
									deleteFilesExcept(file, except, true);	
								} else {
									deleteRecursive(file);
								}
							} else {
								file.delete();
							}
						}
					}
				}
			}
		}		
	}


	/**
	 * Deletes a folder and all the files within it.
	 *
	 * @param    f the folder to be deleted recursively
	 * @return true if the folder was deleted or did not exist, false otherwise
	 */
	public static boolean deleteRecursive(File f) {
		// Returns true when `f` does not exist. An existing plain file is left in place and false
		// is returned. For a directory, the result is only whether the top directory itself was
		// removed.
		boolean delete = false;
		if (f != null) {
			if (f.exists()) {
				if (f.isDirectory()) {
					String[] children = f.list();
					if (children != null) {
						for (String filename : children) {
							File file = new File(f.getAbsolutePath()+"/" + filename);
							if (file.exists()) {
								if (file.isDirectory()) {
									deleteRecursive(file);
								} else {
									file.delete();
								}
							}
						}
					}
					delete = f.delete();
				}
			} else {
				delete = true;
			}
		}
		
		return delete;
	}

	/**
	 * Writes an InputStream to a file
	 *
	 * @param in the source InputStream
	 * @param out the file reference for destination file
	 */
	public static boolean writeStream(InputStream in, File out) {
	    // `out` is overwritten. `in` is closed whatever the outcome, so callers must not reuse it.
	    boolean result = true;

	    try {
		    try {
			    OutputStream output = new FileOutputStream(out);
			    try {
				    byte[] buffer = new byte[1024];	
				    int count = 0;
				    while ((count = in.read(buffer)) != -1) {
				        output.write(buffer, 0, count);
				    }
			    } finally {
				    output.close();
			    }
		    } finally {
			    in.close();
		    }
	    } catch (IOException e) {
	    	result = false;
	    }
	    return result;
	}

	/**
	 * Copies a file or folder to another location.
	 *
	 * @param src the location of the file or folder to copy
	 * @param dst the location to copy the file or folder to
	 * @return true if the file or folder were copied successfully, false otherwise
	 */
	public static boolean copy(File src, File dst) {
		// A directory copy goes on past a failed nested copy, then reports false.
		boolean result = true;
	    if (src.isDirectory()) { //Checks whether file is a directory or not
			if (!dst.exists()) {
				dst.mkdirs(); //Create directory if it does not exist
			}
			String files[] = src.list();
			
			for (int i = 0; i < files.length; i++){
				File srcFile = new File(src, files[i]);
				File dstFile = new File(dst, files[i]);
				if (!copy(srcFile, dstFile)) { //Recursively copy the files in the directory
					result = false;
				}
			}
	    } else { 
	    	try {
		    	InputStream in = new FileInputStream(src);
		    	try {
		    		OutputStream out = new FileOutputStream(dst);
		    		try {
		    			byte[] buf = new byte[1024];
		    			int len;
		    			while ((len = in.read(buf)) > 0){
		    				out.write(buf, 0, len);
		    			}
		    		} finally {
		    			out.close();
		    		}
		    	} finally {
		    		in.close();
		    	}
	    	} catch (IOException e) {
	    		result = false;
	    		Log.d("File",  "Unable to copy directory from " + src.getAbsolutePath() +  " to " + dst.getAbsolutePath(), e);
	    	}
        }
	    return result;
	}

	/**
	 * Read the content of a file.
	 *
	 * @param fileInput the file to read
	 * @return the content of the file as String, null on error
	 */
	public static String readText(File fileInput) {
		// Returns null if the file is missing or a read fails. An empty file gives "".
		String content = "";
		try{
			FileInputStream fis = new FileInputStream(fileInput);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				try {
					int c;
					while ((c = fis.read(buffer)) != -1) {
						bytes.write(buffer, 0, c);
					}
				} finally {
					fis.close();
				}
				// Decoded once, so a character split across two reads stays whole.
				content = new String(bytes.toByteArray());
			} catch (IOException e) {
				content = null;
			}
		} catch (FileNotFoundException e1) {
			content = null;
		}

		return content;

	}

	/**
	 * Writes a text to a file.
	 *
	 * @param text the text to write
	 * @param fileName the filename
	 * @return true if the file was written successfully, false otherwise
	 */
	public static boolean writeText(String text, String fileName) {
		boolean result = false;
		if (text!=null) {
			// Encodes with the platform default charset.
			byte [] byteText = text.getBytes();
			result = writeBytes(byteText, fileName);
		}
		return result;
	}

	/**
	 * Writes an array of bytes to a file.
	 *
	 * @param buffer the array of bytes to write
	 * @param fileName the destination filename
	 * @return true if the array of bytes were written successfully, false otherwise
	 */
	public static boolean writeBytes(byte[] buffer, String fileName) {
		// Overwrites any existing file with the same name.
		boolean result = true;
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
				fos.write(buffer, 0, buffer.length);
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		} 
		return result;
	}

	/**
	 * Deletes a file.
	 *
	 * @param f the file to delete
	 * @return true if the file was deleted successfully, false otherwise
	 */
	public static boolean deleteFile(File f) {
		// A missing file counts as deleted. A null argument gives false.
		boolean delete = false;
		if (f != null) {
			if (f.exists()) {
				delete = f.delete();
			} else {
				delete = true;
			}
		}
		return delete;
	}
}
