/*
 * Converts records to bytes and back for the store's entries.
 */
package com.fenterix.diskmap.utils;

import java.io.Serializable;

public interface ObjectConverter {

  byte[] serialize(Serializable obj) throws Exception;

  <T> T deserialize(byte[] data);
}
