/*
 * One key-value entry of the store; the key and value are serialized together as a single unit.
 */
package com.fenterix.diskmap;

import java.io.Serializable;

public class Record implements Serializable {
  private Object key;
  private Object value;
  /**
   * Transient, so it is never part of the serialized bytes; BaseDiskIO sets it to the entry's file
   * offset after each write or read.
   */
  private transient long position;

  public Record(Object key, Object value) {
    this.key = key;
    this.value = value;
  }

  public Object getKey() {
    return key;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public long getPosition() {
    return position;
  }

  public void setPosition(long position) {
    this.position = position;
  }
}
