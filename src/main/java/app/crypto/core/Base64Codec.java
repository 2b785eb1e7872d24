/*
 * Encodes bytes as standard Base64 with '=' padding and decodes it back, writing each output byte
 * to an OutputStream and returning how many were written. The constructor fills decodeTable from
 * ALPHABET so decoding can map a character to its 6-bit value. Both decode paths, one over a byte
 * array and one over a String, first trim trailing whitespace. They then decode every full
 * 4-character group before the last four characters, skipping whitespace between characters, and
 * hand the last four characters to decodeFinalGroup to handle padding.
 */
package app.crypto.core;

import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec implements HexCodec
{
  protected final byte[] ALPHABET =
    {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P',
     'Q','R','S','T','U','V','W','X','Y','Z','a','b','c','d','e','f',
     'g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v',
     'w','x','y','z','0','1','2','3','4','5','6','7','8','9','+','/'};

  protected byte padByte = (byte)'=';

  /**
   * Indexed by character code, so it covers codes 0 to 127; characters that are not in ALPHABET
   * keep the value 0.
   */
  protected final byte[] decodeTable = new byte[0x80];

  public Base64Codec()
  {
    initDecodeTable();
  }

  private boolean isWhitespace(char c)
  {
    return c == '\n' || c == '\r' || c == '\t' || c == ' ';
  }

  private int skipWhitespace(byte[] data, int index, int limit)
  {
    int pos = index;
    while (pos < limit && isWhitespace((char) data[pos]))
    {
      pos++;
    }
    return pos;
  }

  /**
   * The position of the pad character sets how many bytes the group yields: pad in the third slot
   * gives 1 byte, pad only in the fourth gives 2, and no pad gives 3. For example "TWE=" returns
   * 2.
   */
  private int decodeFinalGroup(OutputStream out, char c0, char c1, char c2, char c3) throws IOException
  {
    if (c2 == padByte)
    {
      out.write((decodeTable[c0] << 2) | (decodeTable[c1] >> 4));
      return 1;
    }
    if (c3 == padByte)
    {
      int bits1 = decodeTable[c0];
      int bits2 = decodeTable[c1];
      int bits3 = decodeTable[c2];
      out.write((bits1 << 2) | (bits2 >> 4));
      out.write((bits2 << 4) | (bits3 >> 2));
      return 2;
    }
    int v1 = decodeTable[c0];
    int v2 = decodeTable[c1];
    int v3 = decodeTable[c2];
    int v4 = decodeTable[c3];
    out.write((v1 << 2) | (v2 >> 4));
    out.write((v2 << 4) | (v3 >> 2));
    // out.write keeps only the low 8 bits, so bits pushed above them by the shifts drop away;
    // masking v4 keeps it non-negative.
    out.write((v3 << 6) | (v4 & 0xFF));
    return 3;
  }

  private int skipWhitespace(String text, int index, int limit) {
    int pos = index;
    while (pos < limit && isWhitespace(text.charAt(pos)))
    {
      pos++;
    }
    return pos;
  }

  protected void initDecodeTable()
  {
    for (int i = 0; i < ALPHABET.length; i++)
    {
      decodeTable[ALPHABET[i]] = (byte) i;
    }
  }

  @Override
  public int encodeToStream(byte[] data, int offset, int length, OutputStream out) throws IOException
  {
    // Example: length 7 gives blocks 2, remainder 1 and limit offset+6, so the loop writes 8
    // characters and case 1 writes 4 more.
    int blocks = length / 3;
    int remainder = length % 3;
    int limit = offset + (length - remainder);

    for (int index = offset; index < limit; index += 3)
    {
      // Masking with 0xFF undoes sign extension, so negative bytes shift as values 128 to 255.
      int byte0 = data[index] & 0xFF;
      int byte1 = data[index + 1] & 0xFF;
      int byte2 = data[index + 2] & 0xFF;

      // Each 3-byte group becomes four 6-bit indexes: the top 6 bits of byte0, then its low 2 bits
      // with the top 4 of byte1, then the low 4 of byte1 with the top 2 of byte2, then the low 6
      // of byte2.
      out.write(ALPHABET[byte0 >>> 2 & 0x3F]);
      out.write(ALPHABET[(byte0 << 4 | byte1 >>> 4) & 0x3F]);
      out.write(ALPHABET[(byte1 << 2 | byte2 >>> 6) & 0x3F]);
      out.write(ALPHABET[byte2 & 0x3F]);
    }

    int index = limit;
    switch (remainder)
    {
      case 1:
      {
        int b0 = data[index] & 0xFF;
        int b1 = b0 >>> 2;
        int b2 = b0 << 4;
        int b3 = b1 & 0x3F;
        int b4 = b2 & 0x3F;
        out.write(ALPHABET[b3]);
        out.write(ALPHABET[b4]);
        out.write(padByte);
        out.write(padByte);
        break;
      }
      case 2:
      {
        int b0 = data[index] & 0xFF;
        int b1 = data[index + 1] & 0xFF;
        int b2 = b0 >>> 2 & 0x3F;
        int b3 = (b0 << 4 | b1 >>> 4) & 0x3F;
        int b4 = b1 << 2 & 0x3F;
        out.write(ALPHABET[b2]);
        out.write(ALPHABET[b3]);
        out.write(ALPHABET[b4]);
        out.write(padByte);
        break;
      }
      default:
      {
        // no remainder
      }
    }
    // Counts the characters written, with a partial group rounded up to a full 4 because it is
    // padded.
    return blocks * 4 + ((remainder == 0) ? 0 : 4);
  }

  @Override
  public int decodeToStream(byte[] data, int offset, int length, OutputStream out) throws IOException
  {
    int total = 0;
    int end = offset + length;

    // Trailing whitespace is removed first so that the last four positions are the final encoded
    // group.
    while (end > offset && isWhitespace((char) data[end - 1]))
    {
      end--;
    }

    // bodyEnd is where the final group starts; the loop decodes everything before it, and
    // whitespace is skipped only up to that point.
    int bodyEnd = end - 4;
    int i = skipWhitespace(data, offset, bodyEnd);

    while (i < bodyEnd) {
      byte b0 = this.decodeTable[data[i++]];
      i = skipWhitespace(data, i, bodyEnd);
      byte b1 = this.decodeTable[data[i++]];
      i = skipWhitespace(data, i, bodyEnd);
      byte b2 = this.decodeTable[data[i++]];
      i = skipWhitespace(data, i, bodyEnd);
      byte b3 = this.decodeTable[data[i++]];

      out.write(b0 << 2 | b1 >> 4);
      out.write(b1 << 4 | b2 >> 2);
      out.write(b2 << 6 | b3 & 0xFF);
      total += 3;
      i = skipWhitespace(data, i, bodyEnd);
    }

    // The final group is read by position, so these four characters are taken as they stand.
    char c0 = (char) data[bodyEnd];
    char c1 = (char) data[end - 3];
    char c2 = (char) data[end - 2];
    char c3 = (char) data[end - 1];
    total += decodeFinalGroup(out, c0, c1, c2, c3);
    return total;
  }

  @Override
  public int decodeTextToStream(String text, OutputStream out) throws IOException {
    int total = 0;
    int end = text.length();

    while (end > 0 && isWhitespace(text.charAt(end - 1)))
    {
      end--;
    }

    int bodyEnd = end - 4;
    int i = skipWhitespace(text, 0, bodyEnd);

    while (i < bodyEnd) {
      byte b0 = this.decodeTable[text.charAt(i++)];
      i = skipWhitespace(text, i, bodyEnd);
      byte b1 = this.decodeTable[text.charAt(i++)];
      i = skipWhitespace(text, i, bodyEnd);
      byte b2 = this.decodeTable[text.charAt(i++)];
      i = skipWhitespace(text, i, bodyEnd);
      byte b3 = this.decodeTable[text.charAt(i++)];

      out.write(b0 << 2 | b1 >> 4);
      out.write(b1 << 4 | b2 >> 2);
      out.write(b2 << 6 | b3 & 0xFF);
      total += 3;
      i = skipWhitespace(text, i, bodyEnd);
    }

    char c0 = text.charAt(bodyEnd);
    char c1 = text.charAt(end - 3);
    char c2 = text.charAt(end - 2);
    char c3 = text.charAt(end - 1);
    total += decodeFinalGroup(out, c0, c1, c2, c3);
    return total;
  }
}
