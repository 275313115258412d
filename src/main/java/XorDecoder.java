/**
 * Decodes a byte array made of a little-endian header followed by a payload, using a fixed key
 * table. decode reads the payload length from bytes 12–15 and a block length from bytes 24–27,
 * copies that block from offset 28, and takes the payload from just after it. The payload length
 * modulo 6 picks one slice of keyTable. The payload is then processed in chunks of up to 32 bytes,
 * and each chunk is XORed with the slice and stored in reversed order. bytesToInt treats its first
 * argument as the most significant byte, so decode passes the bytes last-first to read them
 * little-endian.
 */
public final class XorDecoder {
	// 异或密钥表，共144字节，需填入实际密钥
	private static byte[] keyTable = new byte[144];
	
	public final byte[] decode(byte[] source){
		
		byte[] headBytes = new byte[] { source[0], source[1], source[2], source[3], source[4], source[5], source[6], source[7] };
		byte[] crc32 = new byte[] { source[8], source[9], source[10], source[11] };
//12~16字节:0x00 0x00 0x00 0x00 数据长度,低字节前.
		byte[] dataLengthBytes = new byte[] { source[12], source[13], source[14], source[15] };
//24~28字节:0x00 0x00 0x00 0x00 playlistLength,低字节前
		byte[] playlistLengthBytes = new byte[] { source[24], source[25], source[26], source[27] };
		int playlistLength = bytesToInt(playlistLengthBytes[3], playlistLengthBytes[2], playlistLengthBytes[1], playlistLengthBytes[0]);
		
		byte[] playlist = new byte[playlistLength];
		for(int i=0; i<playlistLength; i++){
			playlist[i] = source[28+i];
		}
		// The payload starts at playlistLength + 28; e.g. a 10-byte block puts it at offset 38.
		int headerEnd = playlistLength + 27;
//数据从headerEnd+1开始
		int dataLength = bytesToInt(dataLengthBytes[3], dataLengthBytes[2], dataLengthBytes[1], dataLengthBytes[0]);
		byte[] data = new byte[dataLength];
		byte[] decoded = new byte[dataLength];
		System.arraycopy(source, headerEnd + 1, data, 0, data.length);
		
		// 按数据长度选取密钥表中的偏移与长度
		int keyOffset=0, keyLength=0;
		// The six slices, at offsets 0, 16, 40, 72, 88 and 112 with lengths 16, 24, 32, 16, 24 and
		// 32, cover all 144 key bytes; e.g. a length of 20 leaves remainder 2, which gives offset
		// 40 and length 32.
		switch(dataLength%6){
			case 0:
				keyOffset = 0;
				keyLength = 16;
				break;
			case 1:
				keyOffset = 16;
				keyLength = 24;
				break;
			case 2:
				keyOffset = 40;
				keyLength = 32;
				break;
			case 3:
				keyOffset = 72;
				keyLength = 16;
				break;
			case 4:
				keyOffset = 88;
				keyLength = 24;
				break;
			case 5:
				keyOffset = 112;
				keyLength = 32;
				break;
			default:
				break;
		}
		
		int chunkLength=0;

		  byte[] outBlock = new byte[32];
		  byte[] inBlock = new byte[32];
	  
		  int tableOffset = keyOffset;
		  int tableLen = keyLength;
		  
		  int position = 0;
		  int dataBlockLength = 32; //block length 
		  long totalLength = dataLength;
		  do {
		    if ( (totalLength - position) > dataBlockLength)
		    {
		      chunkLength = dataBlockLength; //adjust dataLen & buffLen
		      System.arraycopy(source, headerEnd + 1 + position, inBlock, 0, inBlock.length);
		      position += dataBlockLength;
		    }
		    else
		    {
		      chunkLength = (int)totalLength - position;
		      System.arraycopy(source, headerEnd + 1 + position, inBlock, 0, (int)totalLength - position);
		      position = (int)totalLength;
		    }

		    //do simple encryption/decryption
		    for (int i = 0; i < chunkLength; ++i) 
		    {
		      // With j = chunkLength-1-i, input byte i is XORed with key byte j mod tableLen and
		      // stored at j. The key index restarts for every chunk, so for a 3-byte chunk out[0]
		      // = in[2]^key[0] and out[2] = in[0]^key[2].
		      outBlock[chunkLength - 1 - i] = (byte) (inBlock[i]
		                              ^ keyTable[tableOffset + (chunkLength - 1 - i) % tableLen]);
		    }
		      System.arraycopy(outBlock, 0, decoded, position - chunkLength, chunkLength);
		  }
		  while (position < dataLength) ;

		return decoded;
	}

	private static int bytesToInt(final byte b0, final byte b1, final byte b2, final byte b3){

		int value = 0;
		value = (b0&0xff)<<24 | ((b1&0xff)<<16) | ((b2&0xff)<<8) | (b3&0xff);
		
		return value;
	}
}
