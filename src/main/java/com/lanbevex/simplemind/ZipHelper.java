/*
 * Static helpers for zip data. They detect a zip by its leading bytes and write files into a
 * ZipOutputStream. Through ZipReader, they also read single entries or unpack images from an
 * archive held in memory. ZipReader keeps only the byte array and walks the archive anew on each
 * call. The writers pass IOExceptions to the caller, while the readers swallow them.
 */
package com.lanbevex.simplemind;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import unnamed.AppFiles;

public class ZipHelper {
    public static boolean isZipData(byte[] data) {
        // Check for a valid zip signature; the data has to be
        // at least 4 bytes long.
        if (data == null || data.length < 4) {
            return false;
        }
        // Check the leading 4 bytes, everything must match.
        return data[0] == (byte) 'P'
                && data[1] == (byte) 'K'
                && data[2] == 0x03
                && data[3] == 0x04;
    }

    /**
     * Reads the whole file into memory through a read-only mapping and writes it as one entry. The
     * caller owns writer and keeps it open for further entries.
     */
    public static void addFileToZip(ZipOutputStream writer, File file, String zipName) throws IOException {
        FileInputStream fileReader = null;
        FileChannel inChannel = null;
        try {
            // Read the data from the file.
            fileReader = new FileInputStream(file);
            inChannel = fileReader.getChannel();
            // The mapping covers the whole file, and its length becomes the buffer size.
            int len = (int) inChannel.size();
            ByteBuffer inBuffer = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, len);
            byte[] data = new byte[len];
            inBuffer.get(data);
            // Write the content as zip entry.
            if (zipName == null) {
                // Falls back to the bare file name, with no directory part.
                zipName = file.getName();
            }
            ZipEntry entry = new ZipEntry(zipName);
            writer.putNextEntry(entry);
            writer.write(data);
            // Closing the entry lets the caller put the next one.
            writer.closeEntry();
        } finally {
            // Close input streams.
            try {
                // Close errors are printed, not thrown, so they never replace an exception from
                // the try block.
                if (fileReader != null) {
                    fileReader.close();
                }
                if (inChannel != null) {
                    inChannel.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves fileName in the app's private files directory through getFileStreamPath; a missing
     * file is skipped without error. zipName is passed on, so null means the file's own name.
     */
    public static void addAppFileToZip(ZipOutputStream writer, String fileName, String zipName) throws IOException {
        // Check if the specified app file exists.
        Context context = MainApplication.getAppContext();
        File inputFile = context.getFileStreamPath(fileName);
        if (inputFile.exists()) {
            // Save the file.
            addFileToZip(writer, inputFile, zipName);
        }
    }

    /**
     * Holds the archive bytes, and each read opens a fresh ZipInputStream over them, so calls are
     * independent and repeatable.
     */
    public static class ZipReader  extends ZipReaderBase {
        public final byte[] data;

        public ZipReader(byte[] data) {
            this.data = data;
        }

        /**
         * Returns the bytes of the first entry whose name matches ignoring case, or null when none
         * matches or reading fails.
         */
        public final byte[] readZipEntry(String zipName) {
            byte[] entryData = null;
            try {
                ByteArrayInputStream inStream = new ByteArrayInputStream(data);
                ZipInputStream reader = new ZipInputStream(new BufferedInputStream(inStream));
                try {
                    ZipEntry zipEntry;
                    while ((zipEntry = reader.getNextEntry()) != null) {
                        String filename = zipEntry.getName();
                        if (filename.equalsIgnoreCase(zipName)) {
                            // A ZipInputStream signals end of stream at the end of the current
                            // entry, so only this entry's data is read.
                            entryData = AppFiles.readBytes(reader);
                            break;
                        }
                    }
                } finally {
                    reader.close();
                }
            }
            catch (IOException e) {
                // Unreadable data yields no entry.
            }
            return entryData;
        }

        public byte[] readMindMapXml() {
            return readZipEntry("document/mindmap.xml");
        }

        public byte[] readSlidesXml() {
            return readZipEntry("document/slides.xml");
        }

        /**
         * Copies entries that end with the image cache's extension and whose directory part equals
         * images, ignoring case, into app private storage. A failed copy is printed and the loop
         * goes on; a failure reading the archive ends it.
         */
        public void extractImages() {
            try {
                ByteArrayInputStream inStream = new ByteArrayInputStream(data);
                ZipInputStream reader = new ZipInputStream(new BufferedInputStream(inStream));
                ZipEntry zipEntry;
                while ((zipEntry = reader.getNextEntry()) != null) {
                    // Check if this is an image in the images folder. If
                    // yes, save it to the application's private storage.
                    String entryName = zipEntry.getName();
                    if (entryName.endsWith(ImageCache.getAppCache().getExtension())) {
                        // Gather file information. Normalize the file name.
                        entryName = entryName.replace('\\', File.separatorChar);
                        String dir = AppFiles.stripTrailingSeparator(AppFiles.getDirectory(entryName));
                        String name = AppFiles.getFileName(entryName);
                        if (dir.equalsIgnoreCase("images")) {
                            // Files already in private storage are kept and never overwritten by a
                            // same-named image.
                            if (!AppFiles.getInstance().hasPrivateFile(name)) {
                                try {
                                    // Save the file to app private storage.
                                    OutputStream output = AppFiles.getInstance().openPrivateOutput(name);
                                    try {
                                        // Copies only the current entry, since the reader stops at
                                        // the entry's end.
                                        AppFiles.copyStream(reader, output);
                                    } finally {
                                        output.close();
                                    }
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public static class ZipReaderBase {
    }
}
