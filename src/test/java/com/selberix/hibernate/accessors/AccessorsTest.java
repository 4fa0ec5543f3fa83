/*
 * Uses the property accessors directly on plain objects, with no session. The no-setter accessor
 * writes fields, and the serial-list accessor joins and splits a comma-delimited string. The
 * binary and character stream accessors wrap In and Out methods as Blob and Clob. The native id
 * accessor turns a string id into an integer. Document offers stream properties by name: the
 * accessors use getXIn for reading and getXOut for writing. A property without those methods, such
 * as plain, goes through its getter or field.
 */
package com.selberix.hibernate.accessors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selberix.hibernate.Person;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.util.Arrays;
import java.util.Collections;

import org.hibernate.PropertyNotFoundException;
import org.hibernate.lob.BlobImpl;
import org.junit.Test;

/** The property accessors used alone. */
public class AccessorsTest {

    public static class Document {
        /**
         * The Out methods return these buffers so the test can read back what a setter wrote.
         */
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final StringWriter chars = new StringWriter();
        byte[] plain;

        /**
         * Each call gives a fresh stream of three bytes.
         */
        public InputStream getDataIn() { return new ByteArrayInputStream(new byte[]{1, 2, 3}); }
        public InputStream getChunkedIn() { return chunked(new byte[]{1, 2, 3}); }
        public OutputStream getDataOut() { return bytes; }
        public Reader getTextIn() { return new StringReader("hello"); }
        public Writer getTextOut() { return chars; }
        public byte[] getPlain() { return plain; }
    }

    @Test
    public void noSetterFallsBackToTheField() {
        Person ann = new Person();
        // since has no setter, so the value goes into the field.
        new NoSetterPropertyAccessor().getSetter(Person.class, "since").set(ann, "1999", null);
        assertEquals("1999", ann.getSince());
        // The same accessor also works for a property that does have a setter.
        new NoSetterPropertyAccessor().getSetter(Person.class, "name").set(ann, "Ann", null);
        assertEquals("Ann", ann.getName());
    }

    @Test
    public void serialListIsADelimitedString() {
        Person ann = new Person();
        ann.setTags(Arrays.asList("a", "b", "c"));
        SerialListPropertyAccessor accessor = new SerialListPropertyAccessor();
        // The getter joins the list with commas.
        assertEquals("a,b,c", accessor.getGetter(Person.class, "tags").get(ann));
        accessor.getSetter(Person.class, "tags").set(ann, "x,y", null);
        assertEquals(Arrays.asList("x", "y"), ann.getTags());
        // A null value sets an empty list, not null.
        accessor.getSetter(Person.class, "tags").set(ann, null, null);
        assertEquals(Collections.emptyList(), ann.getTags());
    }

    @Test
    public void streamsGoThroughInAndOut() throws Exception {
        Document doc = new Document();
        CacheBinaryStreamAccessor binary = new CacheBinaryStreamAccessor();
        // The property is named Data to match getDataIn and getDataOut.
        Blob blob = (Blob) binary.getGetter(Document.class, "Data").get(doc);
        assertEquals(3, blob.length());
        // Writing copies the blob's bytes into the stream returned by getDataOut.
        binary.getSetter(Document.class, "Data").set(doc, new BlobImpl(new byte[]{4, 5}), null);
        assertEquals(Arrays.toString(new byte[]{4, 5}), Arrays.toString(doc.bytes.toByteArray()));
        // plain has no In or Out methods, so the byte array goes through the getter and the field.
        binary.getSetter(Document.class, "plain").set(doc, new byte[]{6}, null);
        assertEquals(6, ((byte[]) binary.getGetter(Document.class, "plain").get(doc))[0]);

        CacheCharacterStreamAccessor characters = new CacheCharacterStreamAccessor();
        Clob clob = (Clob) characters.getGetter(Document.class, "Text").get(doc);
        assertEquals("hello", new java.util.Scanner(clob.getCharacterStream()).next());
        // The setter accepts a plain String and writes it to getTextOut.
        characters.getSetter(Document.class, "Text").set(doc, "world", null);
        assertEquals("world", doc.chars.toString());
        try {
            characters.getGetter(Document.class, "missing");
            fail();
        } catch (PropertyNotFoundException e) {
            // neither a reader, a getter nor a field
        }
    }

    /** A stream that reports no bytes available before its end, as a network stream may. */
    static InputStream chunked(byte[] bytes) {
        // The empty first stream makes available() report zero at the start, though bytes still
        // follow.
        return new SequenceInputStream(new ByteArrayInputStream(new byte[0]), new ByteArrayInputStream(bytes));
    }

    @Test
    public void binaryStreamsAreReadToTheirEnd() throws Exception {
        Document doc = new Document();
        CacheBinaryStreamAccessor binary = new CacheBinaryStreamAccessor();
        // A reader that stopped when available() returned zero would give length 0; the blob must
        // hold all 3 bytes.
        Blob blob = (Blob) binary.getGetter(Document.class, "Chunked").get(doc);
        assertEquals(3, blob.length());
        // The same holds for writing: the 2-byte blob is read from a chunked stream.
        binary.getSetter(Document.class, "Data").set(doc, new BlobImpl(chunked(new byte[]{4, 5}), 2), null);
        assertEquals(Arrays.toString(new byte[]{4, 5}), Arrays.toString(doc.bytes.toByteArray()));
    }

    @Test
    public void nativeIdIsAnInteger() {
        Person ann = new Person();
        NativeIdAccessor accessor = new NativeIdAccessor();
        // The integer 42 is stored as the string "42".
        accessor.getSetter(Person.class, "id").set(ann, 42, null);
        assertEquals("42", ann.getId());
        assertEquals(42, accessor.getGetter(Person.class, "id").get(ann));
        // An unset id reads as null, not zero.
        assertNull(accessor.getGetter(Person.class, "id").get(new Person()));
        try {
            // Document has no id getter or field, so looking one up fails.
            accessor.getGetter(Document.class, "id");
            fail();
        } catch (PropertyNotFoundException e) {
            // no id member
        }
    }
}
