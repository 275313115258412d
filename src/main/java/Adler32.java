final class Adler32 {

  static long update(long adler, byte[] buf, int off, int len) {
    if (buf == null)
      return 1L;

    long s1 = adler & 0xFFFF;
    long s2 = adler >> 16 & 0xFFFF;
    long k = 0L;

    // sums are reduced modulo 65521 after each block of at most 5552 bytes
    while (len > 0) {
      k = len < 5552 ? len : 5552;
      len -= (int)k;
      while (k >= 16L) {
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(off++)] & 0xFF);
        s2 += s1;
        k -= 16L;
      }
      if (k != 0L) {
        do {
          s1 += (buf[(off++)] & 0xFF);
          s2 += s1;
        }
        while (--k != 0L);
      }

      s1 %= 65521L;
      s2 %= 65521L;
    }
    return s2 << 16 | s1;
  }
}
