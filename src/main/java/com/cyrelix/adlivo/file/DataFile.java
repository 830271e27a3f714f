/*
 * Thin wrapper over RandomAccessFile that reads or replaces a whole file as one byte array.
 */
package com.cyrelix.adlivo.file;

import com.cyrelix.adlivo.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DataFile {
	public RandomAccessFile raf;

	public DataFile(File file, String mode) throws IOException {
		raf = new RandomAccessFile(file, mode);
	}

	public DataFile(String path, String mode) throws IOException {
		this(new File(path), mode);
	}

	public byte[] readAll() throws IOException {
		// The length is cast to int, so the whole file has to fit in one array.
		byte[] data = new byte[(int) raf.length()];
		raf.seek(0);
		raf.readFully(data);
		return data;
	}

	public void writeAll(byte[] data) throws IOException {
		// Truncating before writing keeps a shorter payload from leaving old bytes at the end.
		raf.setLength(0);
		raf.write(data);
	}

	public void close() {
		try {
			raf.close();
		} catch (IOException e) {
			// Close errors are logged, not thrown, so it can be called from finally blocks.
			Logger.error(e);
		}
	}
}
