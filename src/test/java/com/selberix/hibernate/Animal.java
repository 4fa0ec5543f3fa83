/*
 * Declares the two entities of the relationship test: an Animal that refers to its Keeper, and a
 * Keeper that lists its animals. The diary is reached only through getdiaryIn and getdiaryOut.
 * getdiaryOut puts a fresh buffer in place and returns it as a writer. getdiaryIn reads whatever
 * that buffer holds at the time of the call.
 */
package com.selberix.hibernate;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/** An Animal of a Keeper, with a diary: a character stream, read and written through getdiaryIn and getdiaryOut. */
@Entity
public class Animal {
    @Id
    @GeneratedValue
    private String id;
    private String name;
    private Keeper caretaker;
    private Reader diary;
    /**
     * Starts empty so getdiaryIn gives an empty reader before any write; transient keeps it out of
     * Java serialization.
     */
    private transient StringWriter text = new StringWriter();

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Keeper getCaretaker() { return caretaker; }
    public void setCaretaker(Keeper caretaker) { this.caretaker = caretaker; }
    public Reader getdiaryIn() { return new StringReader(text.toString()); }
    /**
     * Each call discards the earlier text, so one round of writing replaces the whole diary.
     */
    public Writer getdiaryOut() { return text = new StringWriter(); }
}

@Entity
class Keeper {
    @Id
    @GeneratedValue
    private String id;
    /**
     * The relationship test expects this list to contain each animal whose caretaker is this
     * keeper.
     */
    @OneToMany
    private List<Animal> animals;

    public String getId() { return id; }
    public List<Animal> getAnimals() { return animals; }
}
