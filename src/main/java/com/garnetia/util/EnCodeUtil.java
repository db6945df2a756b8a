/*
 * Scrambles bytes with two keys derived from strings: a value from pubKey and a swap stride from
 * prikey. encode swaps bytes with replaceByte, then XORs every byte with one value. decode(byte[])
 * XORs first and swaps second; each step undoes itself, so with the same keys it restores encode's
 * input. decode(String) reads uppercase hex pairs, subtracts the pubKey value, and swaps with a
 * stride taken from prikey alone.
 */
package com.garnetia.util;

/**
 * 密码钥解密算法
 * 
 */
public class EnCodeUtil {

	
	/**
	 * 加密，成功返回 byte[]，失败返回 null
	 */
	public static byte[] encode(byte[] data , String pubKey,String prikey) {
		byte[] bs = null;
		int k = getLockKey(pubKey);
		// This runs before the try, so an empty prikey throws ArithmeticException to the caller
		// instead of returning null.
		int l = (toInt(prikey)+k) % prikey.length();
		try {
			if(l<=1)l=2;
			bs = replaceByte(data, l);
			//加密
			int p = (k+l)%250;
			p+=2;			
			for (int i = 0; i < bs.length; i++) {
				int value = bs[i];
				value = value^p;
				value&=0xff;
				bs[i] = (byte) value;
			}		
		} catch (Exception e) {
			e.printStackTrace();
			bs = null;
		}
		return bs;
	}

	private static int parseHex(String txt){
		int a = 0;
		if(txt!=null && txt.length()==2){
			char ach = txt.charAt(0);
			if(ach>='0' && ach<='9'){
				a = (ach-'0')<<4;
			}else if(ach>='A'){
				a = (ach-'A'+10)<<4;
			}
			ach=txt.charAt(1);
			if(ach>='0' && ach<='9'){
				a+=ach-'0';
			}else if(ach>='A'){
				a+=ach-'A'+10;
			}
		}
		return a;
	}

	/**
	 * Sums every fourth char when the first char's code is even, otherwise every third, then maps
	 * the sum to 30+(sum%90). For "ab", 'a' is 97 and only index 0 is summed, giving 97%90+30=37.
	 */
	private static int getLockKey(String str){
		int len=str.charAt(0)%2==0? 3:2;
		int ch=0;
		for(int i=0;i<str.length();i+=(len+1)){
			ch+=str.charAt(i);
		}
		ch = ch%90+30;
		if(ch>127) ch=127;
		if(ch==0)ch=(str.charAt(0))%8+1;
		return ch;
	}
	
	public static String decode(String encodePwd, String pubKey,String prikey) {
		String pwd = "";
		try {
			int p = getLockKey(pubKey);
			int l = toInt(prikey) % prikey.length();
			if(l<=1)l=2;
			int len = encodePwd.length();
			int i=0,k=0;
			byte[] data = new byte[encodePwd.length()>>1];
			while(i<len){
				int a = parseHex(encodePwd.substring(i,i+2));
				data[k++] = (byte)(a - p);
				i+=2;
			}
			data = replaceByte(data, l);
			pwd = new String(data);
		} catch (NumberFormatException e) {
			pwd = "";
		} catch (Exception e) {
			pwd = "";
		}
		return pwd;
	}
	
		public static byte[] decode(byte[] data, String pubKey,String prikey) {
			byte[] bs = null;
			try {
				int k = getLockKey(pubKey);
				int l = (toInt(prikey)+k) % prikey.length();
				if(l<=1)l=2;
				//解密
				int p = (k+l)%250;
				p+=2;			
				for (int i = 0; i < data.length; i++) {
					int value = data[i];
					value = value^p;
					value&=0xff;
					data[i] = (byte) value;
				}		
				bs = replaceByte(data, l);
			} catch (NumberFormatException e) {
			} catch (Exception e) {
			}
			return bs;
		}
	
	private static byte[] replaceByte(byte[] bs,int l){
		// Swaps byte k with byte k+l in each complete block of 2l bytes. For 10 bytes with l=2 it
		// swaps 0/2 and 4/6 and leaves 8 and 9. The array is changed in place and returned.
		int bn = bs.length/l/2;
		for (int i=0,k=0; i<bn; i++) {
			byte tp = bs[k];
			bs[k] = bs[k+l];
			bs[k+l] = tp;					
			k+=l*2;
		}
		return bs;
	}


	
	public static String getPrivateKey(String str) {
		long ch = 0;
		int len=str.charAt(0)%2==0? 1:2;
		for(int i=1;i<str.length();i+=(len+1)){
			ch+=str.charAt(i);
		}
		while(String.valueOf(ch).length()<7)ch<<=4;
		String txt=String.valueOf(ch);
		if(txt.length()>7)txt = txt.substring(0,7);
		return txt;
	}	
		
	private static boolean isNumber(String txt) {
		boolean bl = false;
		if (txt != null && txt != "") {
			int n = txt.toCharArray().length;
			for (int i = 0; i < n; i++) {
				char a = txt.charAt(i);
				if (a >= '0' && a <= '9') {
				} else {
					return bl;
				}
			}
			bl = true;
		}
		return bl;
	}
	
	private static int toInt(String str) {
		int n = 0;
		try {
			if (str != null && str != "" && isNumber(str)) {
				// Non-numeric input falls back to the sum of char codes; a digit string too large
				// for int throws and yields 0.
				n = Integer.parseInt(str);
			} else {
				int a = 0;
				char[] cs = str.toCharArray();
				for (char c : cs) {
					a+=c;
				}
				n = a;
			}
		} catch (Exception e) {
			n = 0;
		}
		return n;
	}
}
