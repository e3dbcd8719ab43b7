/*
 * Stores records as an append-only run of entries in one RandomAccessFile, each entry being a
 * 4-byte length followed by the converter's bytes. Writes append and return the entry's offset,
 * which also goes into the record and later serves as its lookup key. Updates overwrite an entry
 * in place when the new bytes fit, and otherwise append. Vacuum rebuilds the file from the records
 * a filter accepts and reports their new offsets. Lookups, updates and the iterator all move the
 * same file pointer, so every operation seeks before it reads or writes.
 */
package com.fenterix.diskmap.io;

import com.fenterix.diskmap.Configuration;
import com.fenterix.diskmap.Record;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

public abstract class BaseDiskIO implements DiskIO {
  private final Configuration config;
  private final File file;
  private RandomAccessFile raf;
  private long lastFlush;

  /**
   * A null file means a temporary file that is deleted when the JVM exits.
   */
  protected BaseDiskIO(Configuration config, File file) {
    this.config = config;
    try {
      if (file == null) {
        file = File.createTempFile("diskmap", ".db");
        file.deleteOnExit();
      }
      this.file = file;
      raf = new RandomAccessFile(file, "rw");
    } catch (IOException iox) {
      throw newRuntimeException(iox);
    }
  }

  protected Configuration getConfig() {
    return config;
  }

  protected boolean isDebug() {
    return config.isDebug();
  }

  protected long getLastFlush() {
    return lastFlush;
  }

  /**
   * Seeks to the end first, because lookups and updates may have left the shared pointer anywhere.
   */
  protected RandomAccessFile writer() throws IOException {
    raf.seek(raf.length());
    return raf;
  }

  protected long doWrite(Record record, RandomAccessFile writer) throws IOException {
    return put(record, serialize(record), writer);
  }

  /**
   * A 20-byte payload takes 24 bytes on disk, so the next entry starts at position + 24.
   */
  private long put(Record record, byte[] data, RandomAccessFile writer) throws IOException {
    long position = writer.getFilePointer();
    writer.writeInt(data.length);
    writer.write(data);
    record.setPosition(position);
    return position;
  }

  private byte[] serialize(Record record) throws IOException {
    try {
      return config.getObjectConverter().serialize(record);
    } catch (Exception e) {
      throw new IOException(e);
    }
  }

  /**
   * A position at or past the end fails at readInt with an EOFException, which is rethrown as a
   * RuntimeException.
   */
  protected Record doLookup(long position) {
    try {
      raf.seek(position);
      byte[] data = new byte[raf.readInt()];
      raf.readFully(data);
      Record record = config.getObjectConverter().deserialize(data);
      record.setPosition(position);
      return record;
    } catch (IOException iox) {
      throw newRuntimeException(iox);
    }
  }

  protected void doUpdate(Record record) throws IOException {
    byte[] data = serialize(record);
    raf.seek(record.getPosition());
    // The old length prefix stays unchanged, so the entry keeps its slot size and the iterator
    // still steps over it by that size. When the new bytes do not fit, they are appended and the
    // record's position moves there, while the old entry remains in the file.
    if (data.length <= raf.readInt()) {
      raf.write(data);
    } else {
      put(record, data, writer());
    }
  }

  /**
   * Forces the file's written bytes to the storage device before recording the time.
   */
  protected void doFlush() {
    try {
      raf.getFD().sync();
    } catch (IOException iox) {
      throw newRuntimeException(iox);
    }
    lastFlush = System.currentTimeMillis();
  }

  /**
   * The first pass reads the live file through the iterator. Each record reaches accept still
   * carrying its old position, and doWrite then gives it its offset in the new file. Truncating
   * the output first discards any leftover .vacuum file.
   */
  protected void doVacuum(RecordFilter filter) throws Exception {
    File vacuumed = new File(file.getPath() + ".vacuum");
    try (RandomAccessFile out = new RandomAccessFile(vacuumed, "rw")) {
      out.setLength(0);
      for (Record record : this) {
        if (filter.accept(record)) {
          doWrite(record, out);
        }
      }
    }
    raf.close();
    Files.move(vacuumed.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    raf = new RandomAccessFile(file, "rw");
    // Reads the replaced file again so the filter learns the offset of each surviving record.
    for (Record record : this) {
      filter.update(record, record.getPosition());
    }
  }

  protected RuntimeException newRuntimeException(IOException iox) {
    return new RuntimeException(iox);
  }

  /**
   * File length in bytes, not a record count.
   */
  @Override
  public long size() {
    try {
      return raf.length();
    } catch (IOException iox) {
      throw newRuntimeException(iox);
    }
  }

  @Override
  public void close() {
    try {
      raf.close();
    } catch (IOException iox) {
      throw newRuntimeException(iox);
    }
  }

  /**
   * Offsets handed out before the clear no longer point at any entry.
   */
  @Override
  public void clear() {
    try {
      raf.setLength(0);
    } catch (IOException iox) {
      throw newRuntimeException(iox);
    }
  }

  /**
   * Starts at offset 0 and takes the file pointer left after each read as the next entry's start.
   */
  @Override
  public Iterator<Record> iterator() {
    return new Iterator<Record>() {
      private long position;

      @Override
      public boolean hasNext() {
        return position < size();
      }

      @Override
      public Record next() {
        try {
          Record record = doLookup(position);
          position = raf.getFilePointer();
          return record;
        } catch (IOException iox) {
          throw newRuntimeException(iox);
        }
      }
    };
  }
}
