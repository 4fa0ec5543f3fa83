/*
 * Pins how TypeMap turns Java fields and classes into database type names and numeric type codes,
 * how it rewrites names, and what isEvent accepts or refuses. The nested classes are fixtures:
 * Event covers the field shapes, while Untyped, Node and Holder each trigger one refusal message.
 * isEvent takes a stack of classes; the tests pass an empty stack, or one already holding the
 * class being checked.
 */
package com.selberix.xep.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selberix.xep.XEPException;
import com.selberix.xep.annotations.Serialized;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.junit.Test;

public class TypeMapTest {

    static class Address implements Serializable {
        String street;
        int number;
    }

    static class Event {
        int count;
        String name;
        int[] numbers;
        int[][] grid;
        byte[] data;
        List<String> tags;
        List raw;
        Map<String, Double> prices;
        List<List> nested;
        Map<String, List> listsByName;
        Address address;
        @Serialized Address saved;
        @Serialized Thread notSerializable;
    }

    static class Untyped {
        List items;
    }

    static class Node {
        Node next;
    }

    static class Holder {
        Object anything;
    }

    /**
     * Passes both the Field, which carries annotations and generic arguments, and its raw declared
     * type.
     */
    private static String cos(String field) throws Exception {
        return TypeMap.getCOSType(Event.class.getDeclaredField(field), Event.class.getDeclaredField(field).getType());
    }

    @Test
    public void mapsFieldsToTheirDatabaseTypes() throws Exception {
        assertEquals("%Integer", cos("count"));
        assertEquals("%String", cos("name"));
        // The expected mappings: int[] and a typed List become "list" of their element type, and a
        // typed Map becomes "array". Two-dimensional arrays, byte[], raw or nested lists and maps
        // of lists all become %Binary.
        assertEquals("list %Integer", cos("numbers"));
        assertEquals("%Binary", cos("grid"));
        assertEquals("%Binary", cos("data"));
        assertEquals("list %String", cos("tags"));
        assertEquals("%Binary", cos("raw"));
        assertEquals("array %Double", cos("prices"));
        assertEquals("%Binary", cos("nested"));
        assertEquals("%Binary", cos("listsByName"));
        // Following normalizeName, the $ in TypeMapTest$Address becomes d, and Serial is appended
        // to the result.
        assertEquals("com.selberix.xep.internal.TypeMapTestdAddressSerial", cos("address"));
        assertEquals("%Binary", cos("saved"));
        try {
            cos("notSerializable");
            fail();
        } catch (XEPException e) {
            assertTrue(e.getMessage().contains("does not implement java.io.Serializable"));
        }
    }

    @Test
    public void givesTypeCodes() {
        // The codes are compared as literal numbers, so any change to TypeMap's numbering fails
        // here.
        assertEquals(133, TypeMap.getType(int.class));
        assertEquals(0, TypeMap.getType(String.class));
        assertEquals(528, TypeMap.getType(List.class));
        assertEquals(165, TypeMap.getType(int[].class));
        assertEquals(9, TypeMap.getType(Address.class));
    }

    @Test
    public void normalizesNames() {
        // Traced: the _ becomes u and the $ becomes d, so "a_x$Inner" gives "auxdInner".
        assertEquals("auxdInner", TypeMap.normalizeName("a_x$Inner"));
    }

    @Test
    public void acceptsAnEvent() throws Exception {
        Stack<Class> stack = new Stack<Class>();
        // The test passes if no exception is thrown and the stack is empty again afterwards, as it
        // was when passed in.
        TypeMap.isEvent(Address.class, stack);
        assertTrue(stack.isEmpty());
    }

    @Test
    public void refusesWhatIsNotAnEvent() {
        assertRefused(Untyped.class, "Lists have to be typed");
        assertRefused(Node.class, "Not an event");
        assertRefused(Holder.class, "java.lang.Object is not supported");
        Stack<Class> stack = new Stack<Class>();
        // With Address already on the stack, checking Address again must be reported as a circular
        // reference.
        stack.push(Address.class);
        try {
            TypeMap.isEvent(Address.class, stack);
            fail();
        } catch (XEPException e) {
            assertTrue(e.getMessage().contains("Circular reference"));
        }
    }

    private static void assertRefused(Class c, String message) {
        try {
            TypeMap.isEvent(c, new Stack<Class>());
            // fail throws an AssertionError, which the XEPException catch does not swallow, and
            // its message names the class that was wrongly accepted.
            fail(c.getName());
        } catch (XEPException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
