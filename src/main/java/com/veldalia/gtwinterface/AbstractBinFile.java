/*
 * Reads framed records from a binary file: openFileReadMode opens it read-only, then each
 * readNextFrame call checks a fixed 8-byte marker, reads a length, skips a 4-byte field and
 * decodes the payload into an AttrFrame through one reused 64 KiB buffer. A bad marker, a bad
 * length or a read error makes readNextFrame log and return null instead of throwing. The file
 * handle and the read buffer are state shared by every call on the object.
 */
package com.veldalia.gtwinterface;

import com.veldalia.gtwinterface.attrs.AttrFrame;
import com.veldalia.utils.VeldaLiaLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public abstract class AbstractBinFile {

    private String mFilePath = null;
    private RandomAccessFile mFile = null;
    /**
     * Reused for every frame, so its capacity caps a frame payload at 65536 bytes.
     */
    private final ByteBuffer mBufferToRead = ByteBuffer.allocate(65536);

    private static final long BEGIN_PATTERN = 8613303245920329198L;

    /**
     * Closes any file already open before opening the new one, so the object holds at most one
     * handle at a time.
     */
    private boolean openFile(String filePath, String mode) {

        if (mFile != null) {
            close();
        }

        mFilePath = filePath;

        try {
            mFile = new RandomAccessFile(filePath, mode);
        } catch (FileNotFoundException e1) {
            VeldaLiaLog.e("AbstractBinFile.openFile - File not found : ", e1);
            return false;
        }

        VeldaLiaLog.i("AbstractBinFile.openFile - File successfully open (" + mFilePath + ")");
        return true;
    }

    public synchronized void close() {
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException e) {
                VeldaLiaLog.e("AbstractBinFile.close - Error on closing the file : ", e);
            }

            mFile = null;
        }

        mFilePath = null;
    }

    public synchronized boolean openFileReadMode(String filePath) {
        return openFile(filePath, "r");
    }

    /**
     * Requires a file opened by openFileReadMode; each call continues from the current file
     * position, so frames come back in file order.
     */
    public AttrFrame readNextFrame() {
        AttrFrame frame = new AttrFrame();
        mBufferToRead.clear();
        int length;

        // The frame must start with the begin pattern
        try {
            if (mFile.readLong() != BEGIN_PATTERN) {
                VeldaLiaLog.e("AbstractBinFile.readNextFrame - Error : Begin Pattern not found");
                return null;
            }

            length = mFile.readInt();
            // The length counts the skipped 4-byte field plus the payload: a length of 10 skips 4
            // bytes and reads 6; anything below 4 or above 65540 is rejected.
            if (length < 4 || (length - 4) > mBufferToRead.capacity()) {
                VeldaLiaLog.e("AbstractBinFile.readNextFrame - Error : Invalid frame length " + length);
                return null;
            }
            mFile.readInt();


            // read
            mFile.readFully(mBufferToRead.array(), 0, (length - 4));
            frame.readBuffer(mBufferToRead);
        } catch (IOException e) {
            VeldaLiaLog.e("AbstractBinFile.readNextFrame - Error : Unable to read a frame from the file : ", e);
            return null;
        } catch (BufferUnderflowException e2) {
            VeldaLiaLog.e("AbstractBinFile.readNextFrame - Error : ", e2);
            return null;
        }

        return frame;
    }
}
