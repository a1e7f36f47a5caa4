/*
 * Subclasses the support-library FileProvider and adds no behavior of its own.
 */
package com.bridabex.igov.lib.modules.file;

import android.support.v4.content.FileProvider;

public class FileProviderClass extends FileProvider {
	//声明一个内容提供者
}
