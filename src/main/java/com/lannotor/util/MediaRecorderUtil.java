package com.lannotor.util;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records audio as numbered segment files "filename_0", "filename_1" and so on, one per start/stop
 * pair; save() joins them into filename.
 */
public class MediaRecorderUtil {
	
	private String filename = "";
	private int index = -1;
	private boolean isPause = true;
	private MediaRecorder mRecorder = null; 

	public MediaRecorderUtil(String recordFilename) {
		index = -1;
		isPause = true;
		
		filename = recordFilename;
	}
	
	public void start() {
		// Acts only while paused, so a second start() without stop() never opens another recorder
		// or skips a segment number.
		if(isPause) {
			isPause = false;
			// The first start() makes index 0, so segment names match the 0..index loop in save().
			index++;
			mRecorder = new MediaRecorder();  
			// MediaRecorder needs source, then format, then encoder, then output file, all before
			// prepare().
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);   
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile( filename + "_" +index);  
			
			try {  
				mRecorder.prepare();  
				mRecorder.start();   
              
			} catch (RuntimeException e) {  
				e.printStackTrace();  
				// a recorder that failed to start is released, and the state is paused again
				mRecorder.release();
				mRecorder = null;
				isPause = true;
			} catch (IOException e) {  
				e.printStackTrace();  
				mRecorder.release();
				mRecorder = null;
				isPause = true;
			}
		}
	}
	
	public void stop() {
		if(!isPause) {
			isPause = true;
			//停止
			mRecorder.stop();
			//release
			mRecorder.release();
			mRecorder = null;
		}
	}
	
	public void save() {

	    // Writes over any existing content of filename. Each segment is deleted after its copy
	    // attempt, even if that copy threw. When filename cannot be opened, the segments are kept.
	    File res = new File(filename);
	    FileOutputStream fos = null;
	    if (!res.exists()) {
	      try {
			res.createNewFile();
		  } catch (IOException e) {
			e.printStackTrace();
		  }
	    }

	    try {
			fos = new FileOutputStream(res);
	    } catch (FileNotFoundException e) {
	      e.printStackTrace();
	      return;
	    }

	    for(int i = 0; i <= index; i++) {
	    	File tmpFile = new File(filename + "_" + i);
	    	FileInputStream fis = null;
			try {
				fis = new FileInputStream(tmpFile);
				// The buffer is sized to the whole segment, so one read normally holds all of it.
				byte[] myByte = new byte[fis.available()];
		        int length = myByte.length;
		        Log.d("kim", "length = " + length);
		        // every segment after the first skips its 6-byte AMR header; only the bytes read are written
		    	if(i == 0) {
			        while ((length = fis.read(myByte)) > 0) {
			            fos.write(myByte, 0, length);
			        }
			    } else {
			        fis.skip(6);
			        while ((length = fis.read(myByte)) > 0) {
			            fos.write(myByte, 0, length);
			        }
			    }
		    	fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	        tmpFile.delete();
	    }
	    try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
