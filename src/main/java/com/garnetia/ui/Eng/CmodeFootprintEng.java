/*
 * Decodes a binary stream of records and passes each one to the listener given at construction as
 * soon as it is read. The stream starts with an int record count. Each record is an int type id,
 * then an int string count (-1 means no strings), then that many UTF strings. Both readBin
 * overloads parse this same layout, close their stream when they finish, and send every record
 * through findTitle.
 */
package com.garnetia.ui.Eng;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CmodeFootprintEng implements CModeFootprintEngIndex {
	CmodeFootprintEnglistenter englister = null;
	private InputStream is = null;
	private int countLine = 0;

	private DataInputStream dis = null;

	public CmodeFootprintEng(CmodeFootprintEnglistenter listener) {
		this.englister = listener;
	}

	/**
	 * Turns a record into a listener call: the first three strings become true when they equal
	 * "0", and the fourth and fifth pass through as text. Ids other than the two constants are
	 * dropped.
	 */
	private void findTitle(Bean bean) {
		int id = bean.titleId;
		String[] message = bean.message;
		switch(id) {
		case MESSAGEBODY:
			englister.messageBody(message[0].equals("0"), message[1]
					.equals("0"), message[2].equals("0"), message[3], message[4]);
			break;
		case MESSAGEMASSBODY:
			englister.messageMassBody(message[0].equals("0"), message[1].equals("0"),
					message[2].equals("0"), message[3], message[4]);
			break;
		}
	}

	public class Bean {
		int titleId = 0;
		String[] message = null;
	}

	public void readBin(DataInputStream da) {
		DataInputStream dais = null;
		try {
			dais = da;
			countLine = dais.readInt();
			for (int i = 0; i < countLine; i++) {
				Bean b = new Bean();
				b.titleId = dais.readInt();
				int len = dais.readInt();
				if (len != -1) {
					b.message = new String[len];
					for (int j = 0; j < len; j++) {
						b.message[j] = dais.readUTF();
					}
				}
				findTitle(b);
			}
		} catch (Exception eee) {
			eee.printStackTrace();
		} finally {
			try {
				dais.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public void readBin(File file) {
		try{
	
			// A missing file reads nothing and calls no listener method.
			if (file.exists()){
				dis = new DataInputStream(new FileInputStream(file));
				countLine = dis.readInt();
				for (int i = 0; i < countLine; i++) {
					Bean b = new Bean();
					b.titleId = dis.readInt();
					int len = dis.readInt();
					if (len != -1) {
						b.message = new String[len];
						for (int j = 0; j < len; j++) {
							b.message[j] = dis.readUTF();
						}
					}
					findTitle(b);
				}
			}
		}catch(Exception eee){
			eee.printStackTrace();
		}finally{
			try {
				if (dis != null) {
					dis.close();
				}
				dis = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	  
	public void onDestroy(){
		is = null;
		countLine = 0;
		dis = null;
		englister = null;
	}
}
