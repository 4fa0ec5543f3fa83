/*
 * Connects through ConnectionContext, writes four nodes of ^Person, prints each first-level
 * subscript with its value, and closes.
 */
import com.selberix.globals.Connection;
import com.selberix.globals.ConnectionContext;
import com.selberix.globals.NodeReference;

/** Connects, stores a few nodes of ^Person, walks them in collation order and prints them. */
public class GlobalsExample {
    public static void main(String[] args) {
        Connection connection = ConnectionContext.getConnection();
        connection.connect();
        NodeReference person = connection.createNodeReference("Person");
        person.set("Ann", 1);
        person.set("Bob", 2);
        // Value first: "Carl" goes to ^Person(10), which prints after 2 because numeric subscripts
        // collate by value.
        person.set("Carl", 10);
        person.set("Dora", "x");
        String subscript = "";
        // The empty string starts the walk and ends it when nextSubscript returns it.
        while (!(subscript = person.nextSubscript(subscript)).equals("")) {
            System.out.println("^Person(" + subscript + ") = " + person.getString(subscript));
        }
        connection.close();
    }
}
