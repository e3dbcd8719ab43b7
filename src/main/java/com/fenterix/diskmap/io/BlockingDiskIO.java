/*
 * Blocking disk store that runs each lookup, write, update and vacuum on the calling thread by
 * delegating to BaseDiskIO's do* methods. Updates are followed by a time-gated flush, and
 * IOExceptions from writes and updates are rethrown unchecked.
 */
package com.fenterix.diskmap.io;

import com.fenterix.diskmap.Configuration;
import com.fenterix.diskmap.Record;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BlockingDiskIO extends BaseDiskIO {
  private static final Logger logger = Logger.getLogger(BlockingDiskIO.class.getName());

  public BlockingDiskIO(Configuration config, String fileName) {
  	super(config, new File(fileName));
  }

  public BlockingDiskIO(Configuration config) {
  	super(config, null);
  }

  public BlockingDiskIO(Configuration config, File storeFile) {
  	super(config, storeFile);
  }

  @Override
  public Record lookup(long position) {
    return doLookup(position);
  }

  @Override
  public long write(Record record) {
    try {
      return doWrite(record, writer());
    } catch (IOException iox) {
      throw newRuntimeException(iox);
    }
  }
  
  private void flush() {
    // Flushes only once the configured interval has elapsed since the last flush; with an interval
    // of 1000 ms and a last flush 400 ms ago, nothing is flushed yet.
    if (System.currentTimeMillis() - getLastFlush() >= getConfig().getFlushInterval()) {
      doFlush();
    }
  }

  @Override
  public void vacuum(RecordFilter filter) throws Exception {
    doVacuum(filter);
  }

  @Override
  public void update(Record record) {
    try {
      long t0 = System.nanoTime();
      doUpdate(record);
      flush();
      // Elapsed nanoseconds cover both the update and the optional flush.
      long t1 = System.nanoTime() - t0;
      if (isDebug()) {
      	System.out.println("Update Time:" + t1);
      }
    } catch (IOException iox) {
      // Unlike write, update logs the failure before rethrowing it.
      logger.log(Level.SEVERE, iox.getMessage(), iox);
      throw newRuntimeException(iox);
    }
  }
}
