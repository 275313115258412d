public final class XorDecoder {
	// 异或密钥表，共144字节，需填入实际密钥
	private static byte[] table = new byte[144];
	
	public final byte[] decode(byte[] source){
		
		byte[] bflHead = new byte[] { source[0], source[1], source[2], source[3], source[4], source[5], source[6], source[7] };
		byte[] crc32 = new byte[] { source[8], source[9], source[10], source[11] };
//12~16字节:0x00 0x00 0x00 0x00 数据长度,低字节前.
		byte[] length2 = new byte[] { source[12], source[13], source[14], source[15] };
//24~28字节:0x00 0x00 0x00 0x00 playlistLength,低字节前
		byte[] lengthHi = new byte[] { source[24], source[25], source[26], source[27] };
		int lengthHiValue = bytesToInt(lengthHi[3], lengthHi[2], lengthHi[1], lengthHi[0]);
		
		byte[] playlist = new byte[lengthHiValue];
		for(int i=0; i<lengthHiValue; i++){
			playlist[i] = source[28+i];
		}
		int dataLeft = lengthHiValue + 27;
//数据从dataLeft+1开始
		int lengthValue = bytesToInt(length2[3], length2[2], length2[1], length2[0]);
		byte[] data = new byte[lengthValue];
		byte[] dataChange = new byte[lengthValue];
		System.arraycopy(source, dataLeft + 1, data, 0, data.length);
		
		// 按数据长度选取密钥表中的偏移与长度
		int m_nKeyOffset=0, m_nKeyLen=0;
		switch(lengthValue%6){
			case 0:
				m_nKeyOffset = 0;
				m_nKeyLen = 16;
				break;
			case 1:
				m_nKeyOffset = 16;
				m_nKeyLen = 24;
				break;
			case 2:
				m_nKeyOffset = 40;
				m_nKeyLen = 32;
				break;
			case 3:
				m_nKeyOffset = 72;
				m_nKeyLen = 16;
				break;
			case 4:
				m_nKeyOffset = 88;
				m_nKeyLen = 24;
				break;
			case 5:
				m_nKeyOffset = 112;
				m_nKeyLen = 32;
				break;
			default:
				break;
		}
		
		int m_nDataLen=0;

		  byte[] leftBuf = new byte[32];
		  byte[] rightBuf = new byte[32];
	  
		  int tableOffset = m_nKeyOffset;
		  int tableLen = m_nKeyLen;
		  
		  int posDatas = 0;
		  int dataBlockLength = 32; //block length 
		  long lDataLen = (long)lengthValue;
		  do {
		    if ( (long)(lDataLen - posDatas) > (long)dataBlockLength)
		    {
		      m_nDataLen = dataBlockLength; //adjust dataLen & buffLen
		      System.arraycopy(source, dataLeft + 1 + posDatas, rightBuf, 0, rightBuf.length);
		      posDatas += dataBlockLength;
		    }
		    else
		    {
		      m_nDataLen = (int)lDataLen - posDatas;
		      System.arraycopy(source, dataLeft + 1 + posDatas, rightBuf, 0, (int)lDataLen - posDatas);
		      posDatas = (int)lDataLen;
		    }

		    //do simple encryption/decryption
		    for (int i = 0; i < m_nDataLen; ++i) 
		    {
		      leftBuf[m_nDataLen - 1 - i] = (byte) (rightBuf[i]
		                              ^ table[tableOffset + (m_nDataLen - 1 - i) % tableLen]);
		    }
		      System.arraycopy(leftBuf, 0, dataChange, posDatas - m_nDataLen, m_nDataLen);
		  }
		  while (posDatas < lengthValue) ;

		return dataChange;
	}

	private static int bytesToInt(final byte b0, final byte b1, final byte b2, final byte b3){

		int value = 0;
		value = (b0&0xff)<<24 | ((b1&0xff)<<16) | ((b2&0xff)<<8) | (b3&0xff);
		
		return value;
	}
}
