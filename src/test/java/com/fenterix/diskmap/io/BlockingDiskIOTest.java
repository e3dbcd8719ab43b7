/*
 * Runs BlockingDiskIO against real files and checks the behaviour of the entry layout. The tests
 * cover lookup by returned offset, failure past the end, and reopening a file by path and
 * iterating it. They also cover updates that either fit in place or move to the end, vacuum with
 * the Hessian converter, and clearing the store.
 */
package com.fenterix.diskmap.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenterix.diskmap.Configuration;
import com.fenterix.diskmap.Record;
import com.fenterix.diskmap.utils.Hessian2ObjectConverter;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BlockingDiskIOTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void writeAndLookup() {
    BlockingDiskIO io = new BlockingDiskIO(new Configuration());
    io.write(new Record("a", 1));
    Record record = io.lookup(io.write(new Record("b", 2)));
    assertEquals("b" + 2, record.getKey() + "" + record.getValue());
    try {
      // size() is the offset just past the last entry, so there is no length prefix to read there.
      io.lookup(io.size());
      fail();
    } catch (RuntimeException expected) {
    }
  }

  @Test
  public void reopenAndIterate() {
    File file = new File(folder.getRoot(), "store");
    BlockingDiskIO io = new BlockingDiskIO(new Configuration(), file);
    long a = io.write(new Record("a", 1));
    long b = io.write(new Record("b", 2));
    io.close();
    List<String> read = new ArrayList<>();
    // Reopens the file by path; iteration from offset 0 yields the same offsets that write
    // returned before closing.
    for (Record record : new BlockingDiskIO(new Configuration(), file.getPath())) {
      read.add(record.getKey() + "@" + record.getPosition());
    }
    assertEquals(Arrays.asList("a@" + a, "b@" + b), read);
  }

  @Test
  public void updateInPlaceOrAtTheEnd() {
    BlockingDiskIO io = new BlockingDiskIO(new Configuration());
    Record a = new Record("a", "abc");
    long position = io.write(a);
    long b = io.write(new Record("b", 2));
    long size = io.size();
    a.setValue("ab");
    // "ab" serializes no longer than "abc", so it is overwritten in place and the position does
    // not change.
    io.update(a);
    assertEquals("ab", io.lookup(position).getValue());
    a.setValue("abcd");
    // "abcd" no longer fits, so it is appended at the old end and its new position equals the size
    // captured earlier.
    io.update(a);
    assertEquals(size, a.getPosition());
    assertEquals("abcd", io.lookup(size).getValue());
    assertEquals(2, io.lookup(b).getValue());
    // A plain Object is not Serializable, and the test expects update to surface the converter's
    // failure as a RuntimeException.
    a.setValue(new Object());
    try {
      io.update(a);
      fail();
    } catch (RuntimeException expected) {
    }
  }

  @Test
  public void vacuumWithHessian() throws Exception {
    Configuration config = new Configuration();
    config.setObjectConverter(new Hessian2ObjectConverter());
    BlockingDiskIO io = new BlockingDiskIO(config);
    io.write(new Record("dropped", 1));
    final Record kept = new Record("kept", new BigDecimal("1.5"));
    io.write(kept);
    kept.setValue(new BigDecimal("2.25"));
    io.update(kept);
    long size = io.size();
    final List<Long> positions = new ArrayList<>();
    io.vacuum(new DiskIO.RecordFilter() {
      @Override
      public boolean accept(Record record) {
        // Keeps only the entry at kept's current position, whether the update rewrote the entry in
        // place or appended it, so both "dropped" and any stale copy are discarded.
        return record.getPosition() == kept.getPosition();
      }

      @Override
      public void update(Record record, long position) {
        positions.add(position);
      }
    });
    assertTrue(io.size() < size);
    // The single accepted record lands at offset 0 of the rebuilt file, so update is called
    // exactly once, with 0.
    assertEquals(Arrays.asList(0L), positions);
    assertEquals(new BigDecimal("2.25"), io.lookup(0).getValue());
  }

  @Test
  public void clear() {
    BlockingDiskIO io = new BlockingDiskIO(new Configuration());
    io.write(new Record("a", 1));
    io.clear();
    assertEquals(0, io.size());
    assertFalse(io.iterator().hasNext());
    // After a clear, the next write starts again at offset 0.
    io.write(new Record("b", 2));
    assertEquals("b", io.lookup(0).getKey());
  }
}
