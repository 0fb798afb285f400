/*
 * Adapts a FileItem to the activation DataSource interface for reading only: content comes from
 * the item's own stream, the name passes through unchanged, and asking for an output stream throws
 * IllegalStateException.
 */
package net.daum.android.solmail.send;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import javax.activation.android.DataSource;

import net.daum.android.solmail.model.FileItem;
import net.daum.android.solmail.util.FileUtils;

import org.apache.commons.lang.StringUtils;

/**
 *
 * DataSource 를 구현한 class
 *
 */
public class FileItemDataSource implements DataSource {

	private FileItem fileItem;

	public FileItemDataSource(FileItem fileItem) {
		this.fileItem = fileItem;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return fileItem.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new IllegalStateException("Cannot write to FileItem");
	}

	@Override
	public String getContentType() {
		// Guesses the type from the twice-encoded name, then falls back to FileUtils on the
		// once-encoded name, and finally to application/octet-stream when both guesses are empty.
		String encoded = Uri.encode(fileItem.getName());
		String l_ContentType = URLConnection.guessContentTypeFromName(Uri.encode(encoded));
		if (StringUtils.isEmpty(l_ContentType)) {
			l_ContentType = FileUtils.guessContentType(encoded);
		}
		if (StringUtils.isEmpty(l_ContentType)) {
			l_ContentType = "application/octet-stream";
		}
		return l_ContentType;
	}

	@Override
	public String getName() {
		return fileItem.getName();
	}
}
