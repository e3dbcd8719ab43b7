/*
 * Checks that Hessian round-trips a field declared as Number, and that both converters throw a
 * RuntimeException when the serialized data loses its last byte.
 */
package com.fenterix.diskmap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Test;

public class ObjectConverterTest {

  static class Amount implements Serializable {
    /**
     * The value is autoboxed to Integer, and assertEquals compares it with equals, so the field
     * must come back as an Integer.
     */
    Number amount = 5;
  }

  @Test
  public void hessianReadsNumberField() throws Exception {
    ObjectConverter converter = new Hessian2ObjectConverter();
    Amount amount = converter.deserialize(converter.serialize(new Amount()));
    assertEquals(5, amount.amount);
  }

  @Test
  public void bytesCutShortFail() throws Exception {
    for (ObjectConverter converter : new ObjectConverter[] { new DefaultObjectConverter(), new Hessian2ObjectConverter() }) {
      byte[] data = converter.serialize(new Amount());
      try {
        converter.deserialize(Arrays.copyOf(data, data.length - 1));
        fail();
      } catch (RuntimeException expected) {
      }
    }
  }
}
