/*
 * Copies the raw resource R.raw.contact into the given file in 100 KB chunks, overwriting the
 * file, and closes both streams in the finally block.
 */
package com.example.scalcontact.activity;

import android.content.res.Resources;

import com.example.scalcontact.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**该类的作用：
 * 	1.将默认的数据库备份contact.db写入到指定文件中
 *
 */
class FileUtil {
	public static void loadDbFile(int fileId,File file,Resources resources,String organCode){
		//从raw资源中读取数据库文件
		InputStream is = resources.openRawResource(R.raw.contact);
		FileOutputStream fos = null;
		try {
			//加载更新数据库文件
			fos=new FileOutputStream(file);
			byte[] buffer =new byte[1024*100];
			int len=0;
			//将数据写入文件中
			while ((len=is.read(buffer))>0) {
				// An IOException is only printed, which can leave a partly written file behind.
				fos.write(buffer,0,len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (fos!=null) {
					fos.close();						
				}
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
