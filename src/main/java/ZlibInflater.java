final class ZlibInflater {
	private int state = 0;
	private int method = 0;
	private long[] computed = new long[1];
	private long expected = 0L;
	private int wrapped = 0;
	private int windowBits = 0;
	private BlockInflater codec;

	static {
		byte[] mark = new byte[4];
		mark[2] = -1;
		mark[3] = -1;
	}

	final int end(ZlibStream z) {
		if (this.codec != null) {
			this.codec.free(z);
		}

		this.codec = null;
		return 0;
	}

	final int reset(ZlibStream z, int w) {
		this.codec = null;
		this.wrapped = 0;

		// 负的窗口位数表示没有zlib头
		if (w < 0) {
			w = -w;
			this.wrapped = 1;
		}

		if (w < 8 || w > 15) {
			end(z);
			return -2;
		} else {
			this.windowBits = w;
			z.blocks.codec = new BlockInflater(z, z.blocks.wrapped != 0 ? null : this,
					1 << w);
			if (z != null && z.blocks != null) {
				z.totalOut = 0L;
				z.totalIn = 0L;
				z.blocks.state = z.blocks.wrapped != 0 ? 7 : 0;
				z.blocks.codec.reset(z, (long[]) null);
			}
			return 0;
		}
	}

	// 依次解析zlib头、压缩数据和adler32校验
	static int inflate(ZlibStream z, int r) {
		if (z != null && z.blocks != null && z.input != null) {
			int b = r == 4 ? -5 : 0;
			int result = -5;

			while (true) {
				switch (z.blocks.state) {
				case 0:
					if (z.availIn == 0) {
						return result;
					}

					result = b;
					--z.availIn;
					++z.totalIn;

					if (((z.blocks.method = z.input[z.nextIn++]) & 15) != 8) {
						z.blocks.state = 13;
						continue;
					}

					if ((z.blocks.method >> 4) + 8 > z.blocks.windowBits) {
						z.blocks.state = 13;
						continue;
					}

					z.blocks.state = 1;
				case 1: {
					if (z.availIn == 0) {
						return result;
					}

					result = b;
					--z.availIn;
					++z.totalIn;
					int flagByte = z.input[z.nextIn++] & 255;

					if (((z.blocks.method << 8) + flagByte) % 31 != 0) {
						z.blocks.state = 13;
						continue;
					}

					if ((flagByte & 32) == 0) {
						z.blocks.state = 7;
						continue;
					}

					z.blocks.state = 2;
				}
				case 2:
					if (z.availIn == 0) {
						return result;
					}

					result = b;
					--z.availIn;
					++z.totalIn;
					z.blocks.expected = (z.input[z.nextIn++] & 0xff) << 24 & 0xff000000L;
					z.blocks.state = 3;
				case 3:
					if (z.availIn == 0) {
						return result;
					}

					result = b;
					--z.availIn;
					++z.totalIn;
					z.blocks.expected += (z.input[z.nextIn++] & 0xff) << 16 & 0xff0000L;
					z.blocks.state = 4;
				case 4:
					if (z.availIn == 0) {
						return result;
					}

					result = b;
					--z.availIn;
					++z.totalIn;
					z.blocks.expected += (z.input[z.nextIn++] & 0xff) << 8 & 0xff00L;
					z.blocks.state = 5;
					break;
				case 5:
					break;
				case 6:
					z.blocks.state = 13;
					return -2;
				case 7:
					if ((result = z.blocks.codec.process(z, result)) == -3) {
						z.blocks.state = 13;
						continue;
					}

					if (result == 0) {
						result = b;
					}

					if (result != 1) {
						return result;
					}

					result = b;
					z.blocks.codec.reset(z, z.blocks.computed);

					if (z.blocks.wrapped != 0) {
						z.blocks.state = 12;
						continue;
					}

					z.blocks.state = 8;
				case 8:
					if (z.availIn == 0) {
						return result;
					}

					result = b;
					--z.availIn;
					++z.totalIn;
					z.blocks.expected = (z.input[z.nextIn++] & 0xff) << 24 & 0xff000000L;
					z.blocks.state = 9;
				case 9:
					if (z.availIn == 0) {
						return result;
					}

					result = b;
					--z.availIn;
					++z.totalIn;
					z.blocks.expected += (z.input[z.nextIn++] & 0xff) << 16 & 0xff0000L;
					z.blocks.state = 10;
				case 10:
					if (z.availIn == 0) {
						return result;
					}

					result = b;
					--z.availIn;
					++z.totalIn;
					z.blocks.expected += (z.input[z.nextIn++] & 0xff) << 8 & 0xff00L;
					z.blocks.state = 11;
				case 11:
					if (z.availIn == 0) {
						return result;
					}

					result = b;
					--z.availIn;
					++z.totalIn;
					z.blocks.expected += z.input[z.nextIn++] & 0xffL;

					if ((int) z.blocks.computed[0] != (int) z.blocks.expected) {
						z.blocks.state = 13;
						continue;
					}

					z.blocks.state = 12;
				case 12:
					return 1;
				case 13:
					return -3;
				default:
					return -2;
				}

				if (z.availIn == 0) {
					return result;
				}

				--z.availIn;
				++z.totalIn;
				z.blocks.expected += z.input[z.nextIn++] & 0xffL;
				z.blocks.state = 6;
				return 2;
			}
		} else {
			return -2;
		}
	}
}
