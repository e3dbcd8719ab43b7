/*
 * Converts objects to and from bytes with standard Java serialization, using fresh streams per
 * call so nothing is shared between calls. Serialization errors propagate as checked exceptions,
 * while deserialization errors are wrapped in RuntimeException.
 */
package com.fenterix.diskmap.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DefaultObjectConverter implements ObjectConverter {

  @Override
  public byte[] serialize(Serializable obj) throws Exception {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(bos);
    oos.writeObject(obj);
    bos.flush();
    return bos.toByteArray();
  }
  
  @Override
  public <T> T deserialize(byte[] data) {
    try {
      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
      // The cast is unchecked, so a type mismatch surfaces as ClassCastException in the caller.
      return (T) ois.readObject();
    } catch (IOException iox) {
      throw new RuntimeException(iox);
    } catch (ClassNotFoundException cnfe) {
      throw new RuntimeException(cnfe);
    }
  }
}
