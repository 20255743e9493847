/*
 * Splits a download into threadNum byte ranges, fetched by DownThread workers that write into one
 * preallocated RandomAccessFile. download reuses the fileSize kept by getFileSize, sizes the file,
 * starts the threads and returns at once. Each worker records its bytes in its own slot of done
 * under that array's lock, and getCompleteRate sums the slots. Any worker failure sets the shared
 * failed flag, and each worker that ends with the flag set deletes the target file.
 */
package com.sj33333.enterprises.nanzhuang.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file to targetFile in threadNum parts, each on its own thread. getFileSize asks the
 * server first; download() starts the threads and returns; getCompleteRate tells how far they are.
 */
public class DownUtil {
    private final String path;
    private final String targetFile;
    private final int threadNum;
    /**
     * Set by getFileSize; download asks the server again only while this is zero or negative.
     */
    private int fileSize;
    private int responseCode;
    /**
     * Bytes written per thread, indexed like the threads; every read and write holds its lock.
     */
    private final int[] done;
    private volatile boolean failed;

    public DownUtil(String path, String targetFile, int threadNum) {
        this.path = path;
        this.targetFile = targetFile;
        // At least one thread, so the part size below never divides by zero.
        this.threadNum = Math.max(1, threadNum);
        this.done = new int[this.threadNum];
    }

    /** The file's size as the server gives it (-1 when it names none). */
    public int getFileSize() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            responseCode = conn.getResponseCode();
            fileSize = conn.getContentLength();
        } finally {
            conn.disconnect();
        }
        return fileSize;
    }

    /** The HTTP status of the size query. */
    public int getResponseCode() {
        return responseCode;
    }

    public void download() throws IOException {
        if (fileSize <= 0) {
            getFileSize();
        }
        RandomAccessFile file = new RandomAccessFile(targetFile, "rw");
        // Preallocates the full length so each thread can seek to its own offset.
        file.setLength(fileSize);
        file.close();
        // The + 1 makes the parts cover the file even when it does not divide evenly. For example,
        // 10 bytes on 3 threads gives part 4 and the ranges 0-3, 4-7 and 8-9; fileSize - start
        // clamps the last length to 2.
        int part = fileSize / threadNum + 1;
        for (int i = 0; i < threadNum; i++) {
            int start = i * part;
            // Math.max(0, ...) gives a zero length to a thread that starts past the end, and that
            // thread then writes nothing.
            new DownThread(i, start, Math.max(0, Math.min(part, fileSize - start))).start();
        }
    }

    /** From 0 to 1; a part that failed counts as finished, and the file is then removed. */
    public double getCompleteRate() {
        if (fileSize <= 0) {
            return 0;
        }
        int sum = 0;
        synchronized (done) {
            for (int d : done) {
                sum += d;
            }
        }
        return Math.min(1.0, sum / (double) fileSize);
    }

    private class DownThread extends Thread {
        private final int index;
        private final int start;
        private final int length;

        DownThread(int index, int start, int length) {
            this.index = index;
            this.start = start;
            this.length = length;
        }

        @Override
        public void run() {
            int got = 0;
            try {
                if (length > 0) {
                    HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // The range is inclusive: start 4 with length 4 asks for bytes=4-7.
                    conn.setRequestProperty("Range", "bytes=" + start + "-" + (start + length - 1));
                    try (InputStream in = conn.getInputStream();
                         RandomAccessFile out = new RandomAccessFile(targetFile, "rw")) {
                        // A server that ignores the range sends the whole file: skip to this part.
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                            long skip = start;
                            while (skip > 0) {
                                long n = in.skip(skip);
                                if (n <= 0) {
                                    throw new IOException("short file");
                                }
                                skip -= n;
                            }
                        }
                        out.seek(start);
                        byte[] buf = new byte[8192];
                        int n;
                        // Each read is capped at the bytes still owed, so a server that sends more
                        // never overruns the next part.
                        while (got < length && (n = in.read(buf, 0, Math.min(buf.length, length - got))) > 0) {
                            out.write(buf, 0, n);
                            got += n;
                            synchronized (done) {
                                done[index] = got;
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }
                }
                // A stream that ends before length bytes counts as a failure.
                if (got < length) {
                    throw new IOException("short file");
                }
            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            } finally {
                if (failed) {
                    new File(targetFile).delete();
                }
                synchronized (done) {
                    // Writing the full length here also covers a zero-length part, so the sum
                    // reaches fileSize once every thread has ended.
                    done[index] = length;
                }
            }
        }
    }
}
