package com.fenterix.diskmap.io;

import com.fenterix.diskmap.Record;

/**
 * Iterating yields the stored records. The positions returned by write are the values lookup
 * takes. Vacuum calls the filter for each record and passes new positions back through its update
 * callback.
 */
public interface DiskIO extends Iterable<Record> {
  /**
   * @param position
   *          The disk location of the record.
   * @return The record obtained from the specified disk position.
   */
  Record lookup(long position);

  /**
   * @param record
   *          The record to be written
   * @return The position at which record IO was done.
   */
  long write(Record record);

  /**
   * @param record
   *          The record to be written back to the disk store
   */
  void update(Record record);

  /**
   * Returns the on-disk size.
   */
  long size();

  /**
   * Close underlying i/o disk streams
   */
  void close();

  /**
   * @param filter
   *          to update file pointers in disk store
   * @throws Exception
   */
  void vacuum(RecordFilter filter) throws Exception;

  /**
   * Clear the disk store
   */
  void clear();

  /**
   * Callback for Disk Store Vacuum
   */
  interface RecordFilter {

    /**
     * Called while vacuuming. True to move the record to new disk file, false
     * otherwise.
     */
    boolean accept(Record record);

    /**
     * Called before the end vacuum. Updates each live record with new disk
     * pointer after vacuuming.
     */
    void update(Record record, long position);
  }
}
