/*
 * Converts objects to and from bytes with Hessian 2, using one SerializerFactory with BigDecimal
 * handling for both directions. Serialization reuses a single shared Hessian2Output,
 * re-initialized per call on a fresh byte buffer while holding its lock, so concurrent calls never
 * interleave their output. Deserialization builds a new Hessian2Input per call with the same
 * factory, so BigDecimal bytes are read back through the same string form.
 */
package com.fenterix.diskmap.utils;

import com.caucho.hessian.io.AbstractSerializerFactory;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.HessianProtocolException;
import com.caucho.hessian.io.Serializer;
import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.io.StringValueDeserializer;
import com.caucho.hessian.io.StringValueSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;

public class Hessian2ObjectConverter implements ObjectConverter {

  private Hessian2Output os;
  private SerializerFactory factory;

  public Hessian2ObjectConverter() {
    os = new Hessian2Output(null);
    factory = new SerializerFactory();
    // BigDecimal values are (de)serialized through their string form
    factory.addFactory(new AbstractSerializerFactory() {
      @Override
      public Serializer getSerializer(Class cl) throws HessianProtocolException {
        if(BigDecimal.class.isAssignableFrom(cl)) {
          return StringValueSerializer.SER;
        } else {
          // Returning null lets the factory fall back to its default serializers for every class
          // other than BigDecimal.
          return null;
        }
      }

      @Override
      public Deserializer getDeserializer(Class cl) throws HessianProtocolException {
        if(BigDecimal.class.isAssignableFrom(cl)) {
          return new StringValueDeserializer(BigDecimal.class);
        } else {
          return null;
        }
      }
    });
    os.setSerializerFactory(factory);
  }
  
  @Override
  public byte[] serialize(Serializable obj) throws Exception {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    synchronized (os) {
      os.init(bos);
      os.writeObject(obj);
      // Closing pushes the output's buffered bytes into bos before toByteArray reads it.
      os.close();
    }
    return bos.toByteArray();
  }
  
  @Override
  public <T> T deserialize(byte[] data) {
    try {
      ByteArrayInputStream ins = new ByteArrayInputStream(data);
      Hessian2Input is = new Hessian2Input(ins);
      is.setSerializerFactory(factory);
      Object obj = is.readObject();
      is.close();
      return (T)obj;
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
}
