/*
 * Declares the classes shared by the Hibernate and accessor tests. Person has a generated string
 * id and scalar, embedded, list, binary and reference properties. Student maps as its subclass,
 * and Company is keyed by an assigned code. Address is an embeddable value. since has only a
 * getter, so it can be written only through its field.
 */
package com.selberix.hibernate;

import java.util.List;

import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

/** The POJOs of the Hibernate and JPA tests: a Person with an id placeholder, a Student, a Company keyed by its code. */
@Entity
public class Person {
    @Id
    @GeneratedValue
    private String id;
    private String name;
    private int age;
    private Address home;
    /**
     * Stored as one delimited string through SerialListPropertyAccessor.
     */
    private List<String> tags;
    @Lob
    private byte[] photo;
    private Company company;
    /**
     * Has a default value and no setter; NoSetterPropertyAccessor writes it through the field.
     */
    private String since = "2026";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public Address getHome() { return home; }
    public void setHome(Address home) { this.home = home; }
    public List<String> getTags() { return tags; }
    public void setTags(List<String> tags) { this.tags = tags; }
    public byte[] getPhoto() { return photo; }
    public void setPhoto(byte[] photo) { this.photo = photo; }
    public Company getCompany() { return company; }
    public void setCompany(Company company) { this.company = company; }
    public String getSince() { return since; }
}

@Entity
class Student extends Person {
    private String school;

    public String getSchool() { return school; }
    public void setSchool(String school) { this.school = school; }
}

@Entity
class Company {
    /**
     * An assigned key, so code must be set before save.
     */
    @Id
    private String code;
    private String title;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}

@Embeddable
class Address {
    private String city;
    private String zip;

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }
}
