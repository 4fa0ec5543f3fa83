/*
 * Exercises DatabaseConnection and DynamicObject against class Sample.Person in namespace USER on
 * localhost port 1972, and the socket returned by LCBJNISocket. connect() and disconnect() give
 * each test its own connection. savePerson creates a Sample.Person, sets Name, saves it and
 * returns the id assigned on save.
 */
package com.selberix.xdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selberix.internal.lcbjni.LCBJNISocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** XDO dynamic objects on a connection from DatabaseConnectionFactory, and the in-process socket. */
public class XDOTest {

    private DatabaseConnection connection;

    @Before
    public void connect() throws Exception {
        connection = DatabaseConnectionFactory.createDatabaseConnection();
        connection.connect("localhost[1972]:USER", "", "user");
    }

    @After
    public void disconnect() throws Exception {
        connection.disconnect();
    }

    private String savePerson(String name) throws Exception {
        DynamicObject person = connection.createNew("Sample.Person");
        person.set("Name", name);
        person.save();
        return person.getId();
    }

    @Test
    public void connectsAndKeepsTransactions() throws Exception {
        connection.setDefaultConcurrencyLevel(3);
        assertEquals(3, connection.getDefaultConcurrencyLevel());
        // Rolling back removes a person saved inside the transaction, so openId then fails with
        // "does not exist", while one saved and committed is found.
        connection.startTransaction();
        String id = savePerson("Ann");
        assertEquals(1, connection.transactionLevel());
        connection.rollback();
        assertEquals(0, connection.transactionLevel());
        try {
            connection.openId("Sample.Person", id);
            fail();
        } catch (XDOException e) {
            assertTrue(e.getMessage().contains("does not exist"));
        }
        connection.startTransaction();
        id = savePerson("Bob");
        connection.commit();
        assertEquals("Bob", connection.openId("Sample.Person", id).getString("Name"));
        connection.buildIndices("Sample.Person");
        // A connection that was never connected, or was disconnected, fails calls with "Not
        // connected", and connect with a null URI also fails.
        DatabaseConnection other = DatabaseConnectionFactory.createDatabaseConnection();
        try {
            other.openId("Sample.Person", id);
            fail();
        } catch (XDOException e) {
            assertEquals("Not connected", e.getMessage());
        }
        try {
            other.connect(null, "", "user");
            fail();
        } catch (XDOException e) {
            // no URI
        }
        other.connect("localhost[1972]:USER", "", "user");
        other.disconnect();
        try {
            other.transactionLevel();
            fail();
        } catch (XDOException e) {
            assertEquals("Not connected", e.getMessage());
        }
    }

    @Test
    public void storesDynamicObjects() throws Exception {
        DynamicObject person = connection.createNew("Sample.Person");
        // A new object reports isNull; the one opened after save does not.
        assertTrue(person.isNull());
        person.set("Age", 42);
        person.set("Big", 12345678901L);
        person.set("Height", 1.75);
        // Price is compared with equals, which for BigDecimal also checks scale, so -12.345 must
        // come back with scale 3; Round uses compareTo, which accepts 5E+3 back in any scale equal
        // in value to 5000.
        person.set("Price", new BigDecimal("-12.345"));
        person.set("Round", new BigDecimal("5E+3"));
        person.set("Name", "Ann");
        person.set("Born", Date.valueOf("1980-02-29"));
        person.set("Wakes", Time.valueOf("06:30:15"));
        // A timestamp with nanoseconds must equal the one read back, so all nine fractional digits
        // are kept.
        Timestamp seen = Timestamp.valueOf("2026-12-10 23:59:58.123456789");
        person.set("Seen", seen);
        person.set("Spouse", (Integer) null);
        person.save();
        String id = person.getId();

        DynamicObject back = connection.openId("Sample.Person", id);
        assertFalse(back.isNull());
        assertEquals(42, back.getInt("Age"));
        assertEquals(12345678901L, back.getLong("Big"));
        assertEquals(1.75, back.getDouble("Height"), 0);
        assertEquals(new BigDecimal("-12.345"), back.getBigDecimal("Price"));
        assertEquals(0, new BigDecimal("5000").compareTo(back.getBigDecimal("Round")));
        assertEquals("Ann", back.getString("Name"));
        assertEquals(Date.valueOf("1980-02-29"), back.getDate("Born"));
        // Time is compared through its hh:mm:ss text only.
        assertEquals("06:30:15", back.getTime("Wakes").toString());
        assertEquals(seen, back.getTimestamp("Seen"));
        // getPropertyNumber gives a number that the getters also accept in place of the property
        // name.
        int number = back.getPropertyNumber("Name");
        assertEquals("Ann", back.getString(number));
        assertEquals(42, back.getInt(back.getPropertyNumber("Age")));
        // A null property reads as null through the wrapper getter but makes the primitive getter
        // throw XDONullValueException.
        assertNull(back.getIntegerWrapper("Spouse"));
        try {
            back.getInt("Spouse");
            fail();
        } catch (XDONullValueException e) {
            // null
        }

        try {
            back.set("Price", new BigDecimal("123456789012345678901234567890"));
            fail();
        } catch (ArithmeticException e) {
            // more digits than a stored decimal keeps
        }
        back.set("Name", "Anna");
        // update writes over the saved object; insert on it fails with "already exists", and
        // update on an object never saved fails.
        back.update();
        assertEquals("Anna", connection.openId("Sample.Person", id).getString("Name"));
        try {
            back.insert();
            fail();
        } catch (XDOException e) {
            assertTrue(e.getMessage().contains("already exists"));
        }
        DynamicObject fresh = connection.createNew("Sample.Person");
        try {
            fresh.update();
            fail();
        } catch (XDOException e) {
            // nothing to update
        }
        // After delete the id can no longer be opened.
        back.delete();
        try {
            connection.openId("Sample.Person", id);
            fail();
        } catch (XDOException e) {
            assertTrue(e.getMessage().contains("does not exist"));
        }
    }

    @Test
    public void talksThroughTheInProcessSocket() throws Exception {
        // The socket comes back already connected; four bytes written come back as "ping" from a
        // single read into a 16-byte buffer, with n giving how many arrived.
        Socket socket = LCBJNISocket.getLCBJNISocket("localhost", 1972, "user", "secret", "USER", "");
        assertTrue(socket.isConnected());
        OutputStream out = socket.getOutputStream();
        InputStream in = socket.getInputStream();
        out.write("ping".getBytes());
        byte[] answer = new byte[16];
        int n = in.read(answer, 0, answer.length);
        assertEquals("ping", new String(answer, 0, n));
        socket.close();
        assertTrue(socket.isClosed());
        try {
            // Empty credentials are refused with an SQLException.
            LCBJNISocket.getLCBJNISocket("localhost", 1972, "", "", "USER", "");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage().contains("Access denied"));
        }
    }
}
