/*
 * Holds the external-storage directory where compressed images are stored.
 */
package com.ixdalio.clinic.jsmodel.constant;

import android.os.Environment;

import java.io.File;

public class MNConstant {
	/**
	 * 压缩后图片的存放目录
	 */
	public static final String IMAGE_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator + "clinic" + File.separator + "images";
}
