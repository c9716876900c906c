/*
 * Walks a tagged file header to find the id of the key the body was encrypted with, and how many
 * bytes the header takes. Each segment is a four-byte ASCII flag, a four-byte big-endian size that
 * counts those eight bytes, and size minus eight payload bytes. A KYID payload holds the key id.
 * EDAT ends the segments and is followed by 16 more bytes when a key id was read.
 * DecrptTool.decryptFileInputStream uses the returned pair and reads the body from where this
 * method leaves the stream.
 */
package com.cv.media.m.e2ee.tool;

import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.util.ArrayList;

import lombok.SneakyThrows;

public class FileTool {
    private static final String FILE_FLAG_GSFC = "GSFC";
    private static final String FILE_FLAG_GSFS = "GSFS";
    private static final String FILE_FLAG_KYID = "KYID";
    private static final String FILE_FLAG_EDAT = "EDAT";


    /**
     * Only these four flags count as a header; if the first four bytes are anything else, the file
     * is treated as not encrypted.
     */
    private static final ArrayList<String> fileFlags = new ArrayList<String>(){
        {
            add(FILE_FLAG_GSFC);
            add(FILE_FLAG_GSFS);
            add(FILE_FLAG_KYID);
            add(FILE_FLAG_EDAT);
        }
    };

    /**
     * These are the values the pair's first element can hold: -1 stays when no KYID segment was
     * seen, -2 means no known header, and DecrptTool reads 0 as a header with a plain body.
     */
    public static final int KEY_ID_INITIAL_VALUE = -1;
    public static final int FILE_NOT_ENCRPTED = -2;
    public static final int FILE_NOT_DATA_ENCRPTED = 0;

    /**
     * return Pair[keyId,文件头偏移]
     */
    @SneakyThrows
    public static Pair<Integer,Integer> getMetakeyIdFromFile(BufferedInputStream bufferedInputStream) {

        int keyId = KEY_ID_INITIAL_VALUE;

        byte[] flagByte = new byte[4];
        byte[] sizeByte = new byte[4];
        int segmentSize = 0;
        int offsetSize = 0;
        // Eight bytes of each segment are its flag and size, so the payload length is size minus
        // headLength; a size below 8 makes the array length negative and throws.
        int headLength = sizeByte.length + flagByte.length;

        bufferedInputStream.read(flagByte);
        String recvFlag = new String(flagByte);


        if(fileFlags.contains(recvFlag)){
            while(true){
                if (recvFlag.equals(FILE_FLAG_EDAT)) {
                    break;
                }
                //size
                bufferedInputStream.read(sizeByte);
                segmentSize = ByteTool.bytes2Int(sizeByte,0, sizeByte.length);
                // offsetSize adds whole segment sizes only. The EDAT flag is not counted here,
                // because the loop breaks on it before reading a size.
                offsetSize += segmentSize;
                //data
                byte[] dataByte = new byte[segmentSize - headLength];
                if (recvFlag.equals(FILE_FLAG_KYID)){
                    bufferedInputStream.read(dataByte);
                    keyId = ByteTool.bytes2Int(dataByte,0,dataByte.length);
                }else {
                    bufferedInputStream.read(dataByte);
                }

                //segmentType
                if (bufferedInputStream.read(flagByte) < flagByte.length) {
                    throw new EOFException("file header ends before " + FILE_FLAG_EDAT);
                }
                recvFlag = new String(flagByte);

            }
            // When a key id was read, the 16 bytes after EDAT are consumed and counted together
            // with the EDAT flag. Example: a 16-byte GSFC segment and a 12-byte KYID segment give
            // 28 + 4 + 16 = 48. If the first flag is EDAT, the loop ends at once with key -1 and
            // offset 0.
            if (keyId > KEY_ID_INITIAL_VALUE) {
                byte[] metaInfoByte = new byte[16];
                bufferedInputStream.read(metaInfoByte);
                offsetSize = offsetSize + flagByte.length + metaInfoByte.length;
            }
        } else {
            keyId = FILE_NOT_ENCRPTED;
        }
        return new Pair<>(keyId, offsetSize);
    }




}
