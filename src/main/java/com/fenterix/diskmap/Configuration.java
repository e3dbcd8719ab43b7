/*
 * Plain mutable holder for the settings a disk store reads: a flush interval, a debug flag, and
 * the ObjectConverter that BaseDiskIO uses to turn records into bytes and back.
 */
package com.fenterix.diskmap;

import com.fenterix.diskmap.utils.DefaultObjectConverter;
import com.fenterix.diskmap.utils.ObjectConverter;

public class Configuration {
  private long flushInterval;
  private boolean debug;
  /**
   * Defaults to DefaultObjectConverter, so a new Configuration works without setup; BaseDiskIO
   * calls it on every write, update and lookup.
   */
  private ObjectConverter objectConverter = new DefaultObjectConverter();

  public long getFlushInterval() {
    return flushInterval;
  }

  public void setFlushInterval(long flushInterval) {
    this.flushInterval = flushInterval;
  }

  public boolean isDebug() {
    return debug;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public ObjectConverter getObjectConverter() {
    return objectConverter;
  }

  public void setObjectConverter(ObjectConverter objectConverter) {
    this.objectConverter = objectConverter;
  }
}
