/*
 * String-based compression helpers. compress and uncompress carry gzip bytes inside a Java string
 * by mapping each byte to one ISO-8859-1 character, which round-trips all 256 byte values.
 * uncompressInflater instead takes Base64 text that holds a zlib stream. CryptMessageUtils uses
 * both decompressors on decrypted payloads.
 */
package com.cv.media.m.e2ee.api.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import timber.log.Timber;

public class GZipUtils {

    /**
     * Compress by GZip
     * 
     * @param str String to be compressed, UTF-8 as coding
     * @return Compressed string with ISO-8859-1 coding
     */
    public static String compress(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            // The input is encoded with the platform default charset, which uncompress also uses
            // when it rebuilds the text.
            gzip.write(str.getBytes());
            // Closing writes the gzip trailer, so the bytes are read only after close.
            gzip.close();
            return out.toString("ISO-8859-1");
        } catch (Exception e) {
            Timber.e(e, "Gzip compress error");
        }
        return "";
    }

    /**
     * Ungzip
     * 
     * @param str String to be ungzip, ISO-8859-1 as coding
     * @return Ungzipped String with UTF-8 as coding
     * @throws IOException
     */
    public static String uncompress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ISO-8859-1 turns each character back into exactly the byte that compress stored.
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        try (GZIPInputStream gunzip = new GZIPInputStream(in)) {
            byte[] buffer = new byte[256];
            int n;
            while ((n = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString();
    }

    public static String uncompressInflater(String str) {

        // Decoded with the standard Base64 alphabet, not the URL-safe one used elsewhere for
        // payloads.
        byte[] decodedString = Base64.decode(str, Base64.NO_PADDING);

        // Decompress the bytes
        Inflater decompressor = new Inflater();
        decompressor.setInput(decodedString);
        byte[] result = new byte[256];

        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);

        try {
            while (!decompressor.finished()) {
                int resultLength = decompressor.inflate(result);
                // A zero-length inflate while input or a preset dictionary is still needed means
                // the stream ended early. Without this check the loop would never end, because
                // finished() stays false.
                if (resultLength == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    throw new DataFormatException("incomplete deflate data");
                }
                bos.write(result, 0, resultLength);
            }
        } catch (DataFormatException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Releases the Inflater's native memory on every path, including the null return.
            decompressor.end();
        }

        return bos.toString();
    }
}
