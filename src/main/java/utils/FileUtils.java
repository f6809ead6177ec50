/*
 * Static helpers for files resolved against the working directory. They create folders, delete and
 * copy trees recursively and move files. Others pick the highest-numbered archive by prefix and
 * extension, read text files, and fetch one file from an SMB share, an HTTP URL or a local path.
 * copyFileFromURI chooses the transfer by the source's prefix and reports success as a boolean.
 * copyFiles on directories walks the tree and hands each file to the stream overload.
 */
package utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * Utility class for handling files.
 */
public class FileUtils {
	public static final String TEMP_DIR = "tmp";
	/**
	 * Used by downloadFile only; the other copy loops allocate their own larger buffers.
	 */
	private static final int BUFFER_SIZE = 4 * 1024;

	public static String getCurrentDir() {
		return System.getProperty("user.dir");
	}

	public static String getTempDir() {
		return getCurrentDir() + File.separator + TEMP_DIR;
	}

	/**
	 * Children are deleted before their directory, since File.delete fails on a non-empty one.
	 * Delete results are ignored, so a locked file silently stays. A missing path is not a
	 * directory, so the call just returns without error.
	 */
	public static void removeFileRecurse(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				removeFileRecurse(files[i]);
			}
		}
		file.delete();
	}
	
	/**
	 * mkdirs returns false when the folder already exists, so false here does not mean the folder
	 * is missing.
	 */
	public static final boolean buildDir(String dirName){
		return buildDir(getCurrentDir(), dirName);
	}

	public static final boolean buildDir(String parent, String dirName) {
		File dir = new File(parent + File.separator + dirName);
		return dir.mkdirs();
	}
	/**
	 * Returns names in the working directory that start with prefix and end with extension;
	 * File.list returns null when the directory cannot be read.
	 */
	public static String[] getUpdateFile(final String prefix, final String extension) {
		File f = new File(FileUtils.getCurrentDir());
		String[] names = f.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith(prefix) && name.endsWith(extension);
			}
		});
		return names;
	}


	/**
	 * Counts only successful moves; a failed move does not stop the loop.
	 */
	public static int moveFilesToDir(File[] files, File to, boolean overWrite) {
		int filesMoved = 0;
		for (int i = 0; i < files.length; i++) {
			if (moveFileToDir(files[i], to, overWrite))
				filesMoved++;
		}
		return filesMoved;
	}

	public static boolean moveFileToDir(File file, File to, String toName,
			boolean overWrite) {
		boolean ok = false;
		// Fails for null arguments, a missing source, or a target that is an existing file.
		if (file == null || to == null || !file.exists() || to.isFile()) {
			return ok;
		}

		if (!to.exists()) {
			if (!to.mkdirs())
				return ok;
		}

		File toFile = new File(to, toName);
		// Moving a file onto its own path counts as success without touching it.
		if (toFile.equals(file))
			return true;

		// Without overWrite an existing target is left in place, and renameTo may then fail
		// depending on the platform.
		if (overWrite && toFile.exists()) {
			toFile.delete();
		}
		try {
			ok = file.renameTo(toFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ok;
	}

	/**
	 * Move(Cut & Paste) the script specified by its file into the specified
	 * directory.
	 * 
	 * @param file
	 *            The file.
	 * @param to
	 *            The directory.
	 * @param overWrite
	 *            true to force overWrite if exists.
	 * @return true if the movement was do with success
	 */
	public static boolean moveFileToDir(File file, File to, boolean overWrite) {
		return file == null ? false : moveFileToDir(file, to, file.getName(),
				overWrite);
	}

	/**
	 * Mirrors sourceDir's tree into destinationDir, creating subfolders as it goes. The top
	 * destination folder must already exist, because FileOutputStream does not create parents.
	 * Existing files are overwritten.
	 */
	public static void copyFiles(String sourceDir, String destinationDir)
			throws IOException {
		File s = new File(sourceDir);
		File[] files = s.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				new File(destinationDir + File.separator
						+ files[i].getName()).mkdirs();
				copyFiles(sourceDir + File.separator + files[i].getName(),
						destinationDir + File.separator + files[i].getName());
			} else {
				InputStream in = new FileInputStream(files[i]);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(destinationDir
							+ File.separator + files[i].getName());
					copyFiles(in, out);
				} finally {
					if (out != null)
						out.close();
					in.close();
				}
			}
		}
	}

	/**
	 * Copies until read returns -1, flushing after each chunk; closing the streams is left to the
	 * caller.
	 */
	public static void copyFiles(InputStream is, OutputStream os)
			throws IOException {
		byte buffer[] = new byte[64 * 1024];

		boolean done = false;
		while (!done) {
			int bytes = is.read(buffer);
			if (bytes != -1) {
				os.write(buffer, 0, bytes);
				os.flush();
			} else {
				done = true;
			}
		}
	}

	/**
	 * Returns the version of a file based on the specified prefix and
	 * extension.
	 * 
	 * @param prefix
	 * @param extension
	 * @param target
	 * @return
	 */
	private static int getVersionForString(String prefix, String extension,
			String target) {
		// Example with prefix "upd_", extension ".zip" and target "upd_12.zip": cutting from the
		// last prefix gives "upd_12.zip", dropping the prefix gives "12.zip", and cutting at
		// ".zip" gives "12". A non-numeric middle throws NumberFormatException.
		String ver = target.substring(target.lastIndexOf(prefix),
				target.length()).substring(prefix.length());
		return Integer.parseInt(ver.substring(0, ver.indexOf(extension)));
	}

	/**
	 * Returns the file with the max version from the specified directory.
	 * 
	 * @param dir
	 * @param prefix
	 * @param extension
	 * @return
	 */
	public static String getMaxUpdateArchive(String dir, final String prefix,
			final String extension) {
		String myMaxVerFromDir = "";
		File file = new File(dir);
		String[] names = file.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				File f = new File(dir, name);
				if (!f.isFile())
					return false;
				if (name.startsWith(prefix) && name.endsWith(extension))
					return true;
				return false;
			}
		});
		// Starting at 0 means that if no file matches, or no version exceeds 0, the method returns
		// the empty string.
		int maxVersion = 0;
		for (int i = 0; i < names.length; i++) {
			int version = getVersionForString(prefix, extension, names[i]);
			if (maxVersion < version)
				maxVersion = version;
		}
		if (maxVersion > 0)
			myMaxVerFromDir = dir + File.separator + prefix + maxVersion
					+ extension;
		return myMaxVerFromDir;
	}

	/**
	 * Reads a file entirely into a string buffer line by line using default
	 * charset.
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static String readFileToString(String path) throws IOException {
		return readFileToString(path, "\n", Charset.defaultCharset());
	}

	public static String readFileToString(String path, String encoding)
			throws IOException {
		// A null encoding falls back to the platform default; an unknown name makes
		// Charset.forName throw.
		if (encoding == null)
			return readFileToString(path, "\n", Charset.defaultCharset());
		else
			return readFileToString(path, "\n", Charset.forName(encoding));
	}

	/**
	 * Reads a file entirely into a string buffer line by line.
	 * 
	 * @param path
	 *            The file path.
	 * @param delimiter
	 *            The each line delimiter.
	 * @param charset
	 *            The charset for loading the file.
	 * @return
	 * @throws IOException
	 */
	public static String readFileToString(String path, String delimiter,
			Charset charset) throws IOException {
		FileInputStream inputStream = new FileInputStream(path);
		LineNumberReader reader = new LineNumberReader(
				new InputStreamReader(inputStream, charset));
		// Every line gets the delimiter appended, the last one included, and the file's own line
		// endings are dropped; an empty file yields "".
		String s = "";
		try {
			String line = reader.readLine();

			while (line != null) {
				try {
					s += line + delimiter;
				} catch (Exception e) {
					Logger.logException("FileUtils", e);
				} finally {
					// Reading the next line in finally keeps the loop moving even if an append
					// throws.
					line = reader.readLine();
				}
			}
		} finally {
			// Closing the reader also closes the underlying file stream.
			reader.close();
		}
		return s;
	}

	public static boolean copyFileFromURI(String source, String destination) {

        boolean  success = true;
        // The smb branch and the branch for any source starting with "http" (https included)
        // expect the destination folder to exist already; only the local-path branch creates it.
        if(source.startsWith("smb://")) {
            return copyFilesFromSmbFolder(source, destination);
        }  else if (source.startsWith("http")){
            try {
                return downloadFile(source, destination);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {

            try {

                File f = new File(destination);
                if (!f.exists()) {
                    if (f.mkdirs()) {
                        System.out.println("folder " + f + " created !");
                    } else {
                        System.out.println("folder " + f + " NOT created !");
                    }
                }

                // Commons IO keeps the file name in the target folder, and true preserves the
                // last-modified time.
                org.apache.commons.io.FileUtils.copyFileToDirectory(new File(source), f, true);
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
            }
        }
        return success;
    }

	public static boolean copyFilesFromSmbFolder(String source, String destinationFolder) {
		boolean dwl = false;
		SmbFileInputStream in = null;
		FileOutputStream fop = null;
		try {
			System.out.println("Path: " + source);
			SmbFile smbFile = new SmbFile(source);
			// A missing remote file returns false before any local file is created.
			if (!smbFile.exists()) {

				return false;
			}
			in = new SmbFileInputStream(smbFile);
			fop = new FileOutputStream(destinationFolder + File.separator
					+ smbFile.getName());
			copyFiles(in, fop);
			in.close();
			fop.close();
			dwl = true;
			System.out.println("Successful" + dwl);
		} catch (Exception e) {
			dwl = false;
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			try {
				if (fop != null) {
					fop.close();
				}
			} catch (Exception e) {
			}
		}
		return dwl;
	}

	public static void downloadFromURL (URL url, File f, String outputFile){
	 // Errors are printed, not rethrown, so the caller cannot tell whether the file was written.
	 try (ReadableByteChannel readableByteChannel = Channels.newChannel(url.openStream());
	      FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
	      fileOutputStream.getChannel().transferFrom(readableByteChannel, 0, Long.MAX_VALUE);
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	}

	public static boolean downloadHttpPage(String urlString, String fileName) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			fos = new FileOutputStream(fileName);
			URL url = new URL(urlString);
			is = url.openStream();
			BufferedInputStream inputStream = new BufferedInputStream(is);
			byte data[] = new byte[0xFFFF];
			boolean done = false;
			while (!done) {
				int bytes = inputStream.read(data);
				// The loop stops at the first read that returns zero or less; the method returns
				// true unless an IOException occurs.
				if (bytes > 0) {
					fos.write(data, 0, bytes);
					fos.flush();
				} else {
					done = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		return true;
	}

	public static boolean downloadFile(String fileURL, String saveDir) throws IOException {
		boolean success=false;
		URL url = new URL(fileURL);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		int responseCode = conn.getResponseCode();
		// Only a 200 response writes a file; any other code is printed and gives false.
		// IOExceptions from connecting or reading reach the caller, and copyFileFromURI turns them
		// into false.
		if (responseCode == HttpURLConnection.HTTP_OK) {

			String contentType = conn.getContentType();
			// getContentLength returns -1 when the server sends no length; the value is only
			// printed.
			int contentLength = conn.getContentLength();

			String fileName = fileURL.substring(fileURL.lastIndexOf("/")+1, fileURL.length());


			System.out.println("Content-Type = " + contentType);
			System.out.println("Content-Length = " + contentLength);
			System.out.println("fileName = " + fileName);

			// opens input stream from the HTTP connection
			InputStream inputStream = conn.getInputStream();
			String saveFilePath = saveDir + File.separator + fileName;

			// opens an output stream to save into file
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(saveFilePath);

				int bytesRead = -1;
				byte[] buffer = new byte[BUFFER_SIZE];
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, bytesRead);
				}
			} finally {
				if (outputStream != null)
					outputStream.close();
				inputStream.close();
			}
			success = true;

		} else {
			System.out.println("No file to download. Server replied HTTP code: " + responseCode);


		}
		// Reached on both the 200 and the non-200 path, but skipped when an exception propagates.
		conn.disconnect();

		return success;
		}
}
