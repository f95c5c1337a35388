/* Stand-in for MuPDF's MuPDFCore (the real native library can't be had here): only what this app calls.
 * Pages are counted, measured and drawn with Android's own android.graphics.pdf.PdfRenderer. */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class MuPDFCore {

	private static String fontFilePath;

	private final ParcelFileDescriptor fd;
	private final PdfRenderer renderer;

	public MuPDFCore(String path) throws Exception {
		fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		try {
			renderer = new PdfRenderer(fd);
		} catch (IOException e) {
			fd.close();
			throw e;
		}
	}

	/** PdfRenderer uses the fonts embedded in the PDF; the path is only kept. */
	public static void setFontFilePath(String path) {
		fontFilePath = path;
	}

	public synchronized int countPages() {
		return renderer.getPageCount();
	}

	/** Page size in points (1/72 inch). */
	public synchronized PointF getPageSize(int page) {
		PdfRenderer.Page p = renderer.openPage(page);
		try {
			return new PointF(p.getWidth(), p.getHeight());
		} finally {
			p.close();
		}
	}

	/** Draws the patch (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH into bm. */
	public synchronized void drawPage(int page, Bitmap bm, int pageW, int pageH,
			int patchX, int patchY, int patchW, int patchH) {
		PdfRenderer.Page p = renderer.openPage(page);
		try {
			bm.eraseColor(Color.WHITE);
			Matrix matrix = new Matrix();
			matrix.setScale((float) pageW / p.getWidth(), (float) pageH / p.getHeight());
			matrix.postTranslate(-patchX, -patchY);
			p.render(bm, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		} finally {
			p.close();
		}
	}

	/** Writing the outline to a catalog xml: PdfRenderer gives no outline, so there is nothing to write. */
	public boolean creatCatxml(String path) {
		return false;
	}

	public void addCatxml(String path) {
	}

	public synchronized void onDestroy() {
		renderer.close();
		try {
			fd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
