package com.selberix.xep.internal.filter;

/**
 * Keeps the literal text unparsed; any '.' marks it as floating point, so "3.0" is a float but "3"
 * and "1e5" are not.
 */
public class Numeric { 

    private boolean isFloat = false;
    private String strValue;

    public Numeric(String value) {
        strValue = value;
        if (strValue.indexOf(".") != -1) {
            isFloat = true;
        }
    }

    /**
     * @return returns true if this Numeric value contains a decimal point, false otherwise.
     */
    public boolean isFloat() {
        return isFloat;
    }

    /**
     * @return the String representation of this Numeric
     */
    public String getString() {
        return strValue;
    }

}
