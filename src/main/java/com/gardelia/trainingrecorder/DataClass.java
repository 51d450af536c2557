/*
 * Declares an empty public class with no fields or methods.
 */
package com.gardelia.trainingrecorder;

public class DataClass {}
