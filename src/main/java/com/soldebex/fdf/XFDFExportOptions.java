/*
 * Holds XFDF export settings as boolean entries in the options dictionary inherited from
 * OptionsBase. Each setter writes a key with putBool and returns this, so calls can be chained.
 * Each getter reads the same key back and falls back to a default when the entry is absent or
 * null.
 */
package com.soldebex.fdf;

import com.soldebex.sdf.Obj;

/**
 * XFDFExportOptions class is used to set options controlling how annotations
 * are exported to XFDF, such as whether annotation appearances and image data are written.
 */
public class XFDFExportOptions extends com.soldebex.pdf.OptionsBase {
	final long __GetHandle() { return dict.__GetHandle(); }

	public XFDFExportOptions() throws com.soldebex.common.PDFNetException {}

	public boolean getWriteAnnotationAppearance() throws com.soldebex.common.PDFNetException {
		Obj result = dict.findObj("WriteAnnotationAppearance");
		// An unset entry reads as false here, while getWriteImagedata falls back to true. So on a
		// fresh object this getter reports false and that one reports true.
		if (result == null || result.isNull()) {
			return false;
		}
		return result.getBool();
	}

	public boolean getWriteImagedata() throws com.soldebex.common.PDFNetException {
		Obj result = dict.findObj("WriteImagedata");
		if (result == null || result.isNull()) {
			return true;
		}
		return result.getBool();
	}

	public XFDFExportOptions setWriteAnnotationAppearance(boolean write_annot_appearance) throws com.soldebex.common.PDFNetException {
		putBool("WriteAnnotationAppearance", write_annot_appearance);
		return this;
	}

	public XFDFExportOptions setWriteImagedata(boolean write_image_data) throws com.soldebex.common.PDFNetException {
		putBool("WriteImagedata", write_image_data);
		return this;
	}

	public XFDFExportOptions(String opt_str) throws com.soldebex.common.PDFNetException {
		super(opt_str);
	}

}
