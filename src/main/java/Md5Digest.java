public final class Md5Digest {
	
	private String result;
	private byte[] digestBytes = new byte[16];
	
	private static byte[] PADDING = new byte[64];
	private long[] state = new long[4];
	private long[] count = new long[2];
	private byte[] buffer = new byte[64];
	
	private void reset() {
		count[0] = 0;
		count[1] = 0;
		state[0] = 1732584193L;
		state[1] = 4023233417L;
		state[2] = 2562383102L;
		state[3] = 271733878L;
	}
	
	private long ff(long a1, long b1, long c1, long d1, long word, 
		long s, long ac) {
		return rotateLeft((a1 += (b1 & c1 | ~b1 & d1) + word + ac), (int) s) + b1;
	}
	
	private long gg(long a1, long b1, long c1, long d1, long word, long 
		s, long ac) {
		return rotateLeft((a1 += (b1 & d1 | c1 & ~d1) + word + ac), (int) s) + b1;
	}
	
	private long hh(long a1, long b1, long c1, long d1, long word, long 
		s, long ac) {
		return rotateLeft((a1 += (b1 ^ c1 ^ d1) + word + ac), (int) s) + b1;
	}
	
	private long ii(long a1, long b1, long c1, long d1, long word, long 
		s, long ac) {
		return rotateLeft((a1 += (c1 ^ (b1 | ~d1)) + word + ac), (int) s) + b1;
	}
	
	private void update(byte[] input, int byteCount) {
		byte[] tmpBuf = new byte[64];
		int inputPos;
		
		int bufferPos = (int)((count[0] >>> 3) & 63);
		count[0]+=byteCount << 3;
		if ((count[0]) < (byteCount << 3))
			++count[1];
		count[1] += byteCount >>> 29;
		
		int bufferLen = 64-bufferPos;
		int sourcePos = 0;
		
		if (byteCount >= bufferLen) {
			copyBytes(buffer, input, bufferPos, sourcePos, bufferLen);
			transform(buffer);
			
			for (inputPos = bufferLen; inputPos + 63 < byteCount; inputPos += 64) {
				copyBytes(tmpBuf, input, 0, inputPos, 64);
				transform(tmpBuf);
			}
			bufferPos = 0;
			sourcePos = inputPos;
		}
		
		copyBytes(buffer, input, bufferPos, sourcePos, byteCount-sourcePos); 
	}
	
	private static void copyBytes(byte[] dst, byte[] src, int dstPos, 
		int srcPos, int length) {
		for (int k=0; k < length; k++) {
			dst[dstPos+k] = src[srcPos+k];
		}
	}
	
	private void transform(byte[] chunk) {
		long a1 = state[0];
		long b1 = state[1];
		long c1 = state[2];
		long d1 = state[3];
		long[] block = new long[16];
		int blockLength = 64;
		for (int pos = 0, offset = 0; offset < blockLength; offset += 4) 
		{
			block[pos] = toUnsigned(chunk[offset]) |
				(toUnsigned(chunk[offset + 1])) << 8 |
				(toUnsigned(chunk[offset + 2])) << 16 |
				(toUnsigned(chunk[offset + 3])) << 24;
			++pos;
		}
		
		a1 = ff(a1, b1, c1, d1, block[0], 7L, 3614090360L);
		d1 = ff(d1, a1, b1, c1, block[1], 12L, 3905402710L);
		c1 = ff(c1, d1, a1, b1, block[2], 17L, 606105819L);
		b1 = ff(b1, c1, d1, a1, block[3], 22L, 3250441966L);
		a1 = ff(a1, b1, c1, d1, block[4], 7L, 4118548399L);
		d1 = ff(d1, a1, b1, c1, block[5], 12L, 1200080426L);
		c1 = ff(c1, d1, a1, b1, block[6], 17L, 2821735955L);
		b1 = ff(b1, c1, d1, a1, block[7], 22L, 4249261313L);
		a1 = ff(a1, b1, c1, d1, block[8], 7L, 1770035416L);
		d1 = ff(d1, a1, b1, c1, block[9], 12L, 2336552879L);
		c1 = ff(c1, d1, a1, b1, block[10], 17L, 4294925233L);
		b1 = ff(b1, c1, d1, a1, block[11], 22L, 2304563134L);
		a1 = ff(a1, b1, c1, d1, block[12], 7L, 1804603682L);
		d1 = ff(d1, a1, b1, c1, block[13], 12L, 4254626195L);
		c1 = ff(c1, d1, a1, b1, block[14], 17L, 2792965006L);
		b1 = ff(b1, c1, d1, a1, block[15], 22L, 1236535329L);
		
		a1 = gg(a1, b1, c1, d1, block[1], 5L, 4129170786L);
		d1 = gg(d1, a1, b1, c1, block[6], 9L, 3225465664L);
		c1 = gg(c1, d1, a1, b1, block[11], 14L, 643717713L);
		b1 = gg(b1, c1, d1, a1, block[0], 20L, 3921069994L);
		a1 = gg(a1, b1, c1, d1, block[5], 5L, 3593408605L);
		d1 = gg(d1, a1, b1, c1, block[10], 9L, 38016083L);
		c1 = gg(c1, d1, a1, b1, block[15], 14L, 3634488961L);
		b1 = gg(b1, c1, d1, a1, block[4], 20L, 3889429448L);
		a1 = gg(a1, b1, c1, d1, block[9], 5L, 568446438L);
		d1 = gg(d1, a1, b1, c1, block[14], 9L, 3275163606L);
		c1 = gg(c1, d1, a1, b1, block[3], 14L, 4107603335L);
		b1 = gg(b1, c1, d1, a1, block[8], 20L, 1163531501L);
		a1 = gg(a1, b1, c1, d1, block[13], 5L, 2850285829L);
		d1 = gg(d1, a1, b1, c1, block[2], 9L, 4243563512L);
		c1 = gg(c1, d1, a1, b1, block[7], 14L, 1735328473L);
		b1 = gg(b1, c1, d1, a1, block[12], 20L, 2368359562L);
		
		a1 = hh(a1, b1, c1, d1, block[5], 4L, 4294588738L);
		d1 = hh(d1, a1, b1, c1, block[8], 11L, 2272392833L);
		c1 = hh(c1, d1, a1, b1, block[11], 16L, 1839030562L);
		b1 = hh(b1, c1, d1, a1, block[14], 23L, 4259657740L);
		a1 = hh(a1, b1, c1, d1, block[1], 4L, 2763975236L);
		d1 = hh(d1, a1, b1, c1, block[4], 11L, 1272893353L);
		c1 = hh(c1, d1, a1, b1, block[7], 16L, 4139469664L);
		b1 = hh(b1, c1, d1, a1, block[10], 23L, 3200236656L);
		a1 = hh(a1, b1, c1, d1, block[13], 4L, 681279174L);
		d1 = hh(d1, a1, b1, c1, block[0], 11L, 3936430074L);
		c1 = hh(c1, d1, a1, b1, block[3], 16L, 3572445317L);
		b1 = hh(b1, c1, d1, a1, block[6], 23L, 76029189L);
		a1 = hh(a1, b1, c1, d1, block[9], 4L, 3654602809L);
		d1 = hh(d1, a1, b1, c1, block[12], 11L, 3873151461L);
		c1 = hh(c1, d1, a1, b1, block[15], 16L, 530742520L);
		b1 = hh(b1, c1, d1, a1, block[2], 23L, 3299628645L);
		
		a1 = ii(a1, b1, c1, d1, block[0], 6L, 4096336452L);
		d1 = ii(d1, a1, b1, c1, block[7], 10L, 1126891415L);
		c1 = ii(c1, d1, a1, b1, block[14], 15L, 2878612391L);
		b1 = ii(b1, c1, d1, a1, block[5], 21L, 4237533241L);
		a1 = ii(a1, b1, c1, d1, block[12], 6L, 1700485571L);
		d1 = ii(d1, a1, b1, c1, block[3], 10L, 2399980690L);
		c1 = ii(c1, d1, a1, b1, block[10], 15L, 4293915773L);
		b1 = ii(b1, c1, d1, a1, block[1], 21L, 2240044497L);
		a1 = ii(a1, b1, c1, d1, block[8], 6L, 1873313359L);
		d1 = ii(d1, a1, b1, c1, block[15], 10L, 4264355552L);
		c1 = ii(c1, d1, a1, b1, block[6], 15L, 2734768916L);
		b1 = ii(b1, c1, d1, a1, block[13], 21L, 1309151649L);
		a1 = ii(a1, b1, c1, d1, block[4], 6L, 4149444226L);
		d1 = ii(d1, a1, b1, c1, block[11], 10L, 3174756917L);
		c1 = ii(c1, d1, a1, b1, block[2], 15L, 718787259L);
		b1 = ii(b1, c1, d1, a1, block[9], 21L, 3951481745L);
		
		state[0] += a1;
		state[1] += b1;
		state[2] += c1;
		state[3] += d1;
	}
	
	private static void encode(byte[] dst, long[] src, int length) {
		for (int pos = 0, offset = 0; offset < length; offset += 4) {
			dst[offset] = (byte)(src[pos] & 255L);
			dst[offset + 1] = (byte)(src[pos] >>> 8 & 255L);
			dst[offset + 2] = (byte)(src[pos] >>> 16 & 255L);
			dst[offset + 3] = (byte)(src[pos] >>> 24 & 255L);
			++pos;
		}
	}
	
	private static long toUnsigned(byte b) {
		if (b < 0) {
			return b & 0xFF;
		} else {
			return b;
		}
	}
	
	// 32-bit rotation; the int result is sign-extended to long
	private static long rotateLeft(long value, int n) {
		return (int)value << n | (int)value >>> 32 - n;
	}
	
	public final String digest (String input) {
		reset();
		update(input.getBytes(), input.getBytes().length);
		byte[] lengthBytes = new byte[8];
		encode(lengthBytes, count, 8);
		int index = (int)(count[0] >>> 3) & 63;
		int padLength = index < 56 ? 56 - index : 120 - index;
		update(PADDING, padLength);
		update(lengthBytes, 8);
		encode(digestBytes, state, 16);
		result = "";
		
		for (int pos = 0; pos < 16; pos++) {
			byte value = digestBytes[pos];
			char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
			char[] pair = new char[2];
			pair[0] = hexDigits[value >>> 4 & 0xf];
			pair[1] = hexDigits[value & 0xf];
			result = (new StringBuffer(String.valueOf(result))).append(new String(pair)).toString();
		}
		
		return result;
	}
	
	public Md5Digest() {
		reset();
	}
	
	static {
		PADDING[0] = -128;
	}
	
}
