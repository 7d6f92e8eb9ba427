/*
 * Loads drawables from the given Context's resources and reads the "channel.txt" and
 * "products.txt" assets whole into strings. Both read methods follow the same steps: open the
 * asset, copy it in chunks into an in-memory buffer, then decode it with the platform default
 * charset. An IOException during open or read yields an empty string rather than an exception. No
 * state changes after construction.
 */
package com.talvetro.gc;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader {
	private Resources mServiceResources;
	private Context mContext;

	public ResourceLoader(Context context) {
		this.mContext = context;
		this.mServiceResources = context.getResources();
	}

	/**
	 * 自定义，资源加载逻辑 <br/>
	 * 如果资源有多种不同加载方法可以，可在这里添加
	 */
	public Drawable getDrawable(int id) {
		// Stays null when the id has no resource, so callers must handle a null result; the miss
		// is only logged.
		Drawable drawable = null;
		try {
			drawable = mServiceResources.getDrawable(id);
		} catch (Resources.NotFoundException e) {
			Log.e("DGC", "resource id " + id
					+ " not found, please place this drawble to your "
					+ "package resource folder");
		}

		return drawable;
	}

	public String readChannelIdentifier() {
		AssetManager am = mContext.getResources().getAssets();
		InputStream is = null;
		String path = "channel.txt";
		// Returned unchanged when the asset is missing or unreadable, because the IOException
		// below is swallowed.
		String content = "";
		ByteArrayOutputStream baos = null;
		try {
			is = am.open(path);
			int bufferSize = 32;
			byte[] buffer = new byte[32];
			int len = is.read(buffer);
			baos = new ByteArrayOutputStream(bufferSize);
			// read never returns 0 for a non-empty buffer, so the loop ends only at end of stream
			// (-1); a 70-byte file might arrive as 32, 32 and 6 bytes.
			while (len > 0) {
				baos.write(buffer, 0, len);
				len = is.read(buffer);
			}
			content = baos.toString();
		} catch (IOException e) {
		} finally {
			// Both streams are closed even when reading failed partway, and close errors are
			// ignored so the already built content is still returned.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
			if (baos != null)
				try {
					baos.close();
				} catch (IOException e) {
				}
		}

		return content;
	}

	public String readProducts()
	{
		AssetManager am = mContext.getResources().getAssets();
		InputStream is = null;
		String path = "products.txt";
		String content = "";
		ByteArrayOutputStream baos = null;
		try {
			is = am.open(path);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int len = is.read(buffer);
			// The output buffer starts at 32 bytes and grows as needed, independent of the
			// 1024-byte read buffer.
			baos = new ByteArrayOutputStream(32);
			while (len > 0) {
				baos.write(buffer, 0, len);
				len = is.read(buffer);
			}
			content = baos.toString();
		} catch (IOException e) {
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
			if (baos != null)
				try {
					baos.close();
				} catch (IOException e) {
				}
		}
		return content;
	}
}
