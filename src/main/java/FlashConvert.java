/**
 * Entry point that passes the command-line arguments to EncodeSprite.encodeFile.
 */
public class FlashConvert {

	static EncodeSprite ensp;
	
	public static void main(String args[]) {		
			ensp=new EncodeSprite();
			ensp.encodeFile(args);		
	}
}
