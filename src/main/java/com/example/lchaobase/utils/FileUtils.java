/*
 * Reads a whole file into a String by copying it 4096 bytes at a time into an in-memory buffer and
 * decoding the result as UTF-8; the input stream is closed even when reading throws.
 */
package com.example.lchaobase.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	// 读取文本文件(UTF-8)
	public static String readTextFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
