package obbetra.filexpert.compressor;

/**
 * This interface contains some constants regarding the ZIP format.
 */
interface ZipConstants {
  // central dir signature
  final long CENSIG = 0x2014b50;
  // header length (except the variable part)
  final int CENHDR = 46;
  // local file header signature
  final long LOCSIG = 0x4034b50;
  // local dir header length (except the variable part)
  final int LOCHDR = 30;
  // end of central dir signature
  final long ENDSIG = 0x6054b50;
  // end of central dir size (except the variable part)
  final int ENDHDR = 22;

  // -- Header info offset constants
  // version which created this archive
  final int CENVEM = 4;
  // version needed to extract this archive
  final int CENVER = 6;
  // encrypt, decrypt flags
  final int CENFLG = 8;
  // compression method
  final int CENHOW = 10;
  // modification time
  final int CENTIM = 12;
  // uncompressed file crc-32 value
  final int CENCRC = 16;
  // compressed size
  final int CENSIZ = 20;
  // uncompressed size
  final int CENLEN = 24;
  // length of filename
  final int CENNAM = 28;
  // extra field length
  final int CENEXT = 30;
  // file comment length
  final int CENCOM = 32;
  // disk number start
  final int CENDSK = 34;
  // internal file attributes
  final int CENATT = 36;
  // external file attributes
  final int CENATX = 38;
  // LOC header offset
  final int CENOFF = 42;

  // -- Header info offset constants
  // version needed to extract this archive
  final int LOCVER = 4;
  // encrypt, decrypt flags
  final int LOCFLG = 6;
  // compression method
  final int LOCHOW = 8;
  // modification time
  final int LOCTIM = 10;
  // uncompressed file crc-32 value
  final int LOCCRC = 14;
  // compressed size
  final int LOCSIZ = 18;
  // uncompressed size
  final int LOCLEN = 22;
  // length of filename
  final int LOCNAM = 26;
  // extra field length
  final int LOCEXT = 28;

  // -- Header info offset constants
  // number of entries on this disk
  final int ENDSUB = 8;
  // zip file comment length
  final int ENDCOM = 20;
  // offset of the central directory
  final int ENDOFF = 16;
  // total number of entries
  final int ENDTOT = 10;
  // central directory size
  final int ENDSIZ = 12;
  // data descriptor signature
  final long EXTSIG = 0x8074b50;
  // data descriptor header length (except the variable part)
  final int EXTHDR = 16;
  // -- Data descriptor info offset constants
  // CRC32 value of this file
  final int EXTCRC = 4;
  // compressed size
  final int EXTSIZ = 8;
  // uncompressed size
  final int EXTLEN = 12;
}
