/*
 * Holds one static and two instance strings, a string constant, and an empty method.
 */
package utils;

public class MyClass {

    private static String sStaticValue;

    private String mGlobalValue;

    private static final String CONSTANT_VALUE = "my constant velue";

    public String pValue;

    void myFunction(String firstParameter, String surString) {
    }
}
